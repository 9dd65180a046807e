package pudding.server;

class StatisticsApi {
    static void register() {
    }

    static void seed(Store store) {
    }
}
