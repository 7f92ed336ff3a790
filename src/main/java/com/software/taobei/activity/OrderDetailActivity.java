/*
 * Shows one order, whose number comes in as the "msg1" extra, and lets the user act on it. Every
 * network call goes through GetDataUtil with the shared callBackResult, and the what_* tag tells
 * the responses apart. Order-detail responses go to flushOrderDetail, which fills the views and
 * labels up to two action buttons from the server's ShowOrderButton text. GoFunctionClick then
 * acts on a button by matching its label. flushOrderDetail also stores PayTypeId, ActualPayPrice
 * and proList, so payment through goPay depends on a detail load having finished first. Successful
 * actions and payment results usually lead back to getData_orderDetail to refresh the screen.
 */
package com.software.taobei.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.util.network.NetWorkHelper;

import com.alipay.android.msp.demo.Keys;
import com.alipay.android.msp.demo.UsedMobileSecurePayHelper;
import com.software.taobei.AymActivity;
import com.software.taobei.R;
import com.software.taobei.adapter.OrderDetilAdapter;
import com.software.taobei.util.StringUtil;
import com.software.taobei.util.getdata.GetDataConfing;
import com.software.taobei.util.getdata.LoginUtil;
import com.software.taobei.view.ListViewNoScroll;
import com.software.taobei.wxpay.WeixiPay;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

public class OrderDetailActivity extends AymActivity{

    /**
     * Alipay helper built in onCreate; usedMobileSecurePay calls it directly only when
     * Keys.PRIVATE is non-empty.
     */
    private UsedMobileSecurePayHelper helper;
    @ViewInject(id = R.id.orderdetail_tv_ordernumber)
    private TextView tvOrderNumber;

    @ViewInject(id = R.id.orderdetail_tv_orderstatus)
    private TextView tvOrderStatus;

    @ViewInject(id = R.id.orderdetail_tv_user)
    private TextView tvUser;

    @ViewInject(id = R.id.orderdetail_tv_phone)
    private TextView tvPhone;

    @ViewInject(id = R.id.orderdetail_tv_address)
    private TextView tvAddress;

    @ViewInject(id = R.id.orderdetail_tv_vendorname)
    private TextView tvVendorName;

    /**
     * The itemClick attribute binds row taps to proListItemClick by method name, so renaming that
     * method silently breaks the binding.
     */
    @ViewInject(id = R.id.orderdetail_lvns_products,itemClick = "proListItemClick")
    private ListViewNoScroll lvnsProducts;

    @ViewInject(id = R.id.orderdetail_ll_invoice)
    private LinearLayout llInvoice;


    @ViewInject(id = R.id.orderdetail_tv_invoice)
    private TextView tvInvoice;

    @ViewInject(id = R.id.orderdetail_tv_note)
    private TextView tvNote;

    @ViewInject(id = R.id.orderdetail_tv_payway)
    private TextView tvPayWay;

    @ViewInject(id = R.id.orderdetail_tv_paystatus)
    private TextView tvPayStatus;

    @ViewInject(id = R.id.orderdetail_tv_productmoney)
    private TextView tvProductMoney;

    @ViewInject(id = R.id.orderdetail_tv_coupon)
    private TextView tvCouponMoney;

    @ViewInject(id = R.id.s_a_o_tv_fanxian)
    private TextView tv_qian_fanxian;

    @ViewInject(id = R.id.s_a_o_tv_totalpoint)
    private TextView s_a_o_tv_totalpoint;

    @ViewInject(id = R.id.orderdetail_tv_freight)
    private TextView tvFreight;

    @ViewInject(id = R.id.orderdetail_tv_realmoney)
    private TextView tvRealMoney;

    @ViewInject(id = R.id.orderdetail_tv_ordertime)
    private TextView tvOrderTime;

    @ViewInject(id = R.id.orderdetail_ll_temp)
    private LinearLayout lltemp;

    @ViewInject(id = R.id.order_detail_ll_btnfuns)
    private LinearLayout llFunBtns;

    /**
     * Both buttons route to GoFunctionClick by name, and that method decides what to do from the
     * button's current label, not from which button was tapped.
     */
    @ViewInject(id = R.id.orderdetail_btn_function1,click = "GoFunctionClick")
    private Button btnFun1;

