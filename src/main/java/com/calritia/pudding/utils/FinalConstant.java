/*
 * Collects the app's shared constants: a compile-time logging switch read by TestUtils, an
 * in-memory first-use flag, numeric status codes with matching display text, request and
 * permission codes, and, in url, the server base plus relative endpoint paths and local photo file
 * names. statu and result pair up by field name, so the text for a code is found by using the same
 * name in the other class rather than through any lookup table. Of all these values, only the
 * server base is chosen at run time, from a system property, when url is first initialized.
 */
package com.calritia.pudding.utils;

public class FinalConstant {

    /**
     * Being static final false, every TestUtils.sys check against it is a constant, so their debug
     * output stays off until this is changed and the code recompiled.
     */
    public static final boolean islog = false;//是否发布
    /**
     * Unlike islog this is mutable and is not persisted by this class; it starts false in every
     * new process, so whatever sets it must do so again from stored data on each run.
     */
    public static boolean first = false;//是否第一次使用，其中需要数据来确定是否第一次

    /**
     * Although statu is an inner class, its fields are static compile-time constants, so
     * FinalConstant.statu.loginNot is usable without any instance. Codes run 5000 to 5003; adding
     * one means adding a field of the same name to result.
     */
    public class statu {//code对应值
        //    》5000:未登录
        public final static int loginNot = 5000;
        //    》5001:网络错误
        public final static int webErr = 5001;
        //    》5002：上传数据不完整
        public final static int dataErr = 5002;
        //    》5003：返回数据错误
        public final static int parErr = 5003;
    }

    /**
     * Each string here shares its field name with a code in statu, for example statu.webErr 5001
     * pairs with result.webErr; the pairing exists only by name, so renaming one side breaks it
     * without any compile error.
     */
    public class result {//result对应显示
        //    》5000:未登录
        public final static String loginNot = "未登录";
        //    》5001:网络错误
        public final static String webErr = "网络错误";
        //    》5002：上传数据不完整
        public final static String dataErr = "上传数据不完整";
        //    》5003：返回数据错误
        public final static String parErr = "返回数据错误";
    }

    /**
     * Request codes are 0, 2 and 4, while the permission codes below use 1, 3 and 4, so the value
     * 4 occurs in both groups.
     */
    public class request {
        public final static int carm_request = 0;
        public final static int tailor_request = 2;
        public final static int phone_request = 4;
    }

    /**
     * MY_SETTING_REQUEST has the same value as request.phone_request.
     */
    public class MyPermissionRequert {
        public static final int MY_CARME_QUEREST = 1;
        public static final int MY_STORAGE_QUEREST = 3;
        public static final int MY_SETTING_REQUEST = 4;
    }

