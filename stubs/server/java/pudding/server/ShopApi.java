package pudding.server;

class ShopApi {
    static void register() {
    }

    static void seed(Store store) {
    }
}
