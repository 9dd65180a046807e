/*
 * Sets up the app's process-wide state: only in the main process it starts the share, shop, push
 * and customer-service SDKs, then restores the signed-in user and current shop from the preference
 * store into static fields that other code reads directly. Login, shop switching and logout write
 * those fields and the store together. setPowers turns a shop's type and permission code list into
 * seven boolean feature flags. initApp also configures the global image loader, starts an
 * asynchronous banner request that fills bannerMsglist, and builds a color palette. A nested
 * receiver logs push broadcasts by action.
 */
package com.calritia.pudding;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.calritia.pudding.dataBean.BannerMsg;
import com.calritia.pudding.dataBean.ClerkMsg;
import com.calritia.pudding.dataBean.PrintMsg;
import com.calritia.pudding.dataBean.ProductCategoryMsg;
import com.calritia.pudding.dataBean.ProductsMsg;
import com.calritia.pudding.dataBean.ShopsMsg;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.ShopHttp;
import com.calritia.pudding.utils.JsUtils;
import com.calritia.pudding.utils.SpDataWR;
import com.calritia.pudding.utils.StringUtils;
import com.github.lzyzsd.randomcolor.RandomColor;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.SavePowerConfig;
import com.qiyukf.unicorn.api.StatusBarNotificationConfig;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.UnicornImageLoader;
import com.qiyukf.unicorn.api.YSFOptions;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.youzan.sdk.YouzanSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All fields below are static and per process; in a process other than the main one, onCreate
 * skips initApp, so sp and the restored strings stay null there.
 */
public class CustomApp extends MultiDexApplication {

    /**
     * Restored in initApp with a default of true when nothing was stored.
     */
    public static boolean isFirstStart = false;
    /**
     * The seven flags start false and are written only by setPowers; initApp restores type and
     * powers but does not call setPowers, so they stay false after a restart until a shop is set
     * again.
     */
    public static boolean customerPhone = false;//客户电话
    public static boolean report = false;//报表
    public static boolean inPrice = false;//入货价
    public static boolean product = false;//商品
    public static boolean cashier = false;//收银
    public static boolean expenditure = false;//支出
    public static boolean querySale = false;//进出调货
    /**
     * After initApp these hold the text "null" rather than Java null for any key that was never
     * stored, because that text is the default passed on each read.
     */
    public static String shopName, shopId, powers, type, shopAddress, shopPhone, weChat;
    public static String token, userId, trueName, userPhone, OSVersion, AppVersion, Client_Version;
    public static String versionText;
    public static String smallId;
    public static String bigId;
    public static String casher;
    public static String printOrderId;
    public static int smallCategoryPos, bigCategoryPos, imagePosition, with;
    public static PrintMsg printMsg;
    public static Map<String, ArrayList<ProductsMsg>> productList;
    public static ArrayList<ProductCategoryMsg> categoryMsgList;
    public static ArrayList<ProductsMsg> productsMsgList;
    public static ArrayList<ClerkMsg> clerkMsgList;
    public static ArrayList<BannerMsg> bannerMsglist;
    public static ArrayList<ProductsMsg> shopCart;
    /**
     * Filled in initApp with 7 fixed colors followed by 20 random ones, 27 entries in all.
     */
    public static ArrayList<Integer> colors;
    public static ProductsMsg products;
    public static int addProductImageP;
    public static JSONObject userMsg;//用户数据

    /**
     * Assigned at the very start of onCreate, before the process check, so getInstance works in
     * every process.
     */
    public static CustomApp appContext = null;

