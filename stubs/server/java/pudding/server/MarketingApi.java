package pudding.server;

class MarketingApi {
    static void register() {
    }

    static void seed(Store store) {
    }
}
