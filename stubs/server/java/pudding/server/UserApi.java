package pudding.server;

class UserApi {
    static void register() {
    }

    static void seed(Store store) {
    }
}
