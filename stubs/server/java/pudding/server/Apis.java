package pudding.server;

/** Every area of API.md §3, registered in one place; seeds run in this order too. */
class Apis {
    static void registerAll() {
        UserApi.register();
        ShopApi.register();
        MemberApi.register();
        ProductApi.register();
        OrderApi.register();
        StatisticsApi.register();
        TaskApi.register();
        MarketingApi.register();
        MessageApi.register();
        PlusApi.register();
        SpendingApi.register();
    }

    static void seedAll(Store store) {
        UserApi.seed(store);
        ShopApi.seed(store);
        MemberApi.seed(store);
        ProductApi.seed(store);
        OrderApi.seed(store);
        StatisticsApi.seed(store);
        TaskApi.seed(store);
        MarketingApi.seed(store);
        MessageApi.seed(store);
        PlusApi.seed(store);
        SpendingApi.seed(store);
    }
}
