package pudding.server;

class MemberApi {
    static void register() {
    }

    static void seed(Store store) {
    }
}
