/*
 * Shows one product's detail page, loading it from the server by the id in the "msg2" extra, with
 * an auto-advancing picture carousel and dots, prices or points, rating, shop, a web detail view
 * and a horizontal recommendation strip. Every request goes through GetDataUtil with the shared
 * callBackResult, which dispatches on the integer tag (the what_* constants) to the matching
 * refresh or navigation step. The spec popup edits specData in place, and picking a value triggers
 * a SKU lookup that refreshes stock, picture, SKU id and prices. Buying either adds to a cart (the
 * server cart when logged in, the application's local list otherwise) or, for point products,
 * requests order data and opens the order screen. flustProductInfo has to run before any spec,
 * cart or buy action, because those read specData, stock and productInfo, which it sets.
 */
package com.software.taobei.activity;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonMapOrListJsonMap2JsonUtil;
import aym.util.json.JsonParseHelper;
import aym.view.asyimgview.AsyImgView;

import com.software.taobei.AymActivity;
import com.software.taobei.R;
import com.software.taobei.adapter.GuessYouLikeAdapter;
import com.software.taobei.adapter.IndexAdvertisingAdapter;
import com.software.taobei.adapter.ProductInfoGridViewSpecAdapter;
import com.software.taobei.adapter.ProductInfoListViewSpecAdapter;
import com.software.taobei.util.MyJsonMapOrList2JsonStrUtils;
import com.software.taobei.util.StringUtil;
import com.software.taobei.util.getdata.LoginUtil;
import com.software.taobei.view.GridViewNoScroll;
import com.software.taobei.view.LayoutProductCommentStartView;
import com.software.taobei.view.LayoutProductInfoInfoShowView;
import com.software.taobei.view.ListViewNoScroll;
import com.software.taobei.view.MyGallery;
import com.software.taobei.view.SharePopWindows;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 商品详情类
 */
public class MyProductInfoActivity extends AymActivity {

    @ViewInject(id = R.id.productinfo_gallery_imgs)
    private MyGallery pro_gallery;
    @ViewInject(id = R.id.productinfo_ll_dots)
    private LinearLayout pro_dot_ll;

    private MyProductInfoActivity mContext;
    /**
     * True while a finger is down on the gallery, so the timer-driven handler never moves the
     * carousel under the user's touch.
     */
    private boolean isDown = false;
    private int widthPixels;
    private Timer timer;
    private FulstTimerTask timerTask;
    /**
     * Flipped on every handler tick, so only every second tick moves the carousel; with the
     * one-second timer the picture changes roughly every two seconds.
     */
    private boolean isFulshGuangGao = true;
    private String pruductId;
    private String pruductName;
    /**
     * Time of the last touch release on the gallery; the handler waits until more than 1000 ms
     * have passed since it before auto-advancing.
     */
    private long time;
    /**
     * Picture list behind the carousel; it stays null until setAdapter_proImgs runs, and both the
     * handler and the dot builder bail out while it is null.
     */
    private List<JsonMap<String, Object>> dataProImgs;

    /**
     * Created on the main thread, so handleMessage runs there and may touch the gallery even
     * though the messages come from the Timer thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // With no pictures loaded yet, or only one picture, there is nothing to rotate.
            if (dataProImgs == null || dataProImgs.size() == 1)
                return;
            isFulshGuangGao = isFulshGuangGao ? false : true;
            // Advances only on the ticks where the flag turned true, while no finger is down, and
            // at least one second after the last touch release.
            if (isFulshGuangGao && !isDown && System.currentTimeMillis() - time > 1000) {
                if (dataProImgs != null && dataProImgs.size() != 0) {
                    int defSelect = pro_gallery.getSelectedItemPosition();
                    // If the gallery has reached the largest int position it is moved back to the
                    // middle of the range, rounded down to a multiple of the list size so the same
                    // picture index is kept at zero; for example, with 4 pictures
                    // Integer.MAX_VALUE / 2 = 1073741823 leaves remainder 3 and becomes
                    // 1073741820.
                    if (defSelect == Integer.MAX_VALUE) {
                        defSelect = Integer.MAX_VALUE / 2;
                        if (defSelect % dataProImgs.size() != 0) {
                            defSelect = defSelect - defSelect % dataProImgs.size();
                        }
                    }
                    // Moving the selection one step fires onItemSelected, which redraws the dots
                    // for the new position.
                    pro_gallery.setSelection(defSelect + 1);
                }
            }
        }
    };

    @ViewInject(id = R.id.productinfo_tv_productname)
    private TextView tv_proName;
    @ViewInject(id = R.id.productinfo_tv_price)
    private TextView tv_proPrice;
    @ViewInject(id = R.id.productinfo_tv_oldprice)
    private TextView tv_proYuanjia;
    @ViewInject(id = R.id.productinfo_iv_authenticationlogo)
    private ImageView productinfo_iv_authenticationlogo;
    @ViewInject(id = R.id.productinfo_tv_pointsign)
    private TextView productinfo_tv_pointsign;
    @ViewInject(id = R.id.productinfo_ll_productfare)
    private LinearLayout productinfo_ll_productfare;
    @ViewInject(id = R.id.productinfo_tv_productfare)
    private TextView productinfo_tv_productfare;
    @ViewInject(id = R.id.productinfo_tv_selectspec)
    private TextView tvSelectSpec;
    @ViewInject(click = "goComment", id = R.id.productinfo_rl_evaluate)
    private RelativeLayout rlGoEvaluate;
    @ViewInject(id = R.id.productinfo_tv_evaluate_num)
    private TextView tvEvaluateNum;
    @ViewInject(id = R.id.productinfo_rb_shopstar)
    private LayoutProductCommentStartView rbStar;
    @ViewInject(id = R.id.productinfo_aiv_shopicon)
    private AsyImgView aivShopIcon;
    @ViewInject(id = R.id.productinfo_tv_shopname)
    private TextView tvShopName;
    @ViewInject(id = R.id.productinfo_sv)
    private LayoutProductInfoInfoShowView sv_info;
    @ViewInject(click = "addToShoppingCar", id = R.id.btn_productinfo_addtoshoppingcar)
    private Button btnAddToShoppingCar;
    @ViewInject(click = "goLike", id = R.id.iv_productinfo_like)
    private ImageView ivLike;
    @ViewInject(click = "goLike", id = R.id.ll_productinfo_like)
    private LinearLayout llLike;
    @ViewInject(click = "goShopInfo", id = R.id.iv_productinfo_shop)
    private ImageView ivShop;
    @ViewInject(click = "goShopInfo", id = R.id.ll_productinfo_shop)
    private LinearLayout llShop;
    @ViewInject(click = "goShopInfo", id = R.id.productinfo_rl_shop)
    private RelativeLayout rlGoShopInfo;
    @ViewInject(click = "goShoppingCart", id = R.id.iv_productinfo_shoppingcar)
    private ImageView ivShoppingCar;
    @ViewInject(click = "goShoppingCart", id = R.id.ll_productinfo_shoppingcar)
    private LinearLayout llShoppingCar;
    @ViewInject(id = R.id.myproduct_ll_guessyoulike)
    private LinearLayout myproduct_ll_guessyoulike;
    @ViewInject(id = R.id.myproduct_gv_guess_youlike, itemClick = "guessItemClick")
    private GridViewNoScroll gv_guess_youlike;
    /**
     * Adapter and data of the recommendation strip; guessDatas is read by guessItemClick to find
     * the clicked product id.
     */
    private GuessYouLikeAdapter adapterYouLike;
    private List<JsonMap<String, Object>> guessDatas;
    @ViewInject(id = R.id.myprofuct_htsl_view)
    private HorizontalScrollView myprofuct_htsl_view;// 猜你喜欢

