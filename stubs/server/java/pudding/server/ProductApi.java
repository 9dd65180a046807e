package pudding.server;

class ProductApi {
    static void register() {
    }

    static void seed(Store store) {
    }
}
