package pudding.server;

class TaskApi {
    static void register() {
    }

    static void seed(Store store) {
    }
}