    /**
     * Request tags passed as the last argument of each GetDataUtil call and compared in
     * callBackResult; all what_* values, including those declared further down, must stay
     * distinct.
     */
    public static final int what_flushUserCart = 8;
    public static final int what_getdefinfo = 10;

    /**
     * 自定义回调
     */
    public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {

        @Override
        public void resultReturn(int flag, Object tag, SingletEntity entity) {
            // Dismissed for every response, including the recommendation request, which never
            // showed the loading toast.
            loadingToast.dismiss();
            // Flag 1 means a response arrived and -1 shows the network error text; any other flag
            // value is ignored.
            if (flag == 1) {
                // The tag is the Integer that the request method passed to GetDataUtil, compared
                // here against the what_* constants by unboxing.
                Integer what = (Integer) tag;
                String code = entity.getCode();
                String msg = entity.getMsg();
                entity.getInfo();
                // Any code other than "0" is an error: its message is shown except for the
                // recommendation request, and a failed product load closes the screen because
                // there is nothing to display.
                if (!"0".equals(code)) {
                    if (what != what_getProductCommend) {
                        toast.showToast(msg);
                    }
                    if (what == what_getProductInfo) {
                        finish();
                    }
                    return;
                }
                if (what == what_getProductInfo) {
                    // The server returns a list; only its first entry is used as the product.
                    List<JsonMap<String, Object>> data = JsonParseHelper.getList_JsonMap(entity.getInfo());
                    if (data.size() > 0) {
                        flustProductInfo(data.get(0));
                    }
                } else if (what == what_getProudctInfoByByproidandSpec) {
                    List<JsonMap<String, Object>> data = JsonParseHelper.getList_JsonMap(entity.getInfo());
                    if (data.size() > 0) {
                        flustSpecInfo(data.get(0));
                    }
                } else if (what == what_addShoppingCart) {
                    showsuccess();
                } else if (what == what_addUserLike) {
                    toast.showToast(msg);
                } else if (what == what_flushUserCart) {
                    // The cart total is read from the "Info" object of the response and applied
                    // only for a logged-in user.
                    JsonMap<String, Object> data = JsonParseHelper.getJsonMap_JsonMap(entity.getInfo(), "Info");
                    // 如果已登录,赋值给application
                    if (!LoginUtil.isLogin(MyProductInfoActivity.this)) {
                        // 如果未登录,不处理
                        return;
                    }
                    // An empty Total would make Integer.parseInt throw, so the badge is left
                    // unchanged in that case.
                    if (data.getStringNoNull("Total") == null || data.getStringNoNull("Total").equals(""))
                        return;
                    getMyApplication().setShoppingCarNum(Integer.parseInt(data.getStringNoNull("Total")));
                    getMyApplication().getMain().flushShoppingCatrProCount("yes");// 刷新购物车上显示的商品数量
                } else if (what == what_getProductCommend) {
                    List<JsonMap<String, Object>> data = JsonParseHelper.getList_JsonMap(entity.getInfo());
                    if (data.size() > 0) {
                        setGuessData(data);
                    }
                } else if (what == what_getdefinfo) {
                	// The "0" code is already guaranteed by the early return above; the order
                	// screen gets an empty shop list, the product JSON built by pointBuy and the
                	// server's settlement data.
                	if(code.equals("0")){
                		//返回的是订单信息json
                		Intent intent = new Intent(MyProductInfoActivity.this, MyShoppingAddOrderActivity.class);
                		intent.putExtra("msg1", "");// 店铺列表 json
                		intent.putExtra("msg2", selectProJson);// 选择的商品 json
                		intent.putExtra("msg3", entity.getInfo());// 结算 json
                		startActivity(intent);
                	}
                }
            } else if (flag == -1) {
                toast.showToast(getString(R.string.neterror));
            }
        }
    };

