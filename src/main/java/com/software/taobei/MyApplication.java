/*
 * Holds app-wide state and services for the shopping app in one Application object. onCreate
 * records the instance and may install a crash handler. It then configures Universal Image Loader,
 * the Umeng share platforms and OkGo, all before any screen uses them. Other code reaches this
 * object through getInstance() to use the shared cart lists and counters, screen sizes and search
 * key, and to resolve the device IP, load images, share content and track open activities. goShare
 * stores the calling activity so the shared listener can show its toasts there, and
 * intentPublicAll maps a type string to a screen, sending the user to log in first for
 * account-only types.
 */
package com.software.taobei;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ImageView;
import android.widget.Toast;

import aym.util.json.JsonMap;
import aym.util.log.Log;
import aym.util.network.NetWorkHelper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.software.taobei.activity.MyCashActivity;
import com.software.taobei.activity.MyProductInfoActivity;
import com.software.taobei.activity.NewBagActivity;
import com.software.taobei.activity.PointAreaActivity;
import com.software.taobei.activity.PointCenterActivity;
import com.software.taobei.activity.ProductAdvertisListActivity;
import com.software.taobei.activity.ProductInfoShopInfoActivity;
import com.software.taobei.activity.ProductListActivity;
import com.software.taobei.activity.SeachResultActivity;
import com.software.taobei.activity.ShopInShopActivity;
import com.software.taobei.activity.ShopListActivity;
import com.software.taobei.activity.ShoppingAllOrderListActivity;
import com.software.taobei.activity.UserCouponActivity;
import com.software.taobei.activity.UserLoginActivity;
import com.software.taobei.activity.WebViewActivity;
import com.software.taobei.util.Confing;
import com.software.taobei.util.ImageLoaderBitmapCallBack;
import com.software.taobei.util.getdata.LoginUtil;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;
import java.util.logging.Level;

/**
 * State lives in plain fields that callers read and write through getters and setters, while
 * activityStack is static and so is shared by every instance of the class.
 */
public class MyApplication extends Application {
    /**
     * Only isNetworkAvailable sets this, to "WIFI" or "MOBILE". It stays null until a connected
     * network of one of those two types is seen, and getLocationIP uses it to choose how to read
     * the address.
     */
    private String NetWorkType = null;
    /**
     * Holds the last resolved IPv4 text. It starts as the literal "", and getIP compares against
     * that by identity to decide whether to resolve again.
     */
    private String ip = "";
    private String searchKey;
    private String phone;
    private MainActivity main;
    private static MyApplication mInstance = null;
    /**
     * 购物车数据存放部分
     */
    // 用于保存没有登录的购物车信息
    private List<JsonMap<String, Object>> shoppingCartNoUser;
    // 用于保存登录后的购物车信息
    private List<JsonMap<String, Object>> shoppingCartHasUser;

    /**
     * 应用Activity任务栈管理部分
     **/
    private static Stack<Activity> activityStack;

    /**
     * 设置图片使用部分
     **/
    private WeakHashMap<String, Bitmap> bitmapHashMap = new WeakHashMap<String, Bitmap>();


    //网络http使用部分
    public Map<String, Object> threadParams;

    /**
     * 友盟集成使用部分
     **/
    private UMShareListener umShareListener = new UMShareListener() {
        // These callbacks run after a share started by goShare. Each one shows its toast on
        // activityContext, so goShare must set that field before calling share().
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);