    public static Map<String, Activity> activityJump;
    public static Class ActivityJump;
    /**
     * Created in initApp; setLoginUserMsg, setDefaultShop, setNowShop and outLogin dereference it,
     * so they must only run after initApp.
     */
    public static SpDataWR sp;//缓存
    public static Object object;
    public static boolean isDemo;
    public static boolean useOnceCard = false;
    public static boolean isInitialize = false;
    public static boolean isInitialized = false;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        // Single pass lookup by pid; a null result skips all SDK and app setup for this process.
        String processName = getProcessName(this, android.os.Process.myPid());
        if (!StringUtils.strIsNull(processName)) {
            // Android creates an Application instance in each process of the app, and the main
            // process is by default named after the package, so this gate keeps SDK init, push
            // registration and the banner request to one process.
            boolean defaultProcess = processName.equals(getPackageName());
            if (defaultProcess) {
                UMShareAPI.get(this);
                PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
                Config.DEBUG = true;
                YouzanSDK.init(this, "YOUR_YOUZAN_CLIENT_ID");
                inMainProcess(this);
                Unicorn.init(this, "YOUR_UNICORN_APP_KEY", options(), new UnicornImageLoader() {
                    @Nullable
                    @Override
                    public Bitmap loadImageSync(String uri, int width, int height) {
                        return null;
                    }

                    @Override
                    public void loadImage(String uri, int width, int height, ImageLoaderListener listener) {

                    }
                });
                // Runs after the SDKs are set up, so push init, preference restore and image
                // loader setup happen only in the main process.
                initApp();
            }
        }
    }

    /**
     * Customer-service options with freshly constructed status bar notification and power saving
     * configs and no fields changed.
     */
    private YSFOptions options() {
        YSFOptions options = new YSFOptions();
        options.statusBarNotificationConfig = new StatusBarNotificationConfig();
        options.savePowerConfig = new SavePowerConfig();
        return options;
    }

    /**
     * Uses the looping lookup below, so the call blocks until the current pid appears in the
     * running process list.
     */
    public static boolean inMainProcess(Context context) {
        String packageName = context.getPackageName();
        String processName = getProcessName(context);
        return packageName.equals(processName);
    }

    //获取版本号
    public String getVersion() {
        String versionName;
        try {
            // ---get the package info---
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "";
        }
        return versionName;
    }

    /**
     * Rescans the running processes every 100 ms until one with the current pid has a non-empty
     * name, so it never returns null but can block the calling thread; an interrupt is printed and
     * the loop keeps going.
     */
    public static final String getProcessName(Context context) {
        String processName = null;
        ActivityManager am = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE));
        while (true) {
            for (ActivityManager.RunningAppProcessInfo info : am
                    .getRunningAppProcesses()) {
                if (info.pid == android.os.Process.myPid()) {
                    processName = info.processName;
                    // This break only leaves the for loop; the emptiness check below decides
                    // whether to return or sleep and retry.
                    break;
                }
            }
            if (!TextUtils.isEmpty(processName)) {
                return processName;
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Picks the external cache directory when external storage is mounted, otherwise the internal
     * one, and creates the directory if it does not exist yet.
     */
    public String getCachePath() {
        String cachePath;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            cachePath = getExternalCacheDir().getAbsolutePath();
        } else {
            cachePath = getCacheDir().getAbsolutePath();
        }
        if (!new File(cachePath).exists()) {
            new File(cachePath).mkdirs();
        }
        return cachePath;
    }

    /**
     * Order matters here: sp must exist before any field is read from it, and the image loader is
     * configured before banner images can be shown.
     */
    private void initApp() {
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);

        sp = new SpDataWR(this, "pudding");

        // Each string read passes the text "null" as the default, the same text outLogin writes,
        // so a signed-out or fresh install looks the same to isLogin.
        token = (String) sp.getObject("token", "null", "s");

        userId = (String) sp.getObject("user_id", "null", "s");
        shopName = (String) sp.getObject("shopName", "null", "s");
        shopAddress = (String) sp.getObject("shopAddress", "null", "s");
        userPhone = (String) sp.getObject("phone", "null", "s");
        weChat = (String) sp.getObject("weixin", "null", "s");
        shopPhone = (String) sp.getObject("shop_phone", "null", "s");
        shopId = (String) sp.getObject("shopId", "null", "s");
        powers = (String) sp.getObject("powers", "null", "s");
        trueName = (String) sp.getObject("trueName", "null", "s");
        type = (String) sp.getObject("type", "null", "s");

        // Both booleans default to true when absent.
        isDemo = (boolean) sp.getObject("isDemo", true, "b");
        isFirstStart = (boolean) sp.getObject("isFirstStart", true, "b");
        activityJump = new HashMap<>();
        // Uses appContext, which onCreate has already set before calling initApp.
        initImageLoader(appContext);
        // The list exists before the request starts so the callback can append to it; the response
        // arrives later, so readers may still see it empty.
        bannerMsglist = new ArrayList<>();
        ShopHttp.getBanner(new ReListener(this) {
            @Override
            public void result(int what, Object obj) {
                // A what of 0 is handled as success with obj a JSONArray of banner objects; other
                // codes add nothing.
                if (what == 0) {
                    JSONArray bannerArry = (JSONArray) obj;
                    for (int i = 0; i < bannerArry.length(); i++) {
                        JSONObject bannerObj = JsUtils.getJsobjectByPosition(bannerArry, i);
                        BannerMsg bannerMsg = new BannerMsg();
                        bannerMsg.setBanner_id(JsUtils.getValueByName("banner_id", bannerObj));
                        bannerMsg.setImage(JsUtils.getValueByName("image", bannerObj));
                        bannerMsg.setUrl(JsUtils.getValueByName("url", bannerObj));
                        bannerMsglist.add(bannerMsg);
                    }
                }
                // The parent handler runs on every outcome, after the banners have been appended.
                super.result(what, obj);
            }
        });
        // The first seven entries are fixed so early indexes always get the same colors; the 20
        // random ones differ on each start.
        colors = new ArrayList<Integer>();
        colors.add(Color.parseColor("#7bd2fd"));
        colors.add(Color.parseColor("#fdcaa5"));
        colors.add(Color.parseColor("#feb23c"));
        colors.add(Color.parseColor("#f9a0f2"));
        colors.add(Color.parseColor("#fed656"));
        colors.add(Color.parseColor("#32e1ff"));
        colors.add(Color.parseColor("#ff5f40"));
        RandomColor randomColor = new RandomColor();
        for (int i = 0; i < 20; i++) {
            colors.add(randomColor.randomColor());
        }

        // Example: OS release 8.0 and versionName 1.2 give Client_Version "Android;Android
        // 8.0;1.2".
        OSVersion = "Android " + android.os.Build.VERSION.RELEASE;
        AppVersion = getVersion();
        Client_Version = "Android;" + OSVersion + ";" + AppVersion;
    }

    //按进程号查找进程名，找不到时返回null
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    /**
     * Handles push broadcasts by action; the NotificationManager is fetched once and cached on the
     * receiver instance.
     */
    public static class MyReceiver extends BroadcastReceiver {

        private static final String TAG = "MyReceiver";
        private NotificationManager nm;

        @Override
        public void onReceive(Context context, Intent intent) {

            if (nm == null) {
                nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }

            Bundle bundle = intent.getExtras();

            // Only the notification received and notification opened actions read the extras;
            // registration and custom messages are just logged.
            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                Log.i(TAG, "JPush用户注册成功");
            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                Log.i(TAG, "接受到推送下来的自定义消息");
            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                Log.i(TAG, "接受到推送下来的通知");
                receivingNotification(context, bundle);
            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                Log.i(TAG, "用户点击打开了通知");
                openNotification(context, bundle);
            } else {
                Log.i(TAG, "Unhandled intent - " + intent.getAction());
            }
        }

        /**
         * Logs the notification title, alert text and extra JSON; nothing is posted or changed
         * here.
         */
        private void receivingNotification(Context context, Bundle bundle) {
            String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
            Log.i(TAG, " title : " + title);
            String message = bundle.getString(JPushInterface.EXTRA_ALERT);
            Log.i(TAG, "message : " + message);
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            Log.i(TAG, "extras : " + extras);
        }

        /**
         * Parses the extra string as JSON and reads one field from it; malformed extras are caught
         * and logged instead of crashing the receiver.
         */
        private void openNotification(Context context, Bundle bundle) {
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            try {
                JSONObject extrasJson = new JSONObject(extras);
                extrasJson.optString("ae7afc46eb2251aa512c8c02");
            } catch (Exception e) {
                Log.i(TAG, "Unexpected: extras is not a valid json", e);
            }
        }
    }


    /**
     * Returns the instance stored at the start of onCreate; it is null only before the application
     * object has been created.
     */
    public static CustomApp getInstance() {

        return appContext;

    }


    /**
     * Treats both Java null and the text "null" as signed out. outLogin sets the field to null but
     * stores the text "null", and that text is what initApp reads back.
     */
    public static boolean isLogin() {
        return token != null && !"null".equals(token);
    }

    /**
     * Expects a login response shaped like
     * {"user":{"user_id","phone","truename"},"token":{"token"}}; each value goes into both its
     * field and the store, so a restart restores the same user and token. Shop fields and power
     * flags are not touched here.
     */
    public static void setLoginUserMsg(JSONObject jsUser) {
        userMsg = JsUtils.getJsobjectByName("user", jsUser);
        userId = JsUtils.getValueByName("user_id", userMsg);
        userPhone = JsUtils.getValueByName("phone", userMsg);
        trueName = JsUtils.getValueByName("truename", userMsg);
        sp.putObject("user_id", userId, "s");
        sp.putObject("phone", userPhone, "s");
        sp.putObject("trueName", trueName, "s");
        JSONObject tokenMsg = JsUtils.getJsobjectByName("token", jsUser);
        token = JsUtils.getValueByName("token", tokenMsg);
        sp.putObject("token", token, "s");
        Log.i("TAG", "用户数据保存" + userId);
    }

    /**
     * Reads a flat shop object and stores it under the same keys initApp reads back, for example
     * JSON "name" becomes shopName and "weixin" becomes weChat.
     */
    public static void setDefaultShop(JSONObject jsUser) {
        String shopA = JsUtils.getValueByName("name", jsUser);
        String shopI = JsUtils.getValueByName("shop_id", jsUser);
        String shopP = JsUtils.getValueByName("powers", jsUser);
        String shopT = JsUtils.getValueByName("type", jsUser);
        String shopAd = JsUtils.getValueByName("address", jsUser);
        String shopTel = JsUtils.getValueByName("shop_phone", jsUser);
        String shopWeixin = JsUtils.getValueByName("weixin", jsUser);
        shopName = shopA;
        shopId = shopI;
        powers = shopP;
        type = shopT;
        shopAddress = shopAd;
        shopPhone = shopTel;
        weChat = shopWeixin;
        sp.putObject("shopName", shopName, "s");
        sp.putObject("shopId", shopId, "s");
        sp.putObject("powers", powers, "s");
        sp.putObject("type", type, "s");
        sp.putObject("shopAddress", shopAddress, "s");
        sp.putObject("shop_phone", shopPhone, "s");
        sp.putObject("weixin", weChat, "s");
        // Called last, so the flags match the type and powers just stored.
        setPowers(type, powers);
        Log.i("TAG", "用户数据保存" + shopPhone);
        Log.i("TAG", "用户数据保存" + weChat);
    }

    /**
     * Same effect as setDefaultShop, but the values come from a ShopsMsg instead of JSON.
     */
    public static void setNowShop(ShopsMsg shop) {
        shopName = shop.getShopName();
        shopId = shop.getShopId();
        powers = shop.getPowers();
        type = shop.getType();
        shopAddress = shop.getAddress();
        shopPhone = shop.getShop_phone();
        weChat = shop.getWeiXin();
        sp.putObject("shopName", shopName, "s");
        sp.putObject("shopId", shopId, "s");
        sp.putObject("powers", powers, "s");
        sp.putObject("type", type, "s");
        sp.putObject("shopAddress", shopAddress, "s");
        sp.putObject("shop_phone", shopPhone, "s");
        sp.putObject("weixin", weChat, "s");
        setPowers(type, powers);
    }

    //退出登录
    public static void outLogin() {
        token = null;
        sp.putObject("token", "null", "s");
        sp.putObject("user", "null", "s");
        sp.putObject("shopName", "null", "s");
        sp.putObject("shopId", "null", "s");
        sp.putObject("powers", "null", "s");
        sp.putObject("type", "null", "s");
        sp.putObject("shop_phone", "null", "s");
        sp.putObject("shopAddress", "null", "s");
        sp.putObject("weixin", "null", "s");
        // Ends the signed-in profile session in the analytics SDK.
        MobclickAgent.onProfileSignOff();
        userMsg = null;
    }

    /**
     * type "1" grants every flag. Otherwise authority is a comma list of codes 2 to 8, for example
     * "2,5" turns on customerPhone and cashier. The flags of the previous shop are cleared first.
     */
    public static void setPowers(String type, String authority) {
        // All seven flags are cleared in one chained assignment before the new ones are set.
        customerPhone = report = inPrice = cashier = product = expenditure = querySale = false;
        // type must be non-null, and authority must be non-null when type is not "1"; split does
        // not trim, so in "2, 5" the " 5" part matches no case and is ignored, as is any code
        // outside 2 to 8.
        if (type.equals("1")) {
            customerPhone = true;
            report = true;
            inPrice = true;
            cashier = true;
            product = true;
            expenditure = true;
            querySale = true;
        } else {
            String[] power = authority.split(",");
            for (int i = 0; i < power.length; i++) {
                switch (power[i]) {//{"客户电话":2,"报表":3,"入货价":4,"收银":5,"商品":6,"支出":7,"进出调货":8}
                    case "2":
                        customerPhone = true;
                        break;
                    case "3":
                        report = true;
                        break;
                    case "4":
                        inPrice = true;
                        break;
                    case "5":
                        cashier = true;
                        break;
                    case "6":
                        product = true;
                        break;
                    case "7":
                        expenditure = true;
                        break;
                    case "8":
                        querySale = true;
                        break;
                }
            }
        }
    }

    /**
     * The disk cache lives under the app's own cache directory in imageloader/Cache with MD5 file
     * names; memory cache is a fifth of the maximum heap, so a 256 MB heap gives about 51 MB;
     * three threads load images in LIFO order so the most recently requested images come first,
     * and connect and read timeouts are 5 seconds each.
     */
    public static void initImageLoader(Context context) {

        File cacheDir = StorageUtils.getOwnCacheDirectory(appContext, "imageloader/Cache");
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY);
        config.denyCacheImageMultipleSizesInMemory();
        config.memoryCacheSize((int) Runtime.getRuntime().maxMemory() / 5);
        config.discCacheFileNameGenerator(new Md5FileNameGenerator());
        config.discCache(new UnlimitedDiscCache(cacheDir));
        config.discCacheSize(40 * 1024 * 1024);
        config.threadPoolSize(3);
        // This second priority call replaces the earlier one, leaving the loader threads at
        // priority 3.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.imageDownloader(new BaseImageDownloader(appContext, 5 * 1000, 5 * 1000));

        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(config.build());

    }

    /**
     * Empties both the disk and memory caches of the global image loader, so initImageLoader must
     * have run first.
     */
    public static void clearCashe(){
        ImageLoader.getInstance().clearDiscCache();
        ImageLoader.getInstance().clearMemoryCache();
    }


}