    /**
     * Title-bar share action: a user who is not logged in is sent to login, because the share link
     * is built from the user's code.
     */
    private View.OnClickListener share = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // 判断是否登录
            boolean loginState = LoginUtil.isLogin(MyProductInfoActivity.this);
            if (!loginState) {
                toast.showToast(R.string.user_nologin);
                goLogin();
            } else {
                // 当用户已经登录
                sharePop = new SharePopWindows(MyProductInfoActivity.this, itemsOnClick);
                //显示窗口 设置layout在PopupWindow中显示的位置
                sharePop.showAtLocation(MyProductInfoActivity.this.getLayoutInflater().inflate(
                        R.layout.activity_myproductinfo, null), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                // Dims the page while the share panel is open; the dismiss listener below restores
                // full opacity.
                setWindowAlpa(true);
                sharePop.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        setWindowAlpa(false);
                    }
                });
            }
        }
    };
    private SharePopWindows sharePop;
    private int productType;
    private String VendorId;
    private View.OnClickListener itemsOnClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The panel is closed before sharing so it does not stay over the page.
            MyProductInfoActivity.this.sharePop.dismiss();
            String linkUrl = "http://h5.shop.example//WeChatAreaUser/Download?code="
                    + LoginUtil.getUserCode(MyProductInfoActivity.this);
            // pruductName starts as the "msg1" extra and is replaced with SalesName once the
            // product has loaded.
            String content = pruductName;
            String sharetitle = "好物汇一个可以省钱赚钱的平台，快来使用吧";
            // The last argument to goShare selects the channel, matching the case labels: 0
            // WeChat, 1 Moments, QQ (3), and 2 Sina. The link carries the user's code.
            switch (v.getId()) {
                // 微信
                case R.id.productinfo_ppw_share_ll_wechat:
                    getMyApplication().goShare(MyProductInfoActivity.this, content, sharetitle, linkUrl, 0, imgUrl,
                            0);
                    break;
                // 朋友圈
                case R.id.productinfo_ppw_share_ll_circle:
                    getMyApplication().goShare(MyProductInfoActivity.this, content, sharetitle, linkUrl, 0, imgUrl,
                            1);
                    break;
                // QQ
                case R.id.productinfo_ppw_share_ll_myqq:
                    getMyApplication().goShare(MyProductInfoActivity.this, content, sharetitle, linkUrl, 0, imgUrl,
                            QQ);
                    break;
                // 新浪
                case R.id.productinfo_ppw_share_ll_sina:
                    getMyApplication().goShare(MyProductInfoActivity.this, content, sharetitle, linkUrl, 0, imgUrl,
                            2);
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Text of the checked spec values, each followed by a space; a non-empty value lets the buy
     * and cart buttons skip the popup, and it is reset by both flustProductInfo and setHaveChoose.
     */
    private String shoptag;
    /**
     * True when the popup was opened from the spec row; only then does dismissing it copy the
     * chosen text back to the page.
     */
    private boolean Isselect = true;

    private static final int QQ = 3;
    /**
     * Comment count text from totalSum; the value "0" stops goComment from opening the comment
     * list.
     */
    private String numComm;
    /**
     * ShowPrice with two decimals, for example "12.5" becomes "12.50"; used for the price line in
     * the popup.
     */
    private String ppwPrice;
    /**
     * 1 when the user has already favorited the product, otherwise 0; goLike chooses between
     * adding and confirming removal with it.
     */
    private int productLikeFlag;
    /**
     * Stock kept as a string and parsed with Integer.parseInt wherever quantity is checked; it is
     * set by flustProductInfo and by flustSpecInfo after a SKU change.
     */
    private String stock;
    private BaseAdapter adapter;
    private ListViewNoScroll specLmlv;
    /**
     * Set once the user confirms or closes the popup in spec-row mode with specs present; the buy
     * and cart buttons then proceed without reopening the popup.
     */
    private boolean isSelectSpec = false;
    /**
     * Spec groups from SpecLst; each group has an svLst list of values carrying IsChecked, Name
     * and Id, and clicks in the popup rewrite these flags in place.
     */
    private List<JsonMap<String, Object>> specData;
    private PopupWindow ppwSelectSpec;
    private ImageView ivClose;
    private TextView tvSure;
    private ImageView haveDataMinus;
    private ImageView haveDataAdd;
    private TextView haveDataNum;
    private ImageView noDataMinus;
    private ImageView noDataAdd;
    private TextView noDataNum;
    private TextView ppwTvChoose;
    private ImageView aivPic;
    private TextView ppwTvStock;
    private TextView ppwTvPrice;
    /**
     * Trimmed selected-spec text, sent as speStr in the point-purchase payload.
     */
    private String specStr = "";
    /**
     * JSON of the product list built by pointBuy, forwarded to the order screen when the
     * order-data request returns.
     */
    private String selectProJson;
    /**
     * MaxDiscountNum of the product: the points shown beside the price for mall products and the
     * full price for point products.
     */
    private int point;
    /**
     * The three popup sections; which of them is shown depends on whether the product has specs.
     */
    private LinearLayout llNoData;
    private LinearLayout llHaveData;
    private LinearLayout llChoose;

    /**
     * Handles the popup's close icon and its confirm button; the confirm button always continues
     * to the purchase step of the current product type.
     */
    private View.OnClickListener ppwSelectSpecClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.equals(ivClose)) {
                ppwSelectSpec.dismiss();
            } else if (v.equals(tvSure)) {
                // With specs present the confirmed choice is also copied to the page label and
                // specStr before continuing; without specs only the quantity matters.
                if (specData.size() > 0) {
                    tvSelectSpec.setText("已选规格:" + ppwTvChoose.getText().toString().trim());
                    specStr = ppwTvChoose.getText().toString().trim();
                    isSelectSpec = true;
                    // Type 3 (points) goes to pointBuy and type 2 (mall) to the cart; any other
                    // type only closes the popup.
                    if (productType == 3) {
                        pointBuy();
                    } else if (productType == 2) {
                        goAddToShoppingCar();
                    }
                    ppwSelectSpec.dismiss();
                } else {
                    if (productType == 3) {
                        pointBuy();
                    } else if (productType == 2) {
                        goAddToShoppingCar();
                    }
                    ppwSelectSpec.dismiss();
                }

            }
        }
    };

    /**
     * Starts at 1 and is reloaded from the popup's quantity text whenever the popup opens or a
     * stepper is pressed.
     */
    private int proNum = 1;// 用户要购买的商品数量
    private String SKU_Id;
    private String imgUrl;

    /**
     * Quantity stepper of the popup, using the pair of buttons that belongs to the visible
     * section.
     */
    private View.OnClickListener ppwChangeNumClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The displayed count is the source of truth: it is parsed first, changed, then
            // written back, so proNum and the text never drift apart.
            if (specData.size() > 0) {
                proNum = Integer.parseInt(haveDataNum.getText().toString().trim());
                if (v.equals(haveDataMinus)) {
                    // Never goes below 1.
                    if (proNum > 1)
                        proNum--;
                } else if (v.equals(haveDataAdd)) {
                    // Never goes above stock; for example with stock "3" and count 3, plus shows
                    // the out-of-stock toast and leaves 3.
                    if (proNum < Integer.parseInt(stock)) {
                        proNum++;
                    } else {
                        toast.showToast(getResources().getString(R.string.product_info_stockno));
                    }
                }
                haveDataNum.setText("" + proNum);
            } else {
                proNum = Integer.parseInt(noDataNum.getText().toString().trim());
                if (v.equals(noDataMinus)) {
                    if (proNum > 1)
                        proNum--;
                } else if (v.equals(noDataAdd)) {
                    if (proNum < Integer.parseInt(stock)) {
                        proNum++;
                    } else {
                        toast.showToast(getResources().getString(R.string.product_info_stockno));
                    }
                }
                noDataNum.setText("" + proNum);
            }
        }

    };
    /**
     * Turns a list of JsonMap back into a JSON string; the spec click handler uses it to store an
     * edited value group back into specData.
     */
    private MyJsonMapOrList2JsonStrUtils util = new MyJsonMapOrList2JsonStrUtils<String, Object>();
  

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myproductinfo);
        // The title bar's right-hand share icon is wired to the share listener.
        initActivityTitle(R.string.product_info_title, true, R.drawable.newshare, share);
        // 获取屏幕的宽高
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Screen width in pixels, passed to the carousel adapter.
        widthPixels = wm.getDefaultDisplay().getWidth();

        final Intent intent = getIntent();
        // "msg1" carries the product name and "msg2" the product id used by every request here.
        pruductName = intent.getStringExtra("msg1");
        pruductId = intent.getStringExtra("msg2");

        mContext = this;

        // 刷新广告轮播图
        timer = new Timer();
        // First tick after 1 s, then one every 1 s; the task only posts to the handler, which
        // decides whether to move the carousel.
        if (timerTask == null) {
            timerTask = new FulstTimerTask();
        }
        timer.schedule(timerTask, 1000, 1000);

        // 设置触摸事件
        pro_gallery.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isDown = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    time = System.currentTimeMillis();
                    isDown = false;
                }
                return false;
            }
        });

        // 无网络时跳转提示页面
        if (!isNetworkConnected(mContext)) {
            Intent noNetworkIntent = new Intent(this, NoNetWorkActivity.class);
            startActivityForResult(noNetworkIntent, 404);
        }
        getProductInfoData();
        getProductLike();
    }

    /**
     * Cancelling the timer stops further messages to the handler once the screen is gone.
     */
    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 商品详情轮播图
     *
     * @param data
     */
    private void setAdapter_proImgs(List<JsonMap<String, Object>> data) {
        if (data.size() == 0) {
            toast.showToast(R.string.tv_nodata);
            finish();
        } else {
            dataProImgs = data;
            BaseAdapter adapter = new IndexAdvertisingAdapter(this, data, R.layout.item_product_info_imgs,
                    new String[]{"Path"}, new int[]{R.id.i_p_i_i_iv_pic}, R.drawable.default_guanggao_zheng, 1,
                    widthPixels);
            pro_gallery.setAdapter(adapter);
            // Starting in the middle of the int range lets the user swipe both ways; rounding down
            // to a multiple of the size makes the first picture the selected one, e.g. with 4
            // pictures the start is 1073741820 and 1073741820 % 4 = 0.
            int defSelect = Integer.MAX_VALUE / 2;
            if (defSelect % data.size() != 0) {
                defSelect = defSelect - defSelect % data.size();
            }
            // 刷新指示器
            fulshGuangGaoZhiShiQi(defSelect);
            // 滚动时选中的图片改变
            pro_gallery.setOnItemSelectedListener(new OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    fulshGuangGaoZhiShiQi(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // With no selection the first dot is highlighted.
                    fulshGuangGaoZhiShiQi(0);
                }
            });
            pro_gallery.setSelection(defSelect);
        }
    }

    /**
     * 刷新广告指示器
     *
     * @param selectPposition 当前选中的位置
     */
    private void fulshGuangGaoZhiShiQi(int selectPposition) {
        pro_dot_ll.removeAllViews();
        // Clearing first means a single picture, or none, leaves no dots at all.
        if (dataProImgs == null || dataProImgs.size() <= 1)
            return;
        int selected = selectPposition % dataProImgs.size();

        // 刷新指示器
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.setMargins(4, 0, 4, 0);
        for (int i = 0; i < dataProImgs.size(); i++) {
            ImageView iv = new ImageView(this, null, 0, R.style.defaultImgBG);
            if (i == selected) {
                iv.setImageResource(R.drawable.ind_selected);
            } else {
                iv.setImageResource(R.drawable.ind_normal);
            }
            iv.setScaleType(ScaleType.FIT_XY);
            pro_dot_ll.addView(iv, lp);
        }
    }

    /**
     * 该timetask用于轮播图刷新
     */
    private class FulstTimerTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * 重新启动productinfo
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        pruductName = intent.getStringExtra("msg1");
        pruductId = intent.getStringExtra("msg2");
        getProductInfoData();
        StringUtil.setStrikeTrue(tv_proYuanjia);
    }

    /**
     * 积分购买
     */
    public void pointGoBuy(View view) {
        // 判断是否登录
        boolean loginState = LoginUtil.isLogin(this);
        if (!loginState) {
            toast.showToast(R.string.user_nologin);
            goLogin();
        } else {
            // 当用户已经登录
            if (shoptag != null && !shoptag.equals("")) {
                pointBuy();
            } else {
                // Both remaining cases open the popup: with specs to pick a value, without specs
                // to pick a quantity.
                if (specData.size() > 0 && !isSelectSpec) {
                    showPpwSelectSpec(false);
                } else if (specData.size() > 0 && isSelectSpec) {
                    pointBuy();
                } else {
                    showPpwSelectSpec(false);
                }
            }
        }
    }

    /**
     * Request code 1 has no branch in onActivityResult, so coming back from login only closes this
     * screen when the result code is 2.
     */
    public void goLogin() {
        Intent intent;
        intent = new Intent(MyProductInfoActivity.this, UserLoginActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * 获取商品详情
     */
    private void getProductInfoData() {
        loadingToast.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userName", LoginUtil.getUserName(this));
        params.put("proId", pruductId);

        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        getDataUtil.doPostMap("/ProudctWebService.asmx/GetProductById", "productId", params, what_getProductInfo);
    }

    /**
     * Requests recommendations for this product with Top set to "9"; the reply fills the strip
     * through setGuessData and is handled quietly on a non-zero code.
     */
    private void getProductLike() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Params_key", "data");
        params.put("ProductId", pruductId);
        params.put("Top", "9");
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        getDataUtil.doPostMap("/ProudctWebService.asmx/GetProductCategoryNotInId", "data", params,
                what_getProductCommend);
    }

    /**
     * Fills the page from the product map and keeps the whole map in productInfo, which the
     * offline cart later clones.
     */
    private void flustProductInfo(JsonMap<String, Object> info) {
        productInfo = info;
        SKU_Id = info.getStringNoNull("ProductSKU_Id");
        // 设置轮播图
        if ("null".equals(info.get("productPicList").toString())) {
            toast.showToast(R.string.tv_nodata);
            finish();
        } else {
            setAdapter_proImgs(info.getList_JsonMap("productPicList"));
            imgUrl = info.getStringNoNull("ProductPic");
            pruductName = info.getStringNoNull("SalesName");
            tv_proName.setText(pruductName);
            // Double.valueOf throws on an empty or non-numeric ShowPrice.
            ppwPrice = new DecimalFormat("0.00").format(Double.valueOf(info.getStringNoNull("ShowPrice")));
            // 是否是 正品行货标示
            if (info.getInt("AuthTypeId") == 0) {
                productinfo_iv_authenticationlogo.setVisibility(View.GONE);
            } else {
                productinfo_iv_authenticationlogo.setVisibility(View.VISIBLE);
            }
            // 商品类型： 2 商城 3 积分
            productType = info.getInt("ProductType");
            point = info.getInt("MaxDiscountNum");
            if (info.getInt("ProductType") == 2) {
                // Mall products with points show the price, the point_sign_empty text and the
                // point count; without points only the price is shown and the point mark is
                // hidden.
                if (info.getInt("MaxDiscountNum") > 0) {
                    // 售价+积分标示
                    tv_proPrice.setText(StringUtil.StringTodouble2(info.getStringNoNull("ShowPrice"))
                            + getResources().getString(R.string.point_sign_empty) + info.getInt("MaxDiscountNum"));
                    productinfo_tv_pointsign.setVisibility(View.VISIBLE);
                } else {
                    tv_proPrice.setText(StringUtil.StringTodouble2(info.getStringNoNull("ShowPrice")));
                    productinfo_tv_pointsign.setVisibility(View.GONE);
                }
                btnAddToShoppingCar.setText(getResources().getString(R.string.productinfo_ppw_tv_addcar));
                // The shipping fee row only applies to point products.
                productinfo_ll_productfare.setVisibility(View.GONE);
            } else if (info.getInt("ProductType") == 3) {
                // 积分商品
                tv_proPrice.setText(info.getStringNoNull("MaxDiscountNum"));
                productinfo_tv_productfare.setText(StringUtil.StringTodouble2(info.getStringNoNull("Fare")));
                if (!TextUtils.isEmpty(info.getStringNoNull("Fare"))) {
                    if (Double.parseDouble(info.getStringNoNull("Fare")) > 0) {
                        productinfo_ll_productfare.setVisibility(View.VISIBLE);
                    } else {
                        productinfo_ll_productfare.setVisibility(View.GONE);
                    }
                }

                btnAddToShoppingCar.setText(getResources().getString(R.string.product_info_gobuy));
                productinfo_tv_pointsign.setVisibility(View.VISIBLE);

            }
            // 市场价
            tv_proYuanjia.setText(StringUtil.StringTodouble2(info.getStringNoNull("MarketPrice")));
            // 市场价加删除线
            StringUtil.setStrikeTrue(tv_proYuanjia);

            // 评论数量
            numComm = info.getStringNoNull("totalSum", "0");
            // totalSum falls back to "0" when missing, which goComment treats as no comments.
            tvEvaluateNum.setText(numComm + getString(R.string.product_info_comment));
            // 评论星级
            int star = info.getInt("Score");
            // A score of zero or below is shown as five stars.
            if (star <= 0) {
                rbStar.setStartNum(5);
            } else {
                rbStar.setStartNum(star);
            }

            // 店铺信息
            VendorId = info.getStringNoNull("VendorId");
            aivShopIcon.setImgUrl(info.getStringNoNull("VendorPic"));
            tvShopName.setText(info.getStringNoNull("StoreName"));
            // 商品信息
            sv_info.loadUrl("http://api.shop.example/ProductDetail.aspx?proId=" + pruductId);
            // 是否收藏
            ivLike.setImageResource(Integer.parseInt(info.getStringNoNull("userAttentionCount")) == 1 ? R.drawable.newstartcollect
                    : R.drawable.product_info_shoucang);
            productLikeFlag = Integer.parseInt(info.getStringNoNull("userAttentionCount"));

            // 处理规格
            stock = info.getInt("Stock") + "";
            specData = info.getList_JsonMap("SpecLst");
            String text = "";
            // For each spec group the first checked value adds its name and a space to the label
            // text and its Id and a comma to specIds; for example Red (Id 5) and M (Id 9) give
            // "Red M " and "5,9,".
            if (specData.size() > 0) {
                rlSelectSpec.setVisibility(View.VISIBLE);
                // 处理选中时的样式
                for (int i = 0; i < specData.size(); i++) {
                    List<JsonMap<String, Object>> sonList = specData.get(i).getList_JsonMap("svLst");
                    for (int j = 0; j < sonList.size(); j++) {
                        if (sonList.get(j).getBoolean("IsChecked")) {
                            text = text + sonList.get(j).getStringNoNull("Name") + " ";
                            specIds += sonList.get(j).getStringNoNull("Id") + ",";
                            break;
                        }
                    }
                }
                if (text.length() > 0) {
                    tvSelectSpec.setText("已选规格:" + text);
                } else {
                    tvSelectSpec.setText("请选择规格");
                }
                // A server-preselected spec becomes shoptag, so the buy and cart buttons can
                // proceed without opening the popup.
                shoptag = text;
            } else {
                rlSelectSpec.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Animates the window's alpha over 400 ms, from 1 to 0.5 when a panel opens and back to 1 when
     * it closes; below Honeycomb nothing happens because ValueAnimator is unavailable there.
     */
    @Override
    @SuppressLint("NewApi")
    public void setWindowAlpa(boolean isopen) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final Window window = getWindow();
            final LayoutParams lp = window.getAttributes();
            window.setFlags(LayoutParams.FLAG_DIM_BEHIND, LayoutParams.FLAG_DIM_BEHIND);
            ValueAnimator animator;
            if (isopen) {
                animator = ValueAnimator.ofFloat(1, 0.5f);
            } else {
                animator = ValueAnimator.ofFloat(0.5f, 1);
            }
            animator.setDuration(400);
            animator.addUpdateListener(new AnimatorUpdateListener() {

                @Override
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (Float) animation.getAnimatedValue();
                    lp.alpha = alpha;
                    window.setAttributes(lp);
                }
            });

            animator.start();
        }
    }

    /**
     * Spec row on the page; it is hidden when the product has no specs.
     */
    @ViewInject(click = "goSelectSpec", id = R.id.productinfo_rl_selectspec)
    private RelativeLayout rlSelectSpec;

    /**
     * Opening from the spec row passes true, so dismissing the popup keeps the chosen text even
     * without pressing confirm.
     */
    public void goSelectSpec(View v) {
        showPpwSelectSpec(true);
    }

    /**
     * Inflates a new popup on every call and rebinds all popup fields to its views; flustSpecInfo
     * and both listeners work on whichever popup was created last, and those fields stay null
     * until the popup has been shown once.
     */
    private void showPpwSelectSpec(boolean choose) {
        Isselect = choose;
        View details = findViewById(R.id.productinfo_ll_bottom);

        View view = getLayoutInflater().inflate(R.layout.ppw_productinfo_selectspec, null);
        llNoData = (LinearLayout) view.findViewById(R.id.ll_nodata);
        llHaveData = (LinearLayout) view.findViewById(R.id.ll_havedata);
        llChoose = (LinearLayout) view.findViewById(R.id.ll_choose);
        // With specs the spec list and its stepper are shown; without specs a separate stepper is
        // shown and the choice label is made invisible while still taking space.
        if (specData.size() > 0) {
            llHaveData.setVisibility(View.VISIBLE);
            llNoData.setVisibility(View.GONE);
            llChoose.setVisibility(View.VISIBLE);
        } else {
            llNoData.setVisibility(View.VISIBLE);
            llHaveData.setVisibility(View.GONE);
            llChoose.setVisibility(View.INVISIBLE);
        }
        ppwTvPrice = (TextView) view.findViewById(R.id.productinfo_ppw_tv_price);
        // Mall products show the price with optional points; point products show only points.
        if (productType == 2) {
            if (point > 0) {
                ppwTvPrice.setText(StringUtil.StringTodouble2(ppwPrice)
                        + getResources().getString(R.string.point_sign_empty) + point
                        + getResources().getString(R.string.product_tv_pointname));
            } else {
                ppwTvPrice.setText(StringUtil.StringTodouble2(ppwPrice));
            }

        } else if (productType == 3) {
            ppwTvPrice.setText(point + getResources().getString(R.string.product_tv_pointname));
        }
        ppwTvStock = (TextView) view.findViewById(R.id.productinfo_ppw_tv_kucun_num);
        ppwTvStock.setText(stock + "件");
        aivPic = (ImageView) view.findViewById(R.id.productinfo_ppw_aiv);
        // Memory caching is switched off, so the picture is fetched again each time it is loaded.
        if (!TextUtils.isEmpty(imgUrl))
            Picasso.with(mContext).load(imgUrl).placeholder(R.drawable.default__product_zheng)
                    .error(R.drawable.default__product_zheng).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .priority(Picasso.Priority.HIGH).into(aivPic);

        ppwTvChoose = (TextView) view.findViewById(R.id.productinfo_ppw_tv_choose);
        // Called while isFirstSetSpec is false, so filling the label here sends no SKU request.
        setHaveChoose();
        specLmlv = (ListViewNoScroll) view.findViewById(R.id.productinfo_ppw_lmlv);
        ivClose = (ImageView) view.findViewById(R.id.productinfo_ppw_iv_close);
        tvSure = (TextView) view.findViewById(R.id.productinfo_ppw_tv_sure);
        if (productType == 3) {
            tvSure.setText(getResources().getString(R.string.product_info_gobuy));
        } else {
            tvSure.setText(getResources().getString(R.string.productinfo_ppw_tv_addcar));
        }
        haveDataMinus = (ImageView) view.findViewById(R.id.productinfo_ppw_tv_num_jian);
        haveDataAdd = (ImageView) view.findViewById(R.id.productinfo_ppw_tv_num_jia);
        haveDataNum = (TextView) view.findViewById(R.id.productinfo_ppw_tv_num);
        noDataMinus = (ImageView) view.findViewById(R.id.productinfo_ppw_nodata_tv_num_jian);
        noDataAdd = (ImageView) view.findViewById(R.id.productinfo_ppw_nodata_tv_num_jia);
        noDataNum = (TextView) view.findViewById(R.id.productinfo_ppw_nodata_tv_num);
        ivClose.setOnClickListener(ppwSelectSpecClickListener);
        tvSure.setOnClickListener(ppwSelectSpecClickListener);
        haveDataMinus.setOnClickListener(ppwChangeNumClickListener);
        haveDataAdd.setOnClickListener(ppwChangeNumClickListener);
        noDataMinus.setOnClickListener(ppwChangeNumClickListener);
        noDataAdd.setOnClickListener(ppwChangeNumClickListener);
        // Resets proNum to the quantity shown by the new layout, so an earlier count does not
        // carry over.
        if (specData.size() > 0) {
            proNum = Integer.parseInt(haveDataNum.getText().toString().trim());
        } else {
            proNum = Integer.parseInt(noDataNum.getText().toString().trim());
        }

        setData2Spec(specData);

        // A background drawable is set so that, together with outside-touchable and focusable, a
        // touch outside or the back key closes the popup.
        ppwSelectSpec = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        ppwSelectSpec.setAnimationStyle(R.style.popwindow_anim_style);
        ppwSelectSpec.setBackgroundDrawable(new BitmapDrawable());
        ppwSelectSpec.setFocusable(true);
        ppwSelectSpec.setOutsideTouchable(true);
        ppwSelectSpec.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the flag keeps the next popup opening from sending a SKU request until
                // the user clicks a value again.
                isFirstSetSpec = false;
                setWindowAlpa(false);
                if (Isselect) {
                    if (specData.size() > 0) {
                        tvSelectSpec.setText("已选规格:" + ppwTvChoose.getText().toString().trim());
                        specStr = ppwTvChoose.getText().toString().trim();
                        isSelectSpec = true;
                    }
                }
            }
        });
        // Anchored to the bottom bar and dimmed while it is open.
        ppwSelectSpec.showAtLocation(details, Gravity.BOTTOM, 0, 0);
        setWindowAlpa(true);
    }

    /**
     * 商品详情 积分购买
     */
    public void pointBuy() {

        boolean loginState = LoginUtil.isLogin(this);
        if (!loginState) {
            toast.showToast(R.string.user_nologin);
            goLogin();
        } else {
            // 该商品的详细数据
            List<JsonMap<String, Object>> data = new ArrayList<JsonMap<String, Object>>();
            JsonMap<String, Object> product = new JsonMap<String, Object>();
            product.put("ProductId", pruductId);
            product.put("ProductSaleName", pruductName);
            product.put("speStr", specStr);
            product.put("ProductSKU_Id", SKU_Id);
            product.put("Amount", proNum);
            product.put("UserAccount", LoginUtil.getUserName(MyProductInfoActivity.this));
            product.put("Id", "0");
            data.add(product);
            getData_getDefInfo(data);// 获取默认送货地址, 各种金额
            JsonMapOrListJsonMap2JsonUtil<String, Object> util = new JsonMapOrListJsonMap2JsonUtil<String, Object>();
            selectProJson = util.listJsonMap2Json(data);
        }
    }

    /**
     * Mall products check login only inside goAddToShoppingCar, which handles both logged-in and
     * local carts; point products need login here because they always go through the server.
     */
    public void addToShoppingCar(View v) {
        if (productType == 2) {
            if (shoptag != null && !shoptag.equals("")) {
                goAddToShoppingCar();// 当选择完规格后
            } else {
                if (specData.size() > 0 && !isSelectSpec) {
                    showPpwSelectSpec(false);
                } else if (specData.size() > 0 && isSelectSpec) {
                    goAddToShoppingCar();// 当选择完规格后
                } else {
                    showPpwSelectSpec(false);
                }
            }
        } else if (productType == 3) {
            // 判断是否登录
            boolean loginState = LoginUtil.isLogin(this);
            if (!loginState) {
                toast.showToast(R.string.user_nologin);
                goLogin();
            } else {
                // 当用户已经登录
                if (shoptag != null && !shoptag.equals("")) {
                    pointBuy();
                } else {
                    if (specData.size() > 0 && !isSelectSpec) {
                        showPpwSelectSpec(false);
                    } else if (specData.size() > 0 && isSelectSpec) {
                        pointBuy();
                    } else {
                        showPpwSelectSpec(false);
                    }
                }
            }
        }

    }

    /**
     * A new adapter is made on each popup opening; value clicks come back through
     * itemClickListenerCallBack with the group and value positions.
     */
    private void setData2Spec(List<JsonMap<String, Object>> data) {
        specData = data;
        adapter = new ProductInfoListViewSpecAdapter(this, data, R.layout.item_productinfo_select_spec_listview,
                new String[]{"Name"}, new int[]{R.id.item_tv_spec_name}, 0, itemClickListenerCallBack);
        specLmlv.setAdapter(adapter);
    }

    /**
     * 点击了规格
     */
    private ProductInfoGridViewSpecAdapter.ItemClickListenerCallBack itemClickListenerCallBack = new ProductInfoGridViewSpecAdapter.ItemClickListenerCallBack() {
        @Override
        public void sendData(int parentPos, int sonPos) {
            boolean select = specData.get(parentPos).getList_JsonMap("svLst").get(sonPos).getBoolean("IsChecked");
            if (!select) {
                List<JsonMap<String, Object>> sonDataList = new ArrayList<JsonMap<String, Object>>();
                sonDataList = specData.get(parentPos).getList_JsonMap("svLst");
                for (int i = 0; i < sonDataList.size(); i++) {
                    if (i == sonPos) {
                        sonDataList.get(i).put("IsChecked", true);
                    } else {
                        sonDataList.get(i).put("IsChecked", false);
                    }
                }
                // The edited group is stored back as a JSON string made by util; setHaveChoose
                // reads the group again through getList_JsonMap right after.
                specData.get(parentPos).put("svLst", util.listJsonMap2Json(sonDataList));
            }
            adapter.notifyDataSetChanged();
            // Setting the flag before setHaveChoose makes it request the SKU for the new
            // combination.
            isFirstSetSpec = true;
            setHaveChoose();
        }
    };
    private String specIds = "";
    private boolean isFirstSetSpec = false;

    /**
     * 设置已经选择的规格
     */
    private void setHaveChoose() {
        String text = "";
        specIds = "";
        for (int i = 0; i < specData.size(); i++) {
            List<JsonMap<String, Object>> sonList = specData.get(i).getList_JsonMap("svLst");
            for (int j = 0; j < sonList.size(); j++) {
                if (sonList.get(j).getBoolean("IsChecked")) {
                    text = text + sonList.get(j).getStringNoNull("Name") + " ";
                    specIds += sonList.get(j).getStringNoNull("Id") + ",";
                    break;
                }
            }
        }
        ppwTvChoose.setText(text);
        specStr = ppwTvChoose.getText().toString().trim();
        shoptag = text;
        if (isFirstSetSpec)
            getSpec();
    }

    /**
     * Posts the product id and the comma-joined value ids, trailing comma included; the reply is
     * applied by flustSpecInfo.
     */
    private void getSpec() {
        loadingToast.show();
		/*
		 * ProductId 商品id, SpecValue 规格 id
		 */
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ProductId", pruductId);
        map.put("SpecValue", specIds);
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        getDataUtil.doPostMap("/ProudctWebService.asmx/PSkuSpec", "data", map, what_getProudctInfoByByproidandSpec);
    }

    /**
     * Applies the SKU reply to both the popup and the page: the new stock limits the stepper and
     * the new SKU id is used by the next cart or buy request. It relies on the popup views already
     * existing, which holds because only a click inside the popup leads here.
     */
    private void flustSpecInfo(JsonMap<String, Object> info) {
        stock = info.getInt("Stock") + "";
        ppwTvStock.setText(stock + "件");
        imgUrl = info.getStringNoNull("ProductPic");
        if (!TextUtils.isEmpty(imgUrl))
            Picasso.with(mContext).load(imgUrl).placeholder(R.drawable.default__product_zheng)
                    .error(R.drawable.default__product_zheng).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .priority(Picasso.Priority.HIGH).into(aivPic);
        SKU_Id = info.getStringNoNull("ProductSKU_Id");
        tv_proName.setText(info.getStringNoNull("SalesName"));
        tv_proYuanjia.setText(StringUtil.StringTodouble2(info.getStringNoNull("MarketPrice")));
        StringUtil.setStrikeTrue(tv_proYuanjia);
        // Uses the product type from the reply rather than the productType field, which keeps the
        // value from the first load.
        if (info.getInt("ProductType") == 2) {
            if (info.getInt("MaxDiscountNum") > 0) {
                ppwTvPrice.setText(StringUtil.StringTodouble2(info.getStringNoNull("ShowPrice"))
                        + getResources().getString(R.string.point_sign_empty)
                        + info.getStringNoNull("MaxDiscountNum") + getResources().getString(R.string.product_tv_pointname));
                tv_proPrice.setText(StringUtil.StringTodouble2(info.getStringNoNull("ShowPrice")) + getResources().getString(R.string.point_sign_empty) + info.getStringNoNull("MaxDiscountNum"));
                productinfo_tv_pointsign.setVisibility(View.VISIBLE);
            } else {
                ppwTvPrice.setText(StringUtil.StringTodouble2(info.getStringNoNull("ShowPrice")));
                tv_proPrice.setText(StringUtil.StringTodouble2(info.getStringNoNull("ShowPrice")));
                productinfo_tv_pointsign.setVisibility(View.GONE);
            }
        } else if (info.getInt("ProductType") == 3) {
            ppwTvPrice.setText(info.getStringNoNull("MaxDiscountNum") + getResources().getString(R.string.product_tv_pointname));
            tv_proPrice.setText(info.getStringNoNull("MaxDiscountNum"));
        }

    }

    /**
     * 去 评论
     */
    public void goComment(View v) {
        if ("0".equals(numComm)) {
            toast.showToast("此商品暂时无人评论哦");
        } else {
            Intent intent = new Intent(this, ProductEvaluateActivity.class);
            intent.putExtra("msg1", pruductId);
            startActivity(intent);
        }
    }

    /**
     * 去 店铺详情页面
     */
    public void goShopInfo(View v) {
        Intent intent = new Intent(this, ProductInfoShopInfoActivity.class);
        intent.putExtra("msg1", tvShopName.getText().toString());
        intent.putExtra("msg2", VendorId);
        if (!TextUtils.isEmpty(VendorId) && !TextUtils.isEmpty(tvShopName.getText().toString())) {
            startActivity(intent);
        }

    }

    /**
     * 收藏 / 取消收藏
     */
    public void goLike(View v) {
        // 判断是否登录
        boolean loginState = LoginUtil.isLogin(this);
        if (!loginState) {
            toast.showToast(R.string.shopping_nologin);
            Intent intent = new Intent(MyProductInfoActivity.this, UserLoginActivity.class);
            startActivity(intent);
        } else {
            //下面这个要判断当前的点击状态，是否为收藏过的
            if (productLikeFlag == 1) {
                showsubmint();
            } else {
                getData_addUserLike();
                productLikeFlag = 1;
                ivLike.setImageResource(R.drawable.newstartcollect);
            }
        }
    }

    /**
     * 去 购物车页面
     */
    public void goShoppingCart(View v) {
        getMyApplication().getMain().getTabHost().setCurrentTab(2);
        Intent intent = new Intent("GoShoppingCartBroadcastReceiver");
        sendBroadcast(intent);
    }


    /**
     * Lays all recommendations out in one row inside the horizontal scroll view; an empty or null
     * list hides the section.
     */
    private void setGuessData(List<JsonMap<String, Object>> data) {
        if (data != null && data.size() > 0) {
            myproduct_ll_guessyoulike.setVisibility(View.VISIBLE);
            myprofuct_htsl_view.setVisibility(View.VISIBLE);
            guessDatas = data;

            adapterYouLike = new GuessYouLikeAdapter(this, data, R.layout.item_myproduct_recommend, new String[]{
                    "ProductPic", "SalesName"},
                    new int[]{R.id.homepage_item_small_aiv_image, R.id.homepage_item_small_tv_name},
                    R.drawable.default__product_zheng);

            // Each column is 120 dp plus 4 dp of allowance; for example 9 items at density 2 give
            // a grid 9 × 124 × 2 = 2232 px wide with 240 px columns.
            int size = guessDatas.size();
            int length = 120;
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            float density = dm.density;
            int gridviewWidth = (int) (size * (length + 4) * density);
            int itemWidth = (int) (length * density);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            gv_guess_youlike.setLayoutParams(params); // 重点
            gv_guess_youlike.setColumnWidth(itemWidth); // 重点
            gv_guess_youlike.setHorizontalSpacing(5); // 间距
            gv_guess_youlike.setStretchMode(GridView.NO_STRETCH);
            // One column per item keeps everything on a single row, so the grid scrolls sideways
            // instead of wrapping.
            gv_guess_youlike.setNumColumns(size); // 重点
            gv_guess_youlike.setAdapter(adapterYouLike);
        } else {
            myproduct_ll_guessyoulike.setVisibility(View.GONE);
            myprofuct_htsl_view.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the same screen for the clicked product, passing only "msg2", so the name stays null
     * until the product loads.
     */
    public void guessItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        Intent intent = new Intent(MyProductInfoActivity.this, MyProductInfoActivity.class);
        intent.putExtra("msg2", guessDatas.get(position).getStringNoNull("ProductId"));
        startActivity(intent);
    }

    /**
     * 加入购物车
     */
    private void goAddToShoppingCar() {
        if (Integer.parseInt(stock) <= 0) {
            toast.showToast(R.string.product_info_addshoppingcarterror_kucun_wuhuo);
        } else {
            // 判断是否登录
            boolean loginState = LoginUtil.isLogin(this);
            if (!loginState) {
                // 未登录时保存到本地购物车

                // 获取商品详情数据
                JsonMap<String, Object> cartProduct = (JsonMap<String, Object>) productInfo.clone();
                cartProduct.remove("SpecLst");
                cartProduct.put("productPicList", "");
                cartProduct.put("ProductSKU_Id", SKU_Id);
                cartProduct.put("Amount", proNum);
                // The page label starts with "已选" only after a confirmed choice; before that the
                // popup's current text is appended to the name.
                if (!tvSelectSpec.getText().toString().trim().startsWith("已选")) {
                    cartProduct.put("ProductSaleName",
                            cartProduct.getStringNoNull("ProductName") + ppwTvChoose.getText().toString().trim());
                } else {
                    cartProduct.put("ProductSaleName", cartProduct.getStringNoNull("ProductName") + shoptag);
                }
                // The local cart identifies a product by its "Id" field, copied into ProductId
                // here.
                cartProduct.put("ProductId", cartProduct.getStringNoNull("Id"));
                cartProduct.put("ShopName", cartProduct.getStringNoNull("StoreName"));
                cartProduct.put("ProductType", productType);
                cartProduct.put("ProductPoint", point);

                // 加入购物车
                // 判断是否可以加入购物车
                // 判断数据
                String id = cartProduct.getStringNoNull("ProductId");
                boolean isHas = false;
                List<JsonMap<String, Object>> scnu = getMyApplication().getShoppingCartNoUser();

                for (JsonMap<String, Object> jsonMap : scnu) {
                    String lineProductId = jsonMap.getStringNoNull("ProductId");
                    // A line matches only when both product id and SKU id are equal, so different
                    // specs of one product stay separate lines.
                    if (id.equals(lineProductId)
                            && cartProduct.getStringNoNull("ProductSKU_Id").equals(
                            jsonMap.getStringNoNull("ProductSKU_Id"))) {
                        isHas = true;
                        int amount = jsonMap.getInt("Amount", 0);
                        // An existing line grows by the chosen quantity when shoptag is non-empty;
                        // otherwise it grows by the quantity shown in the live stepper.
                        if (specData.size() > 0) {
                            if (shoptag != null && !shoptag.equals("")) {
                                amount = amount + proNum;
                            } else {
                                amount = amount + Integer.parseInt(haveDataNum.getText().toString().trim());
                            }
                        } else {
                            if (shoptag != null && !shoptag.equals("")) {
                                amount++;
                            } else {
                                amount = amount + Integer.parseInt(noDataNum.getText().toString().trim());
                            }
                        }
                        jsonMap.put("Amount", amount);
                        break;
                    }
                }
                // Without a match the new entry is appended to the application's list.
                if (!isHas) {
                    getMyApplication().addShoppingCartNoUser(cartProduct);
                }

                showsuccess();
            } else {
                // 当用户已经登录
                getData_addShoppingCart();
            }
        }
    }

    /**
     * 添加到购物车
     */
    private void getData_addShoppingCart() {
        loadingToast.show();
        /*
         * @proId 商品id
			@proName 商品名称
			@SKU_Id 商品sku id
			@Amount 购买数量
			@UserAccount 用户账号
         */
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("proId", pruductId);
        // Same naming rule as the local cart: the popup text is used until a confirmed choice puts
        // "已选" at the start of the page label.
        if (!tvSelectSpec.getText().toString().trim().startsWith("已选")) {
            map.put("proName",
                    productInfo.getStringNoNull("ProductName") + ppwTvChoose.getText().toString().trim());
        } else {
            map.put("proName", productInfo.getStringNoNull("ProductName") + shoptag);
        }
        map.put("SKU_Id", SKU_Id);
        map.put("Amount", proNum + "");
        map.put("UserAccount", LoginUtil.getUserName(this));
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        getDataUtil.doPostMap("/ShoppingCartWebService.asmx/AddShoppingCart", "addShopping", map, what_addShoppingCart);
    }

    public static final int what_getProductInfo = 1;
    public static final int what_getProudctInfoByByproidandSpec = 2;
    public static final int what_addShoppingCart = 3;
    public static final int what_addUserLike = 4;
    public static final int what_getProductCommend = 9;
    /**
     * Full product map from the last detail load; the offline cart clones it and the server cart
     * reads ProductName from it.
     */
    private JsonMap<String, Object> productInfo;

    /**
     * Sent both when adding a favorite and, from the confirmation dialog, when removing one; the
     * reply only shows the server's message.
     */
    private void getData_addUserLike() {
        loadingToast.show();
		/*
		 * userName 登录名 proId 商品id
		 */
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userName", LoginUtil.getUserName(this));
        map.put("proId", pruductId);
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        getDataUtil.doPost("/UserWebService.asmx/AddUserAttention", "userInfo", map, what_addUserLike);
    }

    /**
     * 去 刷新 购物车商品数量
     */
    private void getData_fulshUserCart() {
        loadingToast.show();
		/*
		 * userName / userAccount : 用户账号
		 */
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userName", LoginUtil.getUserName(this));
        map.put("userAccount", LoginUtil.getUserName(this));
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        getDataUtil.doPost("/ShoppingCartWebService.asmx/GetShoppingCartListByUserAccount", "data", map,
                what_flushUserCart);
    }

    // 获取默认送货地址
    // userAccount : 登录名
    // ShoppingCartList 商品选择 List_json
    // couponItemId :红包id
    // addressId : 地址id
    private void getData_getDefInfo(List<JsonMap<String, Object>> selectProduct) {
        loadingToast.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userAccount", LoginUtil.getUserName(this));
        params.put("ShoppingCartList", selectProduct);
        params.put("couponItemId", "0");
        params.put("addressId", "0");
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        getDataUtil.doPostMap("/ShoppingCartWebService.asmx/AddOrderInformation", "data", params, what_getdefinfo);
    }

    /**
     * Confirmation dialog for removing the favorite; touches outside do not close it but back
     * does, and confirming sends the request and switches the icon and flag back to not favorited.
     */
    private void showsubmint() {
        final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_cancelattention, null);
        TextView tv_cancel = (TextView) view.findViewById(R.id.exit_cancel);
        TextView tv_sure = (TextView) view.findViewById(R.id.exit_sure);

        dialog.setContentView(view);

        tv_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
                onResume();
            }
        });
        tv_sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
                getData_addUserLike();
                productLikeFlag = 0;
                ivLike.setImageResource(R.drawable.product_info_shoucang);
            }
        });
        dialog.show();
    }

    /**
     * 加入购物车成功后的dialog
     */
    private void showsuccess() {
        final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_goshoppingcar, null);

        TextView tvGoShoppingCar = (TextView) view.findViewById(R.id.tv_goshoppingcar);
        TextView tvVisitAgain = (TextView) view.findViewById(R.id.tv_visitagain);

        dialog.setContentView(view);
        tvGoShoppingCar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
                getMyApplication().getMain().getTabHost().setCurrentTab(2);
                Intent intent = new Intent("GoShoppingCartBroadcastReceiver");
                sendBroadcast(intent);
            }
        });
        tvVisitAgain.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
                finish();
            }
        });
        dialog.show();
        // Without login the badge count comes from the local cart; with login the count is fetched
        // from the server, and the callback updates it.
        if (!LoginUtil.isLogin(this)) {
            // 设置当前值
            getMyApplication().setShoppingCarNumunlogin(getMyApplication().getShoppingCatrProCount());
            getMyApplication().getMain().flushShoppingCatrProCountUnLogin("yes");
        } else {
            getData_fulshUserCart();// 刷新购物车
        }
    }

    /**
     * A RESULT_OK from the no-network screen (request 404) reloads the product; a result code of 2
     * from any started screen closes this one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 404) {
                getProductInfoData();
            }
        } else if (resultCode == 2) {
            mContext.finish();
        }
    }

}