            // The WeChat favorite target counts as a save rather than a share, so it gets its own
            // success message; every other platform shares one message.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(activityContext, "收藏成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activityContext, "分享成功", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(activityContext, "分享失败", Toast.LENGTH_SHORT).show();
            // The failure cause may be absent, so its message is logged only when it is present.
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(activityContext, "分享取消", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Holds the last activity passed to goShare. A later call replaces it, so a result that
     * arrives late for an earlier share shows its toast on the newer activity.
     */
    private Activity activityContext;

    /**
     * Count stored by callers for the signed-out state; nothing here derives it from
     * shoppingCartNoUser.
     */
    public int getShoppingCarNumunlogin() {
        return shoppingCarNumunlogin;
    }

    public void setShoppingCarNumunlogin(int shoppingCarNumunlogin) {
        this.shoppingCarNumunlogin = shoppingCarNumunlogin;
    }

    private int shoppingCarNumunlogin;

    /**
     * Like the other two cart counters, this is kept by callers and not recomputed from the cart
     * lists, unlike getShoppingCatrProCount, which sums them.
     */
    public void setShoppingCarNum(int shoppingCarNum) {
        this.shoppingCarNum = shoppingCarNum;
    }

    public int getShoppingCarNum() {
        return shoppingCarNum;
    }

    private int shoppingCarNum;

    /**
     * Discount factor stored for other code to read; nothing in this class applies it.
     */
    private double studentdiscount;
    /**
     * Screen size in pixels and density-independent pixels, recorded by callers for layout code to
     * read later.
     */
    private int widthpx, widthdp, hightpx, hightdp;

    public double getStudentdiscount() {
        return studentdiscount;
    }

    public void setStudentdiscount(double studentdiscount) {
        this.studentdiscount = studentdiscount;
    }

    public int getWidthpx() {
        return widthpx;
    }

    public void setWidthpx(int widthpx) {
        this.widthpx = widthpx;
    }


    public void setHightpx(int hightpx) {
        this.hightpx = hightpx;
    }

    public int getWidthdp() {
        return widthdp;
    }

    public void setWidthdp(int widthdp) {
        this.widthdp = widthdp;
    }


    public int getHightdp() {
        return hightdp;
    }

    public void setHightdp(int hightdp) {
        this.hightdp = hightdp;
    }


    public int getShoppingcartnumber() {
        return shoppingcartnumber;
    }

    public void setShoppingcartnumber(int shoppingcartnumber) {
        this.shoppingcartnumber = shoppingcartnumber;
    }

    private int shoppingcartnumber;

    /**
     * setMain is package-private, so only code in this package can register the main screen; the
     * value is null until it does.
     */
    public MainActivity getMain() {
        return main;
    }

    void setMain(MainActivity main) {
        this.main = main;
    }

    /**
     * @return 未登录购物车存放 list
     */
    public List<JsonMap<String, Object>> getShoppingCartNoUser() {
        // The list is created on first access, so callers never get null and can add to the
        // returned list directly. It is the shared list itself, not a copy.
        if (shoppingCartNoUser == null)
            shoppingCartNoUser = new ArrayList<JsonMap<String, Object>>();
        return shoppingCartNoUser;
    }

    /**
     * @return 登录后 购物车存放list
     */
    public List<JsonMap<String, Object>> getShoppingCartHasUser() {
        if (shoppingCartHasUser == null)
            shoppingCartHasUser = new ArrayList<JsonMap<String, Object>>();
        return shoppingCartHasUser;
    }


    /**
     * Uses the same lazy creation as the getter, so adding works even before any read.
     */
    public void addShoppingCartHasUser(JsonMap<String, Object> data) {
        if (shoppingCartHasUser == null)
            shoppingCartHasUser = new ArrayList<JsonMap<String, Object>>();
        // Entries are appended as given; a duplicate product becomes a second entry and is not
        // merged into the first.
        shoppingCartHasUser.add(data);
    }

    /**
     * @param data 添加到未登录购物车列表中
     */
    public void addShoppingCartNoUser(JsonMap<String, Object> data) {
        if (shoppingCartNoUser == null)
            shoppingCartNoUser = new ArrayList<JsonMap<String, Object>>();
        shoppingCartNoUser.add(data);
    }

    /**
     * @return 获取当前商品数量
     */
    public int getShoppingCatrProCount() {
        // Sums the Amount field of every entry in both lists, creating either list if it is
        // absent. Example: signed-out entries with Amount 2 and 3 plus one signed-in entry with
        // Amount 1 give 6; two empty lists give 0.
        int count = 0;
        Iterator<JsonMap<String, Object>> it = getShoppingCartNoUser()
                .iterator();
        while (it.hasNext()) {
            JsonMap<String, Object> store = it.next();
            count += store.getInt("Amount");
        }
        // The second pass reuses the iterator variable on the signed-in list, so both kinds of
        // cart add into the same count.
        it = getShoppingCartHasUser().iterator();
        while (it.hasNext()) {
            JsonMap<String, Object> store = it.next();
            count += store.getInt("Amount");
        }
        return count;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    /**
     * 获取当前Application的实例
     *
     * @return Application实例
     */
    public static MyApplication getInstance() {
        // Returns the object recorded by onCreate. If called before onCreate runs, it constructs
        // one directly instead.
        if (mInstance == null) {
            mInstance = new MyApplication();
        }
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.isShowLog(true);
        // Set first, so getInstance() returns this framework-created object for all later calls,
        // including those made by the rest of onCreate.
        mInstance = this;
        com.umeng.socialize.utils.Log.LOG = true;
        if (!Log.isShowLog())// 如果处于发布模式，使用崩溃日志
        {
            // Replaces the default uncaught-exception handler for the whole process. This happens
            // only when Log reports that logging is off.
            MyCrashHandler crashHandler = MyCrashHandler.getInstance();
            crashHandler.init(getApplicationContext()); // 注册crashHandler
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);// 设置默认异常处理器
        }
        // Must run before any displayImage call, because ImageLoader will not display images until
        // init has been called.
        initImageLoader(getApplicationContext());

        //友盟集成
        PlatformConfig.setWeixin(Confing.WECHAT_APP_ID,
                Confing.WECHAT_APP_SECRET);
        // Each platform's key pair from Confing is registered here, before any ShareAction in
        // goShare targets that platform.
        PlatformConfig.setSinaWeibo(Confing.SINA_APP_KEY,
                Confing.SINA_APP_SECRET);
        PlatformConfig.setQQZone(
                Confing.TENCENT_APP_ID,
                Confing.TENCENT_APP_KEY);
        // 初始化网络请求框架
        initOkGo();
    }

    /**
     * OkGo.init must come before getInstance() is configured. debug logs requests at INFO level
     * under the tag OkGo.
     */
    private void initOkGo() {
        OkGo.init(this);
        OkGo.getInstance().debug("OkGo", Level.INFO, true);
        initOkGoConfig();
    }


    /**
     * Applies to every request: 60000 ms each for connect, read and write, no response caching
     * with cache time -1, and up to 3 automatic retries.
     */
    private void initOkGoConfig() {
        OkGo.getInstance()
                // 设置请求的超时时间，60秒
                .setConnectTimeout(60000)
                .setReadTimeOut(60000)
                .setWriteTimeOut(60000)
                .setCacheMode(CacheMode.NO_CACHE)
                .setCacheTime(-1)
                .setRetryCount(3);//全局统一超时重连次数
    }

    /**
     * Resolves the address from the current network type. On Wi-Fi it reads the connection info,
     * turning Wi-Fi on first if it is off; on mobile it asks NetWorkHelper. With no known type it
     * only refreshes NetWorkType and returns the previous ip, so a later call picks up the new
     * type.
     */
    private String getLocationIP() {
        if (NetWorkType != null) {
            if (NetWorkType.equals("WIFI")) {// WIFI类型，先启动wifi，获取ip
                WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                if (!wifiManager.isWifiEnabled())// WIFI网络未打开，启动之
                    wifiManager.setWifiEnabled(true);
                WifiInfo wifiinfo = wifiManager.getConnectionInfo();
                // WifiManager gives the IPv4 address as an int with the first octet in the low
                // byte; intToIp turns it into dotted text.
                int ipAddress = wifiinfo.getIpAddress();
                ip = intToIp(ipAddress);
            } else if (NetWorkType.equals("MOBILE"))// 流量类型网络
            {
                // The mobile address is cached in ip just like the Wi-Fi one, so getIP stops
                // resolving after this.
                ip = NetWorkHelper.GetHostIp();
            }
        } else// 网络类型未知，先检测网络，仍使用上个ip
        {
            isNetworkAvailable(this);
        }
        return ip;
    }

    /**
     * The identity check is true only while ip still holds the initial literal. Once getLocationIP
     * assigns a value, that cached text is returned without checking the network again, but a call
     * that found no network type leaves the literal in place and the next call retries.
     */
    public String getIP() {
        if (ip == "") {
            return getLocationIP();
        } else {
            return ip;
        }
    }

    /**
     * Reads the int one byte at a time from the low end. Example: 0x0100A8C0 has bytes C0, A8, 00,
     * 01, which gives 192.168.0.1.
     */
    private String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + ((i >> 24) & 0xFF);
    }