    @ViewInject(id = R.id.orderdetail_btn_function2,click = "GoFunctionClick")
    private Button btnFun2;

    private OrderDetailActivity mContext;

    /**
     * orderNumber is read once in onCreate and sent with every order request; prepayId holds the
     * latest WeChat prepay number from the what_getWechatInfo response.
     */
    private String orderNumber,prepayId;
    /**
     * Set in flushOrderDetail from the same OrderDetailVOList as the adapter data;
     * usedMobileSecurePay uses it to build the payment subject from product names.
     */
    private List<JsonMap<String, Object>> proList;

    private BaseAdapter adapter_proList;
    private List<JsonMap<String, Object>> data_proList;

    /**
     * One PayReq object is reused across payments; WeixiPay.genPayReq receives it and its return
     * value replaces it.
     */
    private PayReq req;
    /**
     * Created during field initialisation with this activity as context; the app id is registered
     * in onCreate and again before each send.
     */
    private final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

    /**
     * PayTypeId and ActualPayPrice come from the last flushOrderDetail; until then PayTypeId is 0,
     * which matches no case in goPay, and ActualPayPrice is null.
     */
    private int PayTypeId;
    private String ActualPayPrice;
    /**
     * Ensures the receiver is registered at most once and only unregistered if it was registered,
     * since Android throws when an unregistered receiver is removed.
     */
    private boolean payReceiverRegistered;

