package pudding.server;

class MessageApi {
    static void register() {
    }

    static void seed(Store store) {
    }
}