    /**
     * 判断当前是否正在网络使用,获取当前的数据通道的方式，wifi或移动网络
     */
    public boolean isNetworkAvailable(Context context) {
        // Returns true at the first network in the CONNECTED state and records its type. It
        // returns false when the service is missing, its list is missing, or no network is
        // connected.
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    // A connected network whose type name is neither WIFI nor MOBILE still returns
                    // true but leaves NetWorkType unchanged.
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        String name = info[i].getTypeName();
                        if (name.equalsIgnoreCase("WIFI"))// WIFI网络
                        {
                            NetWorkType = "WIFI";
                        } else if (name.equalsIgnoreCase("MOBILE"))// 流量、WAP网络
                        {
                            NetWorkType = "MOBILE";
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // ---------------------------------1.以下使用ImageLoad,获取图像----------------------------------
    public static void initImageLoader(Context context) {

        // Static so it needs no instance; onCreate calls it once with the application context.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
                context);
        // NORM_PRIORITY - 2 is priority 3, so loader threads run below normal priority.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        // Keeps only one decoded size per image URI in the memory cache instead of one per target
        // view size.
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 50 * 1024 * 1024 = 52428800 bytes of disk cache. Files are named by the MD5 of the image
        // URI, so any URL becomes a valid file name.
        config.diskCacheSize(50 * 1024 * 1024); // 50 Mb
        // LIFO loads the newest request first, so images for views just scrolled into sight are
        // not stuck behind older requests.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        ImageLoader.getInstance().init(config.build());
    }

    /**
     * 按类型获取默认图片显示配置：1 用户头像，2 商品图片
     */
    public DisplayImageOptions getUserDefaultOption(int flog) {
        // Any flog other than 1 or 2 returns null. Both options use RGB_565, which takes 2 bytes
        // per pixel instead of 4, and show the fallback drawable for an empty URI or a failed
        // load.
        DisplayImageOptions options = null;
        switch (flog) {
            case 1:
                options = new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.drawable.user_photo)
                        .showImageOnFail(R.drawable.user_photo)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();
                break;
            case 2:
                options = new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.drawable.default__product_zheng)
                        .showImageOnFail(R.drawable.default__product_zheng)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
                break;

        }
        return options;
    }

    /**
     * The keys are weak: an entry disappears once its URL string is no longer referenced anywhere
     * else, so a hit now does not promise a hit on a later call.
     */
    public WeakHashMap<String, Bitmap> getBitmapHashMap() {
        if (bitmapHashMap == null) {
            bitmapHashMap = new WeakHashMap<String, Bitmap>();
        }
        return bitmapHashMap;
    }

    /**
     * Writes the field directly instead of going through getBitmapHashMap, so it relies on the
     * field initializer having created the map.
     */
    public void addBitmapHashMap(String url, Bitmap bitmap) {
        bitmapHashMap.put(url, bitmap);
    }

    /**
     * A bitmap already in the map, found through getInstance(), is shown at once without
     * ImageLoader. Otherwise flog picks the defaults, 1 for the user photo and 2 for the product
     * image; any other flog with no cached bitmap leaves the view unchanged.
     */
    public void setImgUrl(final ImageView imageView, final String imgurl, int flog) {
        if (getInstance().getBitmapHashMap().containsKey(imgurl)) {
            imageView.setImageBitmap(getInstance().getBitmapHashMap().get(imgurl));
        } else {
            switch (flog) {
                case 1:
                    ImageLoader.getInstance().displayImage(imgurl, imageView, getInstance().getUserDefaultOption(1), new ImageLoaderBitmapCallBack());
                    break;
                case 2:
                    ImageLoader.getInstance().displayImage(imgurl, imageView, getInstance().getUserDefaultOption(2), new ImageLoaderBitmapCallBack());
                    break;
            }
        }


    }

    /*使用Picasso加载图片*/
    public void setPImgUrl(final ImageView imageView, final String imgurl) {
        // Skips both reading and writing Picasso's memory cache, so each call loads the image
        // again. The product default shows while loading and on error.
        Picasso.with(getApplicationContext())
                .load(imgurl)
                .placeholder(R.drawable.default__product_zheng)
                .error(R.drawable.default__product_zheng)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)//不读也不写内存缓存
                .into(imageView);

    }


    // ----------------------------------------------------end获取图像------------------------------------------------

    // -----------------------------------------------2.友盟分享----------------------------------------

    /**
     * 具体分享内容
     *
     * @param type          图片类型：0 网络图片 imageUrl，1 本地分享图标
     * @param shareplatform 分享平台：0 微信，1 朋友圈，2 新浪微博，3 QQ，4 QQ空间
     */
    public void goShare(Activity activity, String title, String content
            , String linkurl, int type, String imageUrl, int shareplatform) {

        // Stored before sharing so umShareListener's toasts appear on this activity.
        activityContext = activity;
        UMImage image = null;
        // Type 0 wraps the URL as a network image and type 1 decodes the bundled share icon; any
        // other type leaves image as null.
        if (type == 0) {
            image = new UMImage(activity, imageUrl);
        } else if (type == 1) {
            image = new UMImage(activity, BitmapFactory.decodeResource(
                    getResources(), R.drawable.shareicon));
        }
        // Every case builds the same share with title, text, target link and image, and only the
        // platform differs: 0 WeChat, 1 WeChat Moments, 2 Sina Weibo, 3 QQ, 4 QQ Zone. Any other
        // value shares nothing.
        switch (shareplatform) {
            case 0:
                // 微信
                new ShareAction(activity)
                        .setPlatform(SHARE_MEDIA.WEIXIN)
                        .setCallback(umShareListener)
                        .withTitle(title)
                        .withText(content)
                        .withTargetUrl(linkurl)
                        .withMedia(image).share();
                break;
            case 1:
                // 微信朋友圈
                new ShareAction(activity)
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(umShareListener)
                        .withTitle(title)
                        .withText(content)
                        .withTargetUrl(linkurl)
                        .withMedia(image).share();
                break;
            case 2:
                // 新浪微博
                new ShareAction(activity)
                        .setPlatform(SHARE_MEDIA.SINA)
                        .setCallback(umShareListener)
                        .withTitle(title)
                        .withText(content)
                        .withTargetUrl(linkurl)
                        .withMedia(image).share();
                break;
            case 3:
                // QQ
                new ShareAction(activity)
                        .setPlatform(SHARE_MEDIA.QQ)
                        .setCallback(umShareListener)
                        .withTitle(title)
                        .withText(content)
                        .withTargetUrl(linkurl)
                        .withMedia(image).share();
                break;
            case 4:
                // QQ空间
                new ShareAction(activity)
                        .setPlatform(SHARE_MEDIA.QZONE)
                        .setCallback(umShareListener)
                        .withTitle(title)
                        .withText(content)
                        .withTargetUrl(linkurl)
                        .withMedia(image).share();
                break;
        }
    }

    // ----------------------------------------------end友盟----------------------------------------

    // -----------------------------------------------3.堆栈管理----------------------------------------

    // 添加Activity到堆栈
    public void addActivity(Activity activity) {
        // The static stack is created on the first add. Activities are appended in order and kept
        // until finishAllActivity clears them.
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        activityStack.add(activity);
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        // Requires addActivity to have run at least once. The size is read before the loop, and
        // each non-null entry is finished before a single clear() empties the stack.
        int i = 0;
        int size = activityStack.size();
        while (i < size) {
            if (activityStack.get(i) != null) {
                activityStack.get(i).finish();
            }
            i++;
        }
        activityStack.clear();
    }

    // ------------------------------------------end------------------------------------------

    // ----------------------------------------4.统一页面跳转公用的方法-----------------------------
    public void intentPublicAll(String type, String typeParams, String message, Activity activity) {
        // Dispatches on an exact, case-sensitive match of type, and an unknown type only logs.
        // Most targets receive message as msg1 and typeParams as msg2.
        Log.e("公共跳转的方法", type + "           " + typeParams + "        " + message);
        // Every branch that starts a screen replaces this placeholder intent.
        Intent intent = new Intent();
        if ("ProductDetail".equals(type)) {//商品详情
            intent = new Intent(activity, MyProductInfoActivity.class);
            intent.putExtra("msg1", message);
            intent.putExtra("msg2", typeParams);
            activity.startActivity(intent);
        } else if ("Search".equals(type)) {//搜索
            // Search ignores typeParams. It sends message as msg5 with msg4 set to mysearch and
            // blank msg1 and msg3. The intent is built with the application context but is still
            // started from the given activity.
            intent = new Intent(this, SeachResultActivity.class);
            intent.putExtra("msg1", "");
            intent.putExtra("msg3", "");
            intent.putExtra("msg4", "mysearch");
            intent.putExtra("msg5", message);
            activity.startActivity(intent);
        } else if ("WebPage".equals(type)) {
            intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("msg1", message);
            intent.putExtra("msg2", typeParams);
            activity.startActivity(intent);
        } else if ("ChouJiang".equals(type)) {
            // The account-only types share this gate. When signed out, they show the not-logged-in
            // toast and open login with request code 1, so the calling activity's onActivityResult
            // receives code 1.
            if (!LoginUtil.isLogin(activity)) {
                Toast.makeText(activity, getResources().getString(R.string.user_nologin), Toast.LENGTH_SHORT).show();
                intent = new Intent(this, UserLoginActivity.class);
                activity.startActivityForResult(intent, 1);
            } else {
                intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("msg1", message);
                // Sends a fixed page address as msg2 in place of typeParams, while message still
                // goes in msg1.
                intent.putExtra("msg2", "http://h5.shop.example//WeChatAreaUser/LuckDraw?UserId=");
                activity.startActivity(intent);
            }
        } else if ("CurrentAccount".equals(type)) {
            // Opens the cash screen with no extras, so typeParams and message are unused here.
            intent = new Intent(activity, MyCashActivity.class);
            activity.startActivity(intent);
        } else if ("ProductCategory".equals(type)) {//列表
            intent = new Intent(activity, ProductAdvertisListActivity.class);
            intent.putExtra("msg1", message);
            intent.putExtra("msg2", typeParams);
            activity.startActivity(intent);
        } else if ("ProductList".equals(type)) {//列表
            intent = new Intent(activity, ProductListActivity.class);
            intent.putExtra("msg1", message);
            intent.putExtra("msg2", typeParams);
            activity.startActivity(intent);
        } else if ("Shop".equals(type)) {
            intent = new Intent(activity, ProductInfoShopInfoActivity.class);
            intent.putExtra("msg1", message);
            intent.putExtra("msg2", typeParams);
            activity.startActivity(intent);
        } else if ("BusinessListings".equals(type)) {
            intent = new Intent(activity, ShopInShopActivity.class);
            intent.putExtra("msg1", message);
            intent.putExtra("msg2", typeParams);
            activity.startActivity(intent);
        } else if ("Point".equals(type)) {
            intent = new Intent(activity, PointAreaActivity.class);
            intent.putExtra("msg1", message);
            intent.putExtra("msg2", typeParams);
            activity.startActivity(intent);
        } else if ("NewBag".equals(type)) {
            intent = new Intent(activity, NewBagActivity.class);
            intent.putExtra("msg1", message);
            intent.putExtra("msg2", typeParams);
            activity.startActivity(intent);
        } else if ("ActivityVendor".equals(type)) {//活动店铺
            intent = new Intent(activity, ShopListActivity.class);
            intent.putExtra("msg1", message);
            intent.putExtra("msg2", typeParams);
            activity.startActivity(intent);
        } else if ("MyPoint".equals(type)) {
            // Same login gate as ChouJiang; when signed in, the points center opens with no
            // extras.
            if (!LoginUtil.isLogin(activity)) {
                Toast.makeText(activity, getResources().getString(R.string.user_nologin), Toast.LENGTH_SHORT).show();
                intent = new Intent(this, UserLoginActivity.class);
                activity.startActivityForResult(intent, 1);
            } else {
                intent = new Intent(activity, PointCenterActivity.class);
                activity.startActivity(intent);
            }
        } else if ("MyOrders".equals(type)) {
            if (!LoginUtil.isLogin(activity)) {
                Toast.makeText(activity, getResources().getString(R.string.user_nologin), Toast.LENGTH_SHORT).show();
                intent = new Intent(this, UserLoginActivity.class);
                activity.startActivityForResult(intent, 1);
            } else {
                intent = new Intent(activity, ShoppingAllOrderListActivity.class);
                activity.startActivity(intent);
            }
        } else if ("MyCoipon".equals(type)) {
            if (!LoginUtil.isLogin(activity)) {
                Toast.makeText(activity, getResources().getString(R.string.user_nologin), Toast.LENGTH_SHORT).show();
                intent = new Intent(this, UserLoginActivity.class);
                activity.startActivityForResult(intent, 1);
            } else {
                intent = new Intent(activity, UserCouponActivity.class);
                activity.startActivity(intent);
            }
        } else if ("Sign".equals(type)) {
            // When signed in, Sign starts nothing; only the signed-out path opens a screen, which
            // is the login screen.
            if (!LoginUtil.isLogin(activity)) {
                Toast.makeText(activity, getResources().getString(R.string.user_nologin), Toast.LENGTH_SHORT).show();
                intent = new Intent(this, UserLoginActivity.class);
                activity.startActivityForResult(intent, 1);
            }
        }
    }


}