    /**
     * Listens for the "payresult" broadcast after a WeChat payment; success or not, it reloads the
     * order so the status shown matches the server. "launcher" is accepted by the filter but does
     * nothing here.
     */
    protected BroadcastReceiver mpayBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("payresult".equalsIgnoreCase(action)) {

                int result = intent.getIntExtra("result", 0);
                if(result==0){
                    getData_orderDetail();
                }else{
                    getData_orderDetail();
                }
            } else if ("launcher".equalsIgnoreCase(action)) {
            }
        }

    };

    /**
     * Alipay result callback; whatever the outcome, it reloads the order detail so the server's
     * pay status is shown.
     */
    UsedMobileSecurePayHelper.IPayCallBack payCallBack = new UsedMobileSecurePayHelper.IPayCallBack() {
        @Override
        public void payed(boolean isOK, String result) {
            if (isOK) {
                getData_orderDetail();
            } else {
                getData_orderDetail();

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Also checks connectivity: when offline it opens NoNetWorkActivity with request code 404,
        // and onActivityResult reloads when that screen returns RESULT_OK.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        initActivityTitle(R.string.shopping_order_detail_title, true);
        helper =new UsedMobileSecurePayHelper(this);
        orderNumber = getIntent().getStringExtra("msg1");

        mContext = this;

        msgApi.registerApp(StringUtil.WECHAT_APP_ID);
        req = new PayReq();
        if(!isNetworkConnected(mContext)){
            Intent intent = new Intent(this,NoNetWorkActivity.class);
            startActivityForResult(intent,404);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back from payment, evaluation or the no-network
        // screen always refreshes the order.
        getData_orderDetail();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK reloads only for request 404; a result code of 2 from any child screen closes
        // this activity.
        if(resultCode==Activity.RESULT_OK){
            if(requestCode==404){
               getData_orderDetail();
            }
        }else if(resultCode==2){
            mContext.finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is registered lazily in goPayByWeChat, so the flag decides whether there is
        // anything to unregister.
        if (payReceiverRegistered) {
            unregisterReceiver(mpayBroadcastReceiver);
        }
        super.onDestroy();
    }

    /**
     * 刷新订单页面
     */
    private void flushOrderDetail(JsonMap<String, Object> info){
        // Fills every view from one order record, rebuilds the product list, and caches the pay
        // fields used by goPay.
        tvOrderNumber.setText(info.getStringNoNull("OrderNum"));
        tvOrderStatus.setText(info.getStringNoNull("OrderStatus"));
        tvUser.setText(info.getStringNoNull("Consignee"));
        tvPhone.setText(info.getStringNoNull("Tel"));
        tvAddress.setText(info.getStringNoNull("Address"));
        tvVendorName.setText(info.getStringNoNull("VendorShopName"));
        setAdapter_productList(info.getList_JsonMap("OrderDetailVOList"));
        tvNote.setText(info.getStringNoNull("Remark"));

        // The invoice row appears only when the Invoice value is non-empty.
        if(TextUtils.isEmpty(info.getStringNoNull("Invoice"))){
            llInvoice.setVisibility(View.GONE);
        }else{
            llInvoice.setVisibility(View.VISIBLE);
            tvInvoice.setText(info.getStringNoNull("Invoice"));
        }

        tvPayWay.setText(info.getStringNoNull("PayTypeStr"));
        tvPayStatus.setText(info.getStringNoNull("PayStatus"));
        // These cached values drive goPay, so the pay button acts on whatever the last load
        // returned.
        PayTypeId = info.getInt("PayTypeId");
        ActualPayPrice = info.getStringNoNull("RealTotal");
        proList = info.getList_JsonMap("OrderDetailVOList");

        // Money values are formatted through StringUtil; coupon and freight get the cash_minus and
        // cash_add prefixes, and TotalPoint falls back to "0" when missing.
        tvProductMoney.setText(StringUtil.StringTodouble2(info.getStringNoNull("ProTotalMoney")));
        tvCouponMoney.setText(getString(R.string.cash_minus)+StringUtil.StringTodouble2(info.getStringNoNull("CouponDiscount")));
        tv_qian_fanxian.setText(getString(R.string.money_sign_and)+StringUtil.StringTodouble(info.getStringNoNull("OrderTypeDiscount")));
        s_a_o_tv_totalpoint.setText(info.getStringNoNull("TotalPoint", "0"));
        tvFreight.setText(getString(R.string.cash_add)+StringUtil.StringTodouble2(info.getStringNoNull("Freight")));
        tvRealMoney.setText(StringUtil.StringTodouble2(info.getStringNoNull("RealTotal")));

        tvOrderTime.setText(info.getStringNoNull("CreateTime"));

        StringBuffer sb;
        sb = new StringBuffer();
        // ShowOrderButton arrives as the text of a flat JSON object and is parsed by hand: drop
        // the first and last characters (the braces), split on commas, split each pair on a colon,
        // and strip the key's quotes. For example {"IsPay":true,"IsCancel":true} yields the keys
        // IsPay and IsCancel with the values "true". The value needs at least two characters, and
        // each pair needs a colon, or substring or temp[1] throws.
        String showorderBtntemp = info.getStringNoNull("ShowOrderButton");
        String showorderBtn = showorderBtntemp.substring(1,showorderBtntemp.length()-1);
        String[] arrayShowBtn = showorderBtn.split(",");
        for(String stringItem:arrayShowBtn){
            // Each pair gets its own one-entry map, so at most one of the checks below can match
            // per pair, and flags are appended in the server's key order.
            JsonMap<String, Object> itemJmShowBtn = new JsonMap<String, Object>();
            String[] temp = stringItem.split(":");
            String strKey = temp[0].substring(1,temp[0].length()-1);
            itemJmShowBtn.put(strKey,temp[1]);
            // Each true flag appends its name plus a colon, so two true flags give text such as
            // "IsPay:IsCancel:".
            if (itemJmShowBtn.getBoolean("IsSalesReturn")) {
                sb.append("IsSalesReturn:");
            }if (itemJmShowBtn.getBoolean("IsReturnGoods")) {
                sb.append("IsReturnGoods:");
            }if (itemJmShowBtn.getBoolean("IsRefundMoney")) {
                sb.append("IsRefundMoney:");
            }if (itemJmShowBtn.getBoolean("IsArefundDetails")) {
                sb.append("IsArefundDetails:");
            }if (itemJmShowBtn.getBoolean("IsCinfirmReceipt")) {
                sb.append("IsCinfirmReceipt:");
            }if (itemJmShowBtn.getBoolean("IsSeeLogistics")) {
                sb.append("IsSeeLogistics:");
            }if (itemJmShowBtn.getBoolean("IsShowReject")) {
                sb.append("IsShowReject:");
            }if (itemJmShowBtn.getBoolean("IsCancel")) {
                sb.append("IsCancel:");
            }if (itemJmShowBtn.getBoolean("IsPay")) {
                sb.append("IsPay:");
            }if (itemJmShowBtn.getBoolean("IsShowEvaluate")) {
                sb.append("IsShowEvaluate:");
            }if (itemJmShowBtn.getBoolean("IsProductComment")) {
                sb.append("IsProductComment:");
            }
        }
        String showButtonText = sb.toString();

        //判断是否显示功能按钮操作：
        if(!TextUtils.isEmpty(showButtonText)){
            // split drops the trailing empty piece, so "IsPay:IsCancel:" gives two entries; only
            // the first two true flags are ever shown.
            String[] ShowButton = showButtonText.split(":");
            //显示两个功能按钮
            if(ShowButton.length>1){
                // With two or more flags, the first flag labels btnFun1 and the second labels
                // btnFun2, each through the same flag-to-string mapping.
                lltemp.setVisibility(View.VISIBLE);
                llFunBtns.setVisibility(View.VISIBLE);
                if("IsSalesReturn".equals(ShowButton[0])){
                    btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_applyreturngoods));
                }else if("IsReturnGoods".equals(ShowButton[0])){
                    btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_returngoods));
                }else if("IsRefundMoney".equals(ShowButton[0])){
                    btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_applyreturnmoney));
                }else if("IsArefundDetails".equals(ShowButton[0])){
                    btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_returnmoneydetail));
                }else if("IsCinfirmReceipt".equals(ShowButton[0])){
                    btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_receivegoods));
                }else if("IsSeeLogistics".equals(ShowButton[0])){
                    btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_seelogistical));
                }else if("IsShowReject".equals(ShowButton[0])){
                    btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_rejectreason));
                }else if("IsCancel".equals(ShowButton[0])){
                    btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_cancelorder));
                }else if("IsPay".equals(ShowButton[0])){
                    btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_paynow));
                }else if("IsShowEvaluate".equals(ShowButton[0])){
                    btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_evaluate));
                }else if("IsProductComment".equals(ShowButton[0])){
                    btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_selectevaluate));
                }

                if("IsSalesReturn".equals(ShowButton[1])){
                    btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_applyreturngoods));
                }else if("IsReturnGoods".equals(ShowButton[1])){
                    btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_returngoods));
                }else if("IsRefundMoney".equals(ShowButton[1])){
                    btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_applyreturnmoney));
                }else if("IsArefundDetails".equals(ShowButton[1])){
                    btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_returnmoneydetail));
                }else if("IsCinfirmReceipt".equals(ShowButton[1])){
                    btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_receivegoods));
                }else if("IsSeeLogistics".equals(ShowButton[1])){
                    btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_seelogistical));
                }else if("IsShowReject".equals(ShowButton[1])){
                    btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_rejectreason));
                }else if("IsCancel".equals(ShowButton[1])){
                    btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_cancelorder));
                }else if("IsPay".equals(ShowButton[1])){
                    btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_paynow));
                }else if("IsShowEvaluate".equals(ShowButton[1])){
                    btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_evaluate));
                }else if("IsProductComment".equals(ShowButton[1])){
                    btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_selectevaluate));
                }

                // Each button ends up visible whichever flag it shows.
                if("IsSeeLogistics".equals(ShowButton[0])){
                    btnFun1.setVisibility(View.VISIBLE);
                }else{
                    btnFun1.setVisibility(View.VISIBLE);
                }

                if("IsSeeLogistics".equals(ShowButton[1])){
                    btnFun2.setVisibility(View.VISIBLE);
                }else{
                    btnFun2.setVisibility(View.VISIBLE);
                }
            }
            //显示一个功能按钮
            else if(ShowButton.length==1){
                // With a single flag, its label goes on btnFun2, and btnFun1 is made INVISIBLE
                // rather than GONE so it keeps its space and btnFun2 stays in its usual position.
                lltemp.setVisibility(View.VISIBLE);
                llFunBtns.setVisibility(View.VISIBLE);

                //显示在btn2
                if("IsSalesReturn".equals(ShowButton[0])){
                    btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_applyreturngoods));
                }else if("IsReturnGoods".equals(ShowButton[0])){
                    btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_returngoods));
                }else if("IsRefundMoney".equals(ShowButton[0])){
                    btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_applyreturnmoney));
                }else if("IsArefundDetails".equals(ShowButton[0])){
                    btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_returnmoneydetail));
                }else if("IsCinfirmReceipt".equals(ShowButton[0])){
                    btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_receivegoods));
                }else if("IsSeeLogistics".equals(ShowButton[0])){
                    btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_seelogistical));
                }else if("IsShowReject".equals(ShowButton[0])){
                    btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_rejectreason));
                }else if("IsCancel".equals(ShowButton[0])){
                    btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_cancelorder));
                }else if("IsPay".equals(ShowButton[0])){
                    btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_paynow));
                }else if("IsShowEvaluate".equals(ShowButton[0])){
                    btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_evaluate));
                }else if("IsProductComment".equals(ShowButton[0])){
                    btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_selectevaluate));
                }

                if("IsSeeLogistics".equals(ShowButton[0])){
                    btnFun2.setVisibility(View.VISIBLE);
                }else{
                    btnFun2.setVisibility(View.VISIBLE);
                }

                btnFun1.setVisibility(View.INVISIBLE);
            }else{
                lltemp.setVisibility(View.GONE);
                llFunBtns.setVisibility(View.GONE);
                btnFun1.setVisibility(View.GONE);
                btnFun2.setVisibility(View.GONE);
            }
        }else{
            // No true flags hides the whole button area and both buttons.
            lltemp.setVisibility(View.GONE);
            llFunBtns.setVisibility(View.GONE);
            btnFun1.setVisibility(View.GONE);
            btnFun2.setVisibility(View.GONE);
        }
    }

    /**
     * 商品列表Adapter
     */
    private void setAdapter_productList(List<JsonMap<String, Object>> data) {

        // Kept so proListItemClick can look up the tapped row by position.
        this.data_proList = data;

        // The key array and view-id array pair up by index: Path to the picture, ProductName to
        // the name, FactPrice to the price, Amount to the quantity. The last argument is the
        // placeholder drawable.
        adapter_proList = new OrderDetilAdapter(this, data_proList,
                R.layout.item_shopping_addrder, new String[] { "Path", "ProductName", "FactPrice",
                "Amount" }, new int[] { R.id.i_s_pl_aiv_pic1, R.id.i_s_a_o_tv_productname,
                R.id.i_s_a_o_tv_productprice, R.id.i_s_a_o_tv_productnum },R.drawable.default__product_zheng);

        lvnsProducts.setAdapter(adapter_proList);
    }

    public void proListItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the product page with the product name as "msg1" and its ProductId as "msg2",
        // taken from the row at the tapped position.
        Intent intent = new Intent(this,MyProductInfoActivity.class);
        intent.putExtra("msg1",data_proList.get(position).getString("ProductName"));
        intent.putExtra("msg2",data_proList.get(position).getString("ProductId"));
        startActivity(intent);
    }

    /**
     * 功能按钮点击
     */
    public void GoFunctionClick(View v){
        // Dispatches on the trimmed label text. This works only because flushOrderDetail sets
        // labels from the same string resources compared here. A label change therefore changes
        // behaviour, and two flags that share one string would be indistinguishable.
        Button btnFun = (Button) v;
        String btnText = btnFun.getText().toString().trim();

        if(getString(R.string.shopping_allorder_item_parent_btn_applyreturngoods).equals(btnText)){

        }else if(getString(R.string.shopping_allorder_item_parent_btn_returngoods).equals(btnText)){

        }else if(getString(R.string.shopping_allorder_item_parent_btn_applyreturnmoney).equals(btnText)){

        }else if(getString(R.string.shopping_allorder_item_parent_btn_returnmoneydetail).equals(btnText)){

        }else if(getString(R.string.shopping_allorder_item_parent_btn_receivegoods).equals(btnText)){
           // Asks for confirmation first; the receive request is only posted from the dialog's
           // confirm button.
           recevierOrder(orderNumber);

        }else if(getString(R.string.shopping_allorder_item_parent_btn_seelogistical).equals(btnText)){
            // Opens the web view with the logistics title as "msg1", a base address as "msg2" and
            // the order number as "msg3".
            Intent intent = new Intent(this,WebViewActivity.class);
            intent.putExtra("msg1",getResources().getString(R.string.shopping_allorder_item_parent_btn_seelogistical));
            intent.putExtra("msg2","http://api.shop.example/InvoiceInfo/InvoiceInfo.aspx?orderNum=");
            intent.putExtra("msg3", orderNumber);
            startActivity(intent);

        }else if(getString(R.string.shopping_allorder_item_parent_btn_rejectreason).equals(btnText)){
        }else if(getString(R.string.shopping_allorder_item_parent_btn_cancelorder).equals(btnText)){
            cancelOrder(orderNumber);

        }else if(getString(R.string.shopping_allorder_item_parent_btn_paynow).equals(btnText)){
            // Uses the PayTypeId cached by the last order load, not a choice made on this screen.
            goPay(PayTypeId);

        }else if(getString(R.string.shopping_allorder_item_parent_btn_evaluate).equals(btnText)){

            // The evaluate and view-evaluation labels both open OrderEvaluateActivity for this
            // order.
            Intent intent = new Intent(this,OrderEvaluateActivity.class);
            intent.putExtra("msg1", orderNumber);
            startActivity(intent);

        }else if(getString(R.string.shopping_allorder_item_parent_btn_selectevaluate).equals(btnText)){
            Intent intent = new Intent(this,OrderEvaluateActivity.class);
            intent.putExtra("msg1", orderNumber);
            startActivity(intent);
        }
    }

    /**
     * 确认收货Dialog
     */
    public void recevierOrder(final String orderNum){

        // Touching outside does not close the dialog, but back still cancels it; confirm closes it
        // and then posts the receive request.
        final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_receiver, null);

        TextView tvCancel = (TextView) view.findViewById(R.id.exit_cancel);
        TextView tvSure = (TextView) view.findViewById(R.id.exit_sure);
        dialog.setContentView(view);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
                goReceiveGoods(orderNum);
            }
        });

        if(!dialog.isShowing())
            dialog.show();
    }

    /**
     * Request tags passed to GetDataUtil and returned as the callback's tag, so one callback can
     * route each response.
     */
    public final static int
            what_cancelOrder = 1,
            what_receiveGoods = 2,
            what_getWechatInfo =3,
            what_getWechatConfigInfo =4,
            what_getOrderInfo =5,
            what_cashPay = 6;

    public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {
        @Override
        public void resultReturn(int flag, Object tag, SingletEntity entity) {
            // Every request shows loadingToast before posting, so each result, success or failure,
            // dismisses it here.
            loadingToast.dismiss();
            // 1: request succeeded, -1: network error
            if(flag == 1){
                int what = (Integer) tag;
                String status = entity.getCode();
                String msg = entity.getMsg();
                // A server code other than "0" only shows the server message; the branches below
                // run only on code "0".
                if (!"0".equals(status)) {
                    toast.showToast(msg);
                } else {

                    if(what == what_cancelOrder){
                        String code = entity.getCode();
                        if(code.equals("0")){
                            toast.showToast(msg);
                            getData_orderDetail();
                        }else {
                            toast.showToast(msg);
                        }
                    }else if(what == what_receiveGoods){

                        // After receipt is confirmed, the user is taken straight to evaluating
                        // this order.
                        toast.showToast(msg);
                        Intent intent = new Intent(OrderDetailActivity.this,OrderEvaluateActivity.class);
                        intent.putExtra("msg1",orderNumber);
                        startActivity(intent);

                    }else if(what == what_getWechatInfo){

                        // The prepay number is read from the first record; when present, the
                        // request is built and sent to the WeChat app.
                        List<JsonMap<String, Object>> data = JsonParseHelper.getList_JsonMap(entity.getInfo());
                        if(data!=null&&data.size()>0){
                            //微信支付
                            prepayId = data.get(0).getStringNoNull("WeiXinPrePayOrderNum");
                            if (!TextUtils.isEmpty(prepayId)) {
                                //生成信息
                                req = WeixiPay.genPayReq(req, prepayId);
                                goPayByWeChat(prepayId);
                            }
                        }

                    }else if(what == what_getWechatConfigInfo){

                        // Stores the WeChat settings in static Keys fields, which live for the
                        // whole process. Later payments see WeiXinPartnerId set in goPay and skip
                        // this config request. A prepay number is requested only when both partner
                        // id and key are non-empty.
                        List<JsonMap<String, Object>> data = JsonParseHelper.getList_JsonMap(entity.getInfo());
                        if(data.size() > 0){
                            JsonMap<String, Object> config = data.get(0);
                            Keys.WeiXinPaySignKey = config.getStringNoNull("WeiXinPaySignKey");
                            Keys.WeiXinPartnerId = config.getStringNoNull("WeiXinPartnerId");
                            Keys.WeiXinPartnerKey = config.getStringNoNull("WeiXinPartnerKey");
                            Keys.WeiXinNotifyUrl = config.getStringNoNull("WeiXinNotifyUrl");

                            if(!"".equals(Keys.WeiXinPartnerId)&&!"".equals(Keys.WeiXinPartnerKey)){
                                getPayWechatPreNumber();
                            }else{
                                toast.showToast("微信配置获取失败");
                            }
                        }

                    }else if(what == what_getOrderInfo){

                        // Only the first record is rendered; an empty list leaves the screen as it
                        // was.
                        List<JsonMap<String, Object>> list = JsonParseHelper.getList_JsonMap(entity.getInfo());

                        if(list.size()>0){
                            JsonMap<String, Object> info = list.get(0);
                            flushOrderDetail(info);
                        }
                    }else if(what == what_cashPay){
                        // The outcome is decided by exact message text: the insufficient-balance
                        // message is shown, the success message triggers a reload, and any other
                        // message is silently ignored.
                        if(msg.equals("您的现金账户余额不足，请先充值后再进行支付！")){
                            toast.showToast(msg);
                        }else if(msg.equals("支付成功")){
                            getData_orderDetail();
                        }
                    }
                }
            }else if(flag == -1){
                // flag -1 means the request failed at the network level, so only a generic error
                // toast is shown.
                toast.showToast(getString(R.string.neterror));
            }
        }
    };

    /**
     * 去支付
     */
    private void goPay(int PayTypeId) {
        // Case 1 is Alipay, 4 is the cash account and 9 is WeChat; 3 and 5 show an unsupported
        // toast, and any other value does nothing.
        switch (PayTypeId) {
            case 1:
                // 安全支付提交信息
                usedMobileSecurePay(orderNumber, proList,Double.parseDouble(ActualPayPrice));
                break;

            case 3:
                toast.showToast("暂不支持该支付方式");
                break;

            case 4:
                // 现金账户支付
                payByCashAccount();
                break;

            case 5:
                toast.showToast("暂不支持该支付方式");
                break;

            case 9:
                // 微信支付
                if(TextUtils.isEmpty(Keys.WeiXinPartnerId)){
                   initPayByWeChat();
                }else{
                    getPayWechatPreNumber();
                }
                break;
        }
    }

    /**
     * 微信支付
     */
    private void goPayByWeChat(String prepayId) {

        // The result receiver is registered here, just before the WeChat app is opened, so the
        // "payresult" broadcast can trigger a reload when the user returns.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("payresult");
        myIntentFilter.addAction("launcher");
        if (!payReceiverRegistered) {
            OrderDetailActivity.this.registerReceiver(mpayBroadcastReceiver, myIntentFilter);
            payReceiverRegistered = true;
        }

        req = WeixiPay.genPayReq(req, prepayId);
        // Registers the app id again before sending, then hands the signed request to the WeChat
        // app.
        msgApi.registerApp(StringUtil.WECHAT_APP_ID);
        msgApi.sendReq(req);
    }

    /**
     * 现金账户 支付
     */
    private void payByCashAccount(){

        // Posts the user name and order number; the reply comes back tagged what_cashPay and is
        // judged by its message text.
        loadingToast.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userName", LoginUtil.getUserName(this));
        params.put("ordernum",orderNumber);

        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        getDataUtil.doPostMap("/ShoppingCartWebService.asmx/Getpaymoney","orderCreateTime",params, what_cashPay);
    }

    /**
     * 检查是否安装支付宝
     */
    public static boolean checkAliPayInstalled(Context context) {

        // Builds a VIEW intent for the payment app's URI scheme; a null resolved component means
        // no installed app can handle it.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * 获取安全支付信息
     */
    private void usedMobileSecurePay(String orderNum, List<JsonMap<String, Object>> prodectData,
                                     double money) {

        // Joins product names with trailing commas and then drops the last character, e.g. "A" and
        // "B" give "A,B,", then "A,B". An empty product list leaves an empty string, and the
        // substring call throws.
        String proListStr = "";
        for(JsonMap<String, Object> jsonMap : prodectData){
            proListStr += jsonMap.getStringNoNull("ProductName")+",";
        }
        proListStr = proListStr.substring(0,proListStr.length()-1);

        // Without a local private key, payment data is obtained through getPayData; with one, the
        // helper starts the payment directly. Both paths report back to payCallBack.
        if (TextUtils.isEmpty(Keys.PRIVATE)) {
            getPayData(orderNum, proListStr, money, payCallBack);
            return;
        } else {
            helper.play(orderNum, proListStr, money, payCallBack);
        }
    }

    /**
     * @Description 确认收货
     */
    private void goReceiveGoods(String orederNum) {

        // Posts only the order number; the reply is tagged what_receiveGoods, which leads to the
        // evaluation screen on success.
        loadingToast.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("orderNum",orederNum );

        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        getDataUtil.doPostMap("/ShoppingCartWebService.asmx/UpdateOrdersbyOrderNum","data",params, what_receiveGoods);
    }

    /**
     * 取消订单Dialog
     */
    private void cancelOrder(final String orderNum){
        // Same dialog pattern as recevierOrder; on confirm it posts the order number and user
        // name, and a successful reply shows the message and reloads the order.
        final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_cancelorder, null);

        TextView tvCancel = (TextView) view.findViewById(R.id.exit_cancel);
        TextView tvSure = (TextView) view.findViewById(R.id.exit_sure);
        dialog.setContentView(view);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
                loadingToast.show();
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("orderNum", orderNum);
                params.put("UserName", LoginUtil.getUserName(OrderDetailActivity.this));

                GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
                getDataUtil.doPostMap("/ShoppingCartWebService.asmx/CloseOrderByOrderNum","data",params, what_cancelOrder);
            }
        });

        if(!dialog.isShowing())
            dialog.show();
    }

    /**
     * 获取微信预支付单号
     */
    private void getPayWechatPreNumber(){
        // Sends the order number and the device's host IP; the reply, tagged what_getWechatInfo,
        // carries WeiXinPrePayOrderNum.
        loadingToast.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("OrderNum",orderNumber );
        params.put("CreateIp",NetWorkHelper.GetHostIp() );
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        getDataUtil.doPostMap(GetDataConfing.Action_GetWeiXinPrePayNum,"data",params, what_getWechatInfo);
    }

    /**
     * 初始化微信支付
     */
    private void initPayByWeChat(){

        // Takes no parameters; the reply, tagged what_getWechatConfigInfo, fills the static Keys
        // WeChat fields.
        loadingToast.show();
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        getDataUtil.doPost("/ShoppingCartWebService.asmx/GetWebWeiXinConfig",what_getWechatConfigInfo);
    }

    /**
     * 获取订单详情
     */
    private void getData_orderDetail(){
        // Called from onResume, payment results, cancellation and the no-network return; the reply
        // is rendered through what_getOrderInfo and flushOrderDetail.
        loadingToast.show();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("orderNum",orderNumber );

        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        getDataUtil.doPostMap("/ShoppingCartWebService.asmx/GetOrderByOrderNum", "OrderNum", params, what_getOrderInfo);
    }

}