    /**
     * Unlike the other nested classes this one is static, so it needs no enclosing FinalConstant;
     * its path fields are relative and only become addresses once joined to url.
     */
    public static class url {
        /**
         * Chooses the default base, fixed at compile time.
         */
        private static final boolean IS_ONLINE_SERVER = true;
        public static final String ONLINE_SERVER = "https://api.shopapp.example";
        public static final String TEST_SERVER = "http://api.dev.shopapp.example";
        /**
         * The one backend every request goes to. The system property pudding.server points it at
         * another server, such as the stand-in on this machine; it is read once per process.
         */
        public static final String url = System.getProperty("pudding.server", IS_ONLINE_SERVER ? ONLINE_SERVER : TEST_SERVER);
        /**
         * Each endpoint path starts with a slash and the base in url ends without one, so plain
         * concatenation gives a full address, for example url followed by /v2/Members/loadedLogs;
         * adding a slash on either side would produce a double slash.
         */
        public static final String loadedLogs = "/v2/Members/loadedLogs";//获取该店充值记录
        public static final String memberRecharge = "/v2/Members/loaded";//会员充值
        public static final String certification = "/v2/Shop/Certification/get";//获取冠名认证接口
        public static final String certificationApply = "/v2/Shop/Certification/apply";//冠名认证申请接口
        public static final String getCode = "/v2/User/sendLoginCode";//获取验证码接口
        public static final String upLoadImage = "/v2/File/uploadImage";//上传图片
        public static final String loginurl = "/v2/User/login";//登录
        public static final String wechatFunctionSetting = "/v2/Shop/WechatFunctionSetting/get";//获取微信功能设置状态接口
        public static final String updateIsOpen = "/v2/Shop/WechatFunctionSetting/updateIsOpen";//更新微信授权开关状态
        public static final String findSmsSendLog = "/v2/Shop/findSmsSendLog";//获取短信发送记录
        public static final String findSmsSendLogCount = "/v2/Shop/findSmsSendLogCount";//获取总记录条数
        public static final String deleteStaff = "/v2/Shop/deleteStaff";//删除员工
        public static final String getMessageSeting = "/v2/Shop/getMessageSetting";//获取微信消息提醒设置
        public static final String openOrCloseMessage = "/v2/Shop/openOrCloseMessage";//开关微信消息设置
        public static final String updateShopName = "/v2/Shop/updateName";//修改店铺名
        public static final String updateCardName = "/v2/Shop/updateCardName";//修改充值卡定制名称
        public static final String getStaff = "/v2/Shop/getStaff";//获取店铺的所有员工
        public static final String getByBarCode = "/v2/Product/getByBarCode";//根据条形码获取商品
        public static final String getSpending = "/v2/Shop/getSpending";
        public static final String getOnceCards = "/v2/Shop/getOnceCards";//获取会员卡套餐设置
        public static final String getPetLevel = "/v2/Species/getLevel";//获取宠物成长等级列表
        public static final String delPet = "/v2/Members/delPet";//删除会员的宠物
        public static final String getTask = "/v2/Task/getById";//根据任务id获取清单
        public static final String getTaskList = "/v2/Task/getList";//获取清单列表
        public static final String createTask = "/v2/Task/create";//创建任务清单
        public static final String updateStatus = "/v2/Task/updateStatus";//修改任务清单状态
        public static final String integralExchange = "/v2/Members/integralExchange";//积分兑换
        public static final String integralLog = "/v2/Members/integralExchange/log";//积分兑换记录
        public static final String deleteMember = "/v2/Members/del";//删除会员
        public static final String getAndroidNewestVersion = "/v2/Basic/getAndroidNewestVersion";//检测最新版本号的接口
        public static final String createShop = "/v2/Shop/create";//创建店铺 用户第一次
        public static final String getMemberByID = "/v2/Members/getById";//根据id查询会员
        public static final String batchAddMember = "/v2/Members/batchAdd";//批量导入会员
        public static final String getMemberLevelList = "/v2/Shop/getMemberLevelList";//获取会员等级列表
        public static final String setMemberLevel = "/v2/Shop/setMemberLevel";//设置会员等级
        public static final String getUserInfo = "/v2/User/getUserInfo";//获取商家用户信息接口
        public static final String addVip = "/v2/Members/add";//添加会员接口
        public static final String getCategory = "/v2/Shop/getCategories";//获取收支明细接口
        public static final String delSpending = "/v2/Shop/delSpending";//删除收支明细接口
        public static final String updateName = "/v2/Category/updateName";//更新分类名称接口
        public static final String addCategory = "/v2/Category/addCategory";//添加分类接口
        public static final String delCategory = "/v2/Category/del";//删除分类接口
        public static final String hasProducts = "/v2/Category/hasProducts";//判断分类下是否有商品的接口
        public static final String addOnceCards = "/v2/Shop/addOnceCards";//添加限次卡
        public static final String upDataProduct = "/v2/Product/update";//更新商品数据的接口
        public static final String saveCategory = "/v2/Category/save";//新建/保存商品排序的接口+改名
        public static final String updateCategorySort = "/v2/Category/updateSort";//更新分类排序接口
        public static final String searchProduct = "/v2/Product/search";//搜索商品的接口
        public static final String getDefaultShop = "/v2/Shop/getDefaultShop";//获取默认店铺的接口
        public static final String getIndexData = "/v2/Shop/getIndexData";//获取首页数据的接口
        /**
         * The ad and activation paths use lowercase segments while most others are capitalized;
         * keep the exact case, since each path string is sent as written.
         */
        public static final String getAdDetail = "/v2/ad/detail";//查看广告详情
        public static final String saveAd = "/v2/ad/save";//新建/保存广告
        public static final String addSpending = "/v2/Shop/addSpending";//添加消费接口
        public static final String getBanner = "/v2/Basic/getBanner";//获取轮播图
        public static final String getVipList = "/v2/Members/getList";//获取会员列表
        public static final String createOrder = "/v2/Order/build";//创建订单
        public static final String getProductsByCategoryId = "/v2/Product/getProductsByCategoryId";//获取分类商品
        public static final String getByIdOrder = "/v2/Order/getById";
        /**
         * Same path as deleteProduct below; the two are independent constants, so changing one
         * does not change the other.
         */
        public static final String deleteGoods = "/v2/Product/del";//删除商品的接口
        public static final String addProducts = "/v2/Product/add";//添加商品的接口
        public static final String addFeedback = "/v2/User/addFeedback";//添加投诉建议接口
        public static final String deleteOrder = "/v2/Order/del";
        public static final String updateProductSort = "/v2/Product/updateSort";//更新商品排序
        /**
         * This field and the next two are not server paths but a directory fragment and photo file
         * names; despite the comments calling the next two a prefix and a suffix, each is a
         * complete name ending in .PNG.
         */
        public static final String bitmapSDURL = "/snailsmallstore/Camera/";//照片保存路径
        public static final String productsName = "IMG_sssgoodsimagestart.PNG";//照片保存文件名前缀
        public static final String prodictsNameend = "IMG_sssgoodsimages.PNG";//照片保存文件名后缀
        public static final String getOrderListGroupByDay = "/v2/Statistics/getOrderListGroupByDay";//商户app首页，获取总营业额（营业走势）接口
        public static final String monthAmountAndSpending = "/v2/Statistics/monthAmountAndSpending";
        public static final String getCountMembers = "/v2/Statistics/countSpendingMembersAndOtherMembers";//商户端App—“人群分析”接口
        public static final String refundOrder = "/v2/Order/refund";//退款接口
        public static final String GreetingCardNames = "/v2/GreetingCard/getCategoryNames";//获取问候语与祝福语所有分组名称
        public static final String greetingCardSearch = "/v2/GreetingCard/search";//按分组名称查询所有祝福语接口
        /**
         * weChatGetList holds this same path under a second name.
         */
        public static final String ImageGetList = "/v2/Image/getList";//图片列表接口
        public static final String isHighVersion = "/v2/activation/plus/info";//查询是否是激活码版本接口
        public static final String weChatGetByPosition = "/v2/ad/getByPosition";//根据位置获取广告信息接口
        public static final String weChatGetList = "/v2/Image/getList";//背景图片列表接口
        public static final String getProductsByShopIdAndType = "/v2/Product/getProductsByShopIdAndType";//获取积分商品接口
        public static final String getMemberOnceCards = "/v2/Members/getMemberOnceCards";//获取会员的限次卡
        public static final String batchSetMemberLevel = "/v2/Shop/batchSetMemberLevel";//批量调整会员级别
        public static final String delOnceCard = "/v2/Shop/delOnceCard";//删除限次卡
        public static final String ScratchCardSave = "/v2/ScratchCard/Activity/save";//刮刮卡保存接口
        public static final String ScratchCardGetCategoryList = "/v2/ScratchCard/Prize/Category/getList";//刮刮卡奖品列表
        public static final String ScratchCardGetList = "/v2/ScratchCard/getList";//刮刮卡抽取奖品列表
        public static final String ScratchCardUpdateStatus = "/v2/ScratchCard/Activity/updateStatus";//刮刮卡活动启动/关闭接口
        public static final String userLeaveShop = "/v2/User/userLeaveShop";//退出门店
        public static final String findSale = "/v2/Statistics/findSale";//销售统计列表
        public static final String findSaleCount = "/v2/Statistics/findSaleCount";//销售统计总条数
        public static final String getActivityList = "/v2/ScratchCard/Activity/getActivityList";//刮刮卡获取活动列表
        public static final String getActivityHitLog = "/v2/ScratchCard/Activity/getActivityHitLog";//刮刮卡活动中奖记录接口
        public static final String awardPrize = "/v2/ScratchCard/Activity/awardPrize";//刮刮卡发放奖品接口
        public static final String deleteAd = "/v2/ad/delete";
        /**
         * Identical to deleteGoods.
         */
        public static final String deleteProduct = "/v2/Product/del";
        public static final String commissions = "/v2/Shop/Staff/commissions"; //H5获取提成
        public static final String updateStaffPowers = "/v2/Shop/updateStaffPowers"; //更新员工权限

    }
}
