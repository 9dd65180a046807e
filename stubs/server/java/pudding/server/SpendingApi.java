package pudding.server;

class SpendingApi {
    static void register() {
    }

    static void seed(Store store) {
    }
}
