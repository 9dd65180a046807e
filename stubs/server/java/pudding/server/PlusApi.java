package pudding.server;

class PlusApi {
    static void register() {
    }

    static void seed(Store store) {
    }
}
