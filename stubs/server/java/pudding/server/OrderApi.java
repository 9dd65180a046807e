package pudding.server;

class OrderApi {
    static void register() {
    }

    static void seed(Store store) {
    }
}
