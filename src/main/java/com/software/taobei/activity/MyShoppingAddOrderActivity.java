/*
 * Drives the order-confirmation screen for the selected cart items, covering prices, delivery
 * address, payment method, per-vendor item lists, coupon state and invoice, and lets the user
 * change each through child screens before submitting the order and starting payment. Each server
 * call goes through GetDataUtil with a what_* tag, and the one callBackResult routes each response
 * by that tag. A response either refreshes the screen through flushDefInfo or flushJieSuanqingdan,
 * or moves the submit-and-pay chain forward. The fields addressId, payId, couponId, invoiceContent
 * and selectProduct are shared state: every request reads them, and child-screen results arriving
 * in onActivityResult update them. After submission, gopaymoney picks the cash account, Alipay or
 * WeChat Pay by the returned pay type name, and the payment outcomes end in goResult, which opens
 * the result screen and closes this one.
 */
package com.software.taobei.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonMapOrListJsonMap2JsonUtil;
import aym.util.json.JsonParseHelper;
import aym.util.network.NetWorkHelper;

import com.alipay.android.msp.demo.Keys;
import com.alipay.android.msp.demo.UsedMobileSecurePayHelper;
import com.software.taobei.AymActivity;
import com.software.taobei.R;
import com.software.taobei.adapter.MyShoppingAddorderParentAdapter2;
import com.software.taobei.util.StringUtil;
import com.software.taobei.util.getdata.GetDataConfing;
import com.software.taobei.util.getdata.LoginUtil;
import com.software.taobei.view.ListViewNoScroll;
import com.software.taobei.wxpay.WeixiPay;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

public class MyShoppingAddOrderActivity extends AymActivity {
	@SuppressWarnings("unused")
	private final String TAG = MyShoppingAddOrderActivity.class.getSimpleName();
	
	/**
	 * The ViewInject click names must match public methods below that take a View, such as
	 * goShoppingCart, goSelectCoupon, goSelectInvoice, selectShouHuoRan, payandsend and tijiao, so
	 * renaming either side breaks the binding.
	 */
	@ViewInject(click="goShoppingCart",id=R.id.s_a_o_tv_backshoppingcart)
	private TextView tv_goshoppingcart;
	
	@ViewInject(click="goSelectCoupon",id=R.id.s_a_o_ll_youhuiquan)
	private LinearLayout ll_coupon;
	@ViewInject(click="goSelectInvoice",id=R.id.s_a_o_ll_invoice)
	private LinearLayout llInvoice;
	@ViewInject(click="selectShouHuoRan",id=R.id.s_a_o_ll_shouhuorenxinxi)
	private LinearLayout ll_shouhuoren;
	@ViewInject(id=R.id.ll_user_address)
	private LinearLayout ll_user_address;
	@ViewInject(id=R.id.ll_no_address)
	private LinearLayout ll_no_address;
	@ViewInject(click="payandsend",id=R.id.s_a_o_ll_payandsend)
	private LinearLayout ll_payandsend;
	@ViewInject(id=R.id.s_a_o_tv_shouhuoren)
	private TextView tv_shouhuren;
	@ViewInject(id=R.id.s_a_o_tv_invoice)
	private TextView tvInvoice;
	@ViewInject(id=R.id.s_a_o_tv_phone)
	private TextView tv_shouhuren_dianhua;
	@ViewInject(id=R.id.s_a_o_tv_address)
	private TextView tv_shouhuren_dizhi;
	@ViewInject(id=R.id.s_a_o_tv_payway)
	private TextView tv_zhifu;
	@ViewInject(id=R.id.s_a_o_lvns_prolist)
	private ListViewNoScroll lvns_proList;
	@ViewInject(id=R.id.s_a_o_tv_countnum)
	private TextView tv_countnum;
	
	@ViewInject(id=R.id.s_a_o_tv_mypoint)
	private TextView s_a_o_tv_mypoint;
	@ViewInject(id=R.id.s_a_o_tv_totalpoint)
	private TextView s_a_o_tv_totalpoint;
	
	@ViewInject(id=R.id.s_a_o_tv_shangpinprice)
	private TextView tv_qian_shangpin;
	@ViewInject(id=R.id.s_a_o_tv_fanxian)
	private TextView tv_qian_fanxian;
	@ViewInject(id=R.id.s_a_o_tv_privilege_discount)
	private TextView tv_privilege_discount;
	@ViewInject(id=R.id.s_a_o_tv_yunfei)
	private TextView tv_qian_yunfei;
	@ViewInject(id=R.id.s_a_o_tv_point)
	private TextView tv_qian_point;
	@ViewInject(id=R.id.s_a_o_tv_tatalpay)
	private TextView tv_qian_yingfuzonge;
	@ViewInject(id=R.id.s_a_o_tv_totalmoney)
	private TextView tv_qian_yingfujine;
	
	@ViewInject(id=R.id.s_a_o_tv_coupon)
	private TextView tv_coupon;
	@ViewInject(click="tijiao",id=R.id.s_a_o_ib_commitorder)
	private Button ib_tijiao_dingdan;
			
	private InputMethodManager inputMethodManager;
	
	private String VendorJson;
	private JsonMap<String,Object> OrderData;
	private List<JsonMap<String,Object>>  VendorList;
	/**
	 * Position of the chosen payment method, returned by the payment screen and passed back to it
	 * as msg1 so it reopens with the same row selected.
	 */
	private int selectPosition;
	
	/**
	 * "0" marks that no delivery address exists; tijiao refuses to submit while it is "0" or
	 * empty, and flushDefInfo resets it to "0" when the server sends no address.
	 */
	private String addressId="0";
	/**
	 * Empty until a pay type is known; like addressId, tijiao treats an empty value or "0" as
	 * unset.
	 */
	private String payId="";
	DecimalFormat fmt = new DecimalFormat("0.00");

	/**
	 * "0" is sent to the server when no coupon is applied; flushDefInfo and flushJieSuanqingdan
	 * reset it to "0" whenever the coupon list is empty or a coupon is cancelled.
	 */
	private String couponId="0";
	/**
	 * payNumber, PayTypeName and ActualPayPrice are filled from the order-submit response and then
	 * read by gopaymoney, the payment paths and goResult.
	 */
	private String payNumber="";
	private String PayTypeName="";
	private String ActualPayPrice="";
	private PayReq req;
	/**
	 * Created in the field initializer so it exists before onCreate, which registers the app id;
	 * goPayByWeChat registers it again before each send.
	 */
	private final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	private String selectProJson;
	private double zongjia;
	private List<JsonMap<String,Object>> selectProduct;

	/**
	 * Coupons the server reports as usable for this cart; when it is empty the coupon row ignores
	 * taps and the coupon label shows the no-coupon text.
	 */
	private List<JsonMap<String,Object>> isCouponUse=new ArrayList<JsonMap<String,Object>>();
	private boolean isSelectInvoice = false;
	private String invoiceContent = "";

	/**
	 * Reads three extras: msg2 is the selected products as JSON, kept both as the raw string for
	 * Alipay and as a parsed list sent with every request, and msg3 is JSON whose Info map is
	 * rendered at once by flushDefInfo. getData_getDefInfo then refreshes the same fields from the
	 * server with the current address and coupon.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myshoppingaddorder);
		initActivityTitle(R.string.title_shoppingaddorder_activity, true);
		msgApi.registerApp(StringUtil.WECHAT_APP_ID);
		req=new PayReq();
		Intent intent = getIntent();
		zongjia = intent.getDoubleExtra("msg1", 0);
		selectProJson = intent.getStringExtra("msg2");
		OrderData = JsonParseHelper.getJsonMap_JsonMap(intent.getStringExtra("msg3"), "Info");
		selectProduct = JsonParseHelper.getList_JsonMap(selectProJson);
		flushDefInfo(OrderData,true);
		helper = new UsedMobileSecurePayHelper(this);
		
		ib_tijiao_dingdan.setClickable(true);
		getData_getDefInfo();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws if the receiver was never registered, so the flag set in
		// goPayByWeChat guards it.
		if (payReceiverRegistered) {
			unregisterReceiver(mpayBroadcastReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Request codes map to child screens: 1 is the address picker, 2 is payment and delivery, 3 is
	 * coupons, and 4 is the invoice. Results other than RESULT_OK are ignored, so the current
	 * selections stay.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case 1:
				// A new address can change prices, so the server is asked again under
				// what_changeInfo, which refreshes everything except the payment method.
				addressId=data.getStringExtra("msg4");
				getData_getSelectInfo();
				break;
				case 2:
                    String zhifu = data.getStringExtra("msg1");
                    payId = data.getStringExtra("msg2");
                    selectPosition=data.getIntExtra("msg3",0);
                    // Only the label is updated here; payId already holds the new id that tijiao
                    // and getData_tijiao will send.
                    flushpayandsend(zhifu);
			    	break;
				case 3:
					couponId = data.getStringExtra("msg1");
					// An empty coupon id from the coupon screen leaves the prices unchanged and
					// makes no request.
					if(!TextUtils.isEmpty(couponId)){
						goUseCoupon();
					}
					break;
				case 4:
					invoiceContent=data.getStringExtra("msg1");
					// Only a non-empty invoice text sets isSelectInvoice, which turns the next tap
					// on the invoice row into a clear action.
					if (!TextUtils.isEmpty(invoiceContent)) {
						tvInvoice.setText(invoiceContent);
						isSelectInvoice=true;
					}
					break;
			}
		}
	}
	
	// couponState toggles between "coupon applied" (1) and "coupon not applied" (0)
	private void flushJieSuanqingdan(JsonMap<String, Object> priceInfo){
		// Called after both the use-coupon and the cancel-coupon responses, so each call flips
		// couponState. From 0 it becomes 1 and the label offers cancelling; from 1 it becomes 0,
		// the label offers using a coupon, and couponId goes back to "0". The price rows are then
		// redrawn from priceInfo, as in flushDefInfo, except that available points are left
		// unchanged.
		if(isCouponUse.size()>0){
			if(couponState==0){
				tv_coupon.setText(getString(R.string.mycoupon_result_tv_cancelcoupon));
				couponState=1;
			}else if(couponState==1){
				tv_coupon.setText(getString(R.string.mycoupon_result_tv_usercoupon));
				couponState=0;
				couponId="0";
			}
		}else{
			tv_coupon.setText(getString(R.string.mycoupon_result_tv_cancelcoupon_no));
			couponId = "0";
		}
		
		tv_qian_shangpin.setText(StringUtil.StringTodouble2(priceInfo.getStringNoNull("TotalPrice", "0")));
		tv_qian_fanxian.setText(StringUtil.StringTodouble2(priceInfo.getStringNoNull("OrderEventDiscountMoney", "0")));
		tv_privilege_discount.setText(StringUtil.StringTodouble2(priceInfo.getStringNoNull("CouponDiscountMoney", "0")));
		s_a_o_tv_totalpoint.setText(priceInfo.getStringNoNull("TotalPoint", "0"));
		tv_qian_yunfei.setText(StringUtil.StringTodouble2(priceInfo.getStringNoNull("FreightPrice", "0")));
		tv_qian_point.setText(priceInfo.getStringNoNull("Point"));
		tv_qian_yingfuzonge.setText(StringUtil.StringTodouble2(priceInfo.getStringNoNull("ActualPayPrice", "0")));
		tv_qian_yingfujine.setText(StringUtil.StringTodouble2(priceInfo.getStringNoNull("ActualPayPrice", "0")));
	
	}
	
	
	/**
	 * Renders a full order-information map. priceInfo must exist, because its fields are read
	 * without a null check. An empty or missing DeliveryAddress shows the no-address panel and
	 * sets addressId to "0". When flag is true, the default pay type from GetpayType replaces the
	 * label and payId; with false, the user's choice survives an address change. The vendor list,
	 * item count and adapter are rebuilt, and the coupon label is reset from
	 * ShoppingCartCouponInfoList.
	 */
	private void flushDefInfo(JsonMap<String, Object> data,boolean flag) {
		JsonMap<String, Object> priceInfo = data.getJsonMap("ShoppingCartHeaderInfo");
		tv_qian_shangpin.setText(StringUtil.StringTodouble2(priceInfo.getStringNoNull("TotalPrice", "0")));
		tv_qian_fanxian.setText(StringUtil.StringTodouble2(priceInfo.getStringNoNull("OrderEventDiscountMoney", "0")));
		tv_privilege_discount.setText(StringUtil.StringTodouble2(priceInfo.getStringNoNull("CouponDiscountMoney", "0")));
		s_a_o_tv_totalpoint.setText(priceInfo.getStringNoNull("TotalPoint", "0"));
		tv_qian_yunfei.setText(StringUtil.StringTodouble2(priceInfo.getStringNoNull("FreightPrice", "0")));
		tv_qian_point.setText(priceInfo.getStringNoNull("Point"));
		tv_qian_yingfuzonge.setText(StringUtil.StringTodouble2(priceInfo.getStringNoNull("ActualPayPrice", "0")));
		tv_qian_yingfujine.setText(StringUtil.StringTodouble2(priceInfo.getStringNoNull("ActualPayPrice", "0")));
		s_a_o_tv_mypoint.setText(priceInfo.getStringNoNull("AvailablePoint"));
		
		
		JsonMap<String, Object>  shouhuorenInfo = data.getJsonMap("DeliveryAddress");
		if(shouhuorenInfo==null||shouhuorenInfo.size()==0){
			ll_no_address.setVisibility(View.VISIBLE);
			ll_user_address.setVisibility(View.GONE);
			addressId="0";
		}else{
			ll_no_address.setVisibility(View.GONE);
			ll_user_address.setVisibility(View.VISIBLE);
			flushShouHuoRen(shouhuorenInfo.getStringNoNull("consignee"),
					shouhuorenInfo.getStringNoNull("phone"),
					shouhuorenInfo.getStringNoNull("consigneeAddress"));
			addressId = shouhuorenInfo.getStringNoNull("id");
		}
		
		
		// flag is false for the what_changeInfo response, so a payment method picked through
		// request code 2 is not overwritten when the address changes.
		if(flag){
			JsonMap<String, Object> zhifuInfo = data.getJsonMap("GetpayType");
			flushpayandsend(zhifuInfo.getStringNoNull("Name"));
			payId = zhifuInfo.getStringNoNull("Id");
		}
		
		// An empty vendor list leaves the count, remarks and adapter from the previous render
		// unchanged.
		VendorList = data.getList_JsonMap("VendorShoppingCartItemsList");
		if(VendorList.size()>0){
			tv_countnum.setText(""+getTotleAmount());
			// Must run before setAdapter_porList, because getData_tijiao later reads each vendor's
			// Remarkdata map.
			setRemarkDate();
			setAdapter_porList();
		}

		// This list decides whether goSelectCoupon reacts to taps.
		isCouponUse = data.getList_JsonMap("ShoppingCartCouponInfoList");
		if(isCouponUse.size()>0){
			tv_coupon.setText(getString(R.string.mycoupon_result_tv_usercoupon));
		}else{
			tv_coupon.setText(getString(R.string.mycoupon_result_tv_cancelcoupon_no));
			couponId = "0";
		}
	}
	
	
	/**
	 * Gives every vendor map a fresh Remarkdata map holding an empty Remark. Because flushDefInfo
	 * calls it on each refresh, remarks from an earlier render are replaced.
	 */
	public void setRemarkDate(){
		JsonMap<String, Object> Remarkdata;
		for(JsonMap<String, Object> map:VendorList){
			Remarkdata = new JsonMap<String, Object>();
			Remarkdata.put("Remark", "");
			map.put("Remarkdata", Remarkdata);
		}
	}
	
	
	
	/**
	 * Sums Amount over every item of every vendor's ShoppingCartList, counting a missing Amount as
	 * 0. For example, vendor A with items of 2 and 1 and vendor B with one item of 3 gives 6.
	 */
	public int getTotleAmount(){
		int amount = 0;
		List<JsonMap<String, Object>> productList;
		for (JsonMap<String, Object> map : VendorList) {
			productList = map.getList_JsonMap("ShoppingCartList");
			for (JsonMap<String, Object> map1 : productList) {
				amount += map1.getInt("Amount", 0);
			}
		}
		return amount;
	}
	
	private void flushShouHuoRen(String shr, String dh, String dz) {
		tv_shouhuren.setText(shr);
		tv_shouhuren_dianhua.setText(dh);
		tv_shouhuren_dizhi.setText(dz);
	}
	
	private void flushpayandsend(String info){
		tv_zhifu.setText(info);
	}
	
	private void goCommited(String oId) {
		
	}

	
	private void setAdapter_porList() {
		BaseAdapter adapter = new MyShoppingAddorderParentAdapter2(this,VendorList);
		lvns_proList.setAdapter(adapter);
	}
	
	
	
	
	
			/**
			 * Passes the current addressId so the picker can mark it, plus "Order" as msg3; the
			 * chosen id comes back as msg4 under request code 1.
			 */
			public void selectShouHuoRan(View v){
				Intent intent=new Intent(this,ShoppingUserRecipientActivity.class);
				intent.putExtra("msg2", addressId);
				intent.putExtra("msg3", "Order");
				startActivityForResult(intent, 1);
			}
			
			
			/**
			 * Only the previous selection position is passed; name, id and position come back
			 * under request code 2.
			 */
			public void payandsend(View v){
				Intent intent=new Intent(this,ShoppingZhifuPeisongWayActivity1.class);
				intent.putExtra("msg1", selectPosition);
				startActivityForResult(intent, 2);
			}
			
			public void goShoppingCart(View v){
				finish();
			}
			
			
			private UsedMobileSecurePayHelper helper;

	/**
	 * Blocks submission with a toast when either the address or the pay type is empty or "0", so
	 * the server never receives an order without both.
	 */
	public void tijiao(View v) {
		if (TextUtils.isEmpty(addressId) || TextUtils.isEmpty(payId)
				|| "0".equals(addressId) || "0".equals(payId)) {
			toast.showToast(R.string.shopping_add_order_addressorpayisnull);
		}else{
			getData_tijiao();
		}
	}
	
	
	/**
	 * Disables the submit button to stop repeat submits. callBackResult re-enables it on a
	 * non-zero code, a network failure or the submit response. One {Remark, VendorId} entry is
	 * built per vendor, with an empty remark when Remarkdata is missing or empty. Each vendor map
	 * must contain Vendor, because its Id is read without a null check. The whole map is posted
	 * under the "data" key and tagged what_commitOrder.
	 */
	private void getData_tijiao() {
		loadingToast.show();
		ib_tijiao_dingdan.setClickable(false);
		Map<String, Object> data = new HashMap<String, Object>();
		JsonMap<String, Object> ShoppingCartList_i;
		List<JsonMap<String, Object>> RemarkList = new ArrayList<JsonMap<String, Object>>();
		for (JsonMap<String, Object> jsonMap : VendorList) {
			JsonMap<String, Object> Vendordata = jsonMap
					.getJsonMap("Vendor");
			ShoppingCartList_i = new JsonMap<String, Object>();
			JsonMap<String, Object> Remarkdata = jsonMap
					.getJsonMap("Remarkdata");
			JsonMap<String, Object> vendorRemark = new JsonMap<String, Object>();
			if (Remarkdata != null&&Remarkdata.size()>0) {
				vendorRemark.put("Remark",
						Remarkdata.getStringNoNull("Remark"));
			} else {
				vendorRemark.put("Remark", "");
			}

			vendorRemark.put("VendorId", Vendordata.getStringNoNull("Id"));
			RemarkList.add(vendorRemark);
		}
		data.put("userName", LoginUtil.getUserName(this));
		data.put("shoppingCartList", selectProduct);
		data.put("couponItemId", couponId);
		data.put("addressId", addressId);
		data.put("payTypeId", payId);

		// An empty invoiceContent is sent when no invoice was chosen or it was cleared.
		data.put("invoiceTitle", invoiceContent);
		data.put("ShoppingCartVendorList", RemarkList);

		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/ShoppingCartWebService.asmx/AddOrderDetail", "data",
				data, what_commitOrder);
	}

	
	/**
	 * Sends the same fields as getData_getSelectInfo; only the what_getdefinfo tag differs, and
	 * that tag makes the response also reset the payment method to the server default.
	 */
	private void getData_getDefInfo() {
		loadingToast.show();
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("userAccount", LoginUtil.getUserName(this));
		data.put("ShoppingCartList", selectProduct);
		data.put("couponItemId", couponId);
		data.put("addressId", addressId);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/ShoppingCartWebService.asmx/AddOrderInformation", "data", data,
				what_getdefinfo);
	}
	

	/**
	 * Used after an address change; its what_changeInfo response calls flushDefInfo with flag
	 * false.
	 */
	private void getData_getSelectInfo(){
		loadingToast.show();
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("userAccount", LoginUtil.getUserName(this));
		data.put("ShoppingCartList", selectProduct);
		data.put("couponItemId", couponId);
		data.put("addressId", addressId);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/ShoppingCartWebService.asmx/AddOrderInformation", "data", data,
				what_changeInfo);
	}
	
	
	/**
	 * Posts to CheckUseCoupon under the "addorder" key rather than "data". Its what_useCoupon
	 * response carries a list whose first element is the new price map for flushJieSuanqingdan.
	 */
	private void goUseCoupon(){
		loadingToast.show();
		Map<String, Object> data = new HashMap<String,Object>();
		data.put("userAccount", LoginUtil.getUserName(this));
		data.put("ShoppingCartList", selectProduct);
		data.put("addressId", addressId);
		data.put("couponItemId", couponId);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/ShoppingCartWebService.asmx/CheckUseCoupon", "addorder",data, what_useCoupon);
	}
	
	/**
	 * 0 means no coupon applied and 1 means one is applied; goSelectCoupon reads it to choose
	 * between opening the coupon screen and cancelling.
	 */
	private int couponState = 0;
	@SuppressWarnings("unused")
	private void goCancelCoupon(){
		loadingToast.show();
		Map<String, Object> data = new HashMap<String,Object>();
		data.put("userAccount", LoginUtil.getUserName(this));
		data.put("ShoppingCartList", selectProduct);
		data.put("couponItemId", couponId);
		data.put("addressId", addressId);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/ShoppingCartWebService.asmx/AddOrderInformation", "data", data, what_cancelcoupon);
	}
	/**
	 * Tags that tell responses apart in callBackResult; each value is distinct, so adding a
	 * request needs a new unused number.
	 */
	private final int what_getdefinfo = 1;
	private final int what_cancelcoupon = 2;
	private final int what_useCoupon = 3;
	public static final int what_getWechatInfo = 4;
	public static final int what_getWechatConfigInfo = 5;
	public static final int what_commitOrder = 6;
	public static final int what_cashPay = 7;
	public static final int what_changeInfo = 8;
	// Dispatches server responses by the request code passed as tag
	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {
		// flag 1 means a server reply and -1 a network failure; other values only dismiss the
		// loader. Any code other than "0" ends handling early. For cash payment it opens the
		// failure result; for every other request it re-enables submit and shows the server
		// message. With code "0", the tag picks the branch.
		@Override
		public void resultReturn(int flag, Object tag, SingletEntity singletEntity) {
			loadingToast.dismiss();
			if (flag == 1) {
				Integer what = (Integer) tag;
				String code = singletEntity.getCode();
				String msg = singletEntity.getMsg();
				if (!"0".equals(code)) {
					if(what_cashPay != what){
						ib_tijiao_dingdan.setClickable(true);
						toast.showToast(msg);
						return;
					}else{
						toast.showToast(msg);
						goResult(false);
						return;
					}
				}
				// The "ok" message check means a successful code with any other message leaves the
				// screen unchanged.
				if (what == what_getdefinfo) {
					if (code.equals("0")) {
						if ("ok".equals(msg)) {
							flushDefInfo((JsonParseHelper.getJsonMap(singletEntity.getInfo())),true);
						}
					}else{
						toast.showToast(msg);
					}
				} else if (what == what_changeInfo) {
					if (code.equals("0")) {
						if ("ok".equals(msg)) {
							flushDefInfo((JsonParseHelper.getJsonMap(singletEntity.getInfo())),false);
						}
					}else{
						toast.showToast(msg);
					}
				} else if (what == what_getWechatInfo) {
					// Only the first entry's WeiXinPrePayOrderNum is used; an empty or missing
					// prepay id leaves the order unpaid and no WeChat request is sent.
					List<JsonMap<String, Object>> list = JsonParseHelper.getList_JsonMap(singletEntity.getInfo());
					if(list != null && list.size() > 0){
						prepayId = list.get(0).getStringNoNull("WeiXinPrePayOrderNum");
						if(!TextUtils.isEmpty(prepayId)){
							req = WeixiPay.genPayReq(req, prepayId);
							goPayByWeChat(prepayId);
						}
					}
				} else if (what == what_getWechatConfigInfo) {
					List<JsonMap<String, Object>> list = JsonParseHelper.getList_JsonMap(singletEntity.getInfo());
					// The configuration goes into static Keys fields, so it outlives this activity
					// within the process. gopaymoney then skips this fetch while WeiXinPartnerId
					// is non-empty. Empty partner id or key ends in the failure result.
					if (list.size() > 0) {
						JsonMap<String, Object> config = list.get(0);
						Keys.WeiXinPaySignKey = config.getStringNoNull("WeiXinPaySignKey");
						Keys.WeiXinPartnerId = config.getStringNoNull("WeiXinPartnerId");
						Keys.WeiXinPartnerKey = config.getStringNoNull("WeiXinPartnerKey");
						Keys.WeiXinNotifyUrl = config.getStringNoNull("WeiXinNotifyUrl");
						if (!"".equals(Keys.WeiXinPartnerId) && !"".equals(Keys.WeiXinPartnerKey)) {
							getPayWechatPreNumber();
						}else{
							toast.showToast("微信配置获取失败");
							goResult(false);
						}
					}
				} else if(what_cancelcoupon == what){
					flushJieSuanqingdan(JsonParseHelper.getJsonMap(singletEntity.getInfo()).getJsonMap("ShoppingCartHeaderInfo"));
				} else if(what_useCoupon == what){
					List<JsonMap<String, Object>> info = JsonParseHelper.getList_JsonMap(singletEntity.getInfo());
					if(info.size() > 0){
						flushJieSuanqingdan(info.get(0));
					}
				} else if(what_commitOrder == what){
					// The button is usable again here because this response either leads to
					// payment or leaves the screen through goResult.
					ib_tijiao_dingdan.setClickable(true);
					JsonMap<String, Object> map = JsonParseHelper.getJsonMap(singletEntity.getInfo());
					if (map != null) {
						payNumber = map.getStringNoNull("OrderNum");
						PayTypeName = map.getStringNoNull("PayTypeName");
						ActualPayPrice = map.getStringNoNull("ActualPayPrice");
						// PayStatus true means payment is still needed, so the payment flow
						// starts; false goes straight to the success result with the returned
						// order number.
						boolean isToPay = map.getBoolean("PayStatus");
						if(isToPay){
							gopaymoney();
						}else{
							goResult(true);
						}
					}
				}else if(what_cashPay == what){
					// The message is compared with two exact server texts: the first opens the
					// top-up screen, the second shows the success result, and any other text only
					// shows the toast.
					toast.showToast(msg);
					if(msg.equals("您的现金账户余额不足，请先充值后再进行支付！")){
						goTopUp();
					}else if(msg.equals("支付成功")){
						goResult(true);
					}
					
				}
				
			}else if(flag == -1){
				// A network failure re-enables submit, so the user can retry; the loader was
				// already dismissed at the top.
				ib_tijiao_dingdan.setClickable(true);
				toast.showToast(getString(R.string.neterror));
			}
		}
	};
	private String prepayId;
	private boolean payReceiverRegistered;
	
	/**
	 * Sends the order number, the success flag and the displayed payable amount, then closes this
	 * screen. substring(1) drops the first character of that text, so the label must hold at least
	 * one character.
	 */
	private void goResult(boolean isSuccess) {
		Intent intent = new Intent(this, ShoppingPayResultActivity.class);
		intent.putExtra("msg1", payNumber);
		intent.putExtra("msg2", isSuccess);
		intent.putExtra("msg3", tv_qian_yingfujine.getText().toString().substring(1));
		startActivity(intent);
		finish();
	}
	
	
	
	
	/**
	 * Chooses the payment path by comparing the server's PayTypeName with three string resources,
	 * so those resources must match the server's names exactly. Alipay needs ActualPayPrice to
	 * parse as a double. For WeChat, the configuration is fetched first only while
	 * Keys.WeiXinPartnerId is empty. An unknown name switches the main tab to the first one and
	 * shows the failure result.
	 */
	public void gopaymoney() {
		if(PayTypeName.equals(getString(R.string.s_c_o_bt_pay_xianjinzhanghu))){
			getData_pay();
		}else if(PayTypeName.equals(getString(R.string.s_c_o_bt_pay_zhifubao))){
			
			usedMobileSecurePay(payNumber, JsonParseHelper.getList_JsonMap(selectProJson), Double.parseDouble(ActualPayPrice));
		}else if (PayTypeName.equals(getString(R.string.s_c_o_bt_pay_weixin))) {
			if (TextUtils.isEmpty(Keys.WeiXinPartnerId)) {
				initPayByWeChat();
			}else{
				getPayWechatPreNumber();
			}
			ib_tijiao_dingdan.setClickable(true);
		} else {
			ib_tijiao_dingdan.setClickable(true);
			toast.showToast("暂不支持该支付方式");
			getMyApplication().getMain().getTabHost().setCurrentTab(0);
			goResult(false);
		}
	}
	

	/**
	 * The response arrives as what_getWechatConfigInfo and, once the keys are stored, continues
	 * with getPayWechatPreNumber.
	 */
	private void initPayByWeChat() {
		loadingToast.show();
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPost("/ShoppingCartWebService.asmx/GetWebWeiXinConfig", what_getWechatConfigInfo);
	}

	/**
	 * Requests a prepay number for payNumber together with the device's host IP; the
	 * what_getWechatInfo response hands it to goPayByWeChat.
	 */
	private void getPayWechatPreNumber() {
		loadingToast.show();
		Map<String, Object> data=new HashMap<String, Object>();
		data.put("OrderNum", payNumber);
			data.put("CreateIp", NetWorkHelper.GetHostIp());
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap(GetDataConfing.Action_GetWeiXinPrePayNum, "data", data, what_getWechatInfo);
	
	}
	
	/**
	 * Registers the payment-result receiver at most once per activity, and the flag is what lets
	 * onDestroy unregister it. The PayReq is then built from the prepay id and sent through the
	 * WeChat API.
	 */
	private void goPayByWeChat(String prepayId) {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("payresult");
		myIntentFilter.addAction("launcher");
		if (!payReceiverRegistered) {
			registerReceiver(mpayBroadcastReceiver, myIntentFilter);
			payReceiverRegistered = true;
		}
		
		req = WeixiPay.genPayReq(req, prepayId);
		msgApi.registerApp(StringUtil.WECHAT_APP_ID);
		msgApi.sendReq(req);
	}
	
	
    /**
     * Any payresult broadcast switches the main tab to the first one and shows the result. A
     * result of 0, including a broadcast without the extra because 0 is the default, counts as
     * success; any other value counts as failure. The launcher action is received but does
     * nothing.
     */
    protected BroadcastReceiver mpayBroadcastReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("payresult".equalsIgnoreCase(action)) {
                int result = intent.getIntExtra("result", 0);
                if(result == 0){
                	getMyApplication().getMain().getTabHost().setCurrentTab(0);
                	goResult(true);
        			finish();
                }else{
                	getMyApplication().getMain().getTabHost().setCurrentTab(0);
                	goResult(false);
        			finish();
                }
            } else if ("launcher".equalsIgnoreCase(action)) {
                
            }
        }
    };
	
	/**
	 * Returns true only when some installed activity can handle an alipays URI, as resolved by the
	 * package manager.
	 */
	public static boolean checkAliPayInstalled(Context context) {
		Uri uri = Uri.parse("alipays://platformapi/startApp");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		ComponentName componentName = intent.resolveActivity(context.getPackageManager());
		return componentName != null;
	}
	
	/**
	 * Joins the product names with commas and drops the trailing one, so "A" and "B" become "A,B,"
	 * and then "A,B". The list must hold at least one product, or substring gets a negative end.
	 * When Keys.PRIVATE is empty, the order goes to getPayData instead of helper.play, and both
	 * report back to payCallBack.
	 */
	private void usedMobileSecurePay(String orderNum, List<JsonMap<String, Object>> prodectData, double money) {
		String proListStr = "";
		for (JsonMap<String, Object> jsonMap : prodectData) {
			proListStr += jsonMap.getStringNoNull("ProductSaleName") + ",";
		}
		proListStr = proListStr.substring(0, proListStr.length() - 1);
		
		if(TextUtils.isEmpty(Keys.PRIVATE)) {
			getPayData(orderNum, proListStr, money, payCallBack);
		}else{
			helper.play(orderNum, proListStr, money, payCallBack);
		}
				
	}
	
	/**
	 * Both outcomes switch the main tab to the first one and open the result screen; only the
	 * success flag differs.
	 */
	UsedMobileSecurePayHelper.IPayCallBack payCallBack = new UsedMobileSecurePayHelper.IPayCallBack() {
		@Override
		public void payed(boolean isOK, String result) {
			if (isOK) {
            	getMyApplication().getMain().getTabHost().setCurrentTab(0);
            	goResult(true);
    			finish();
			} else {
				getMyApplication().getMain().getTabHost().setCurrentTab(0);
            	goResult(false);
    			finish();
			}
		}
	};
	
	

	/**
	 * Asks the server to pay payNumber from the user's cash account. The map is posted under the
	 * "orderCreateTime" key, and the what_cashPay response is handled in callBackResult.
	 */
	private void getData_pay() {
		loadingToast.show();
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("userName",LoginUtil.getUserName(this));
		data.put("ordernum", payNumber);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/ShoppingCartWebService.asmx/Getpaymoney", "orderCreateTime", data,
				what_cashPay);
	}
	
	
	private void goOrderDetail() {
		Intent intent = new Intent(this,OrderDetailActivity.class);
		intent.putExtra("msg1", payNumber);
		startActivity(intent);
	}
	
	/**
	 * The order number goes along so the top-up screen can refer to the unpaid order.
	 */
	private void goTopUp() {
		Intent intent = new Intent(this,UserCashTopupActivity.class);
		intent.putExtra("msg1", payNumber);
		startActivity(intent);
	}
	
	/**
	 * The invoice row works as a toggle: with no invoice it opens the invoice screen under request
	 * code 4; with one chosen, a tap clears the text and the flag, so the next submit sends an
	 * empty invoiceTitle.
	 */
	public void goSelectInvoice(View view) {
		if (!isSelectInvoice) {
			Intent intent = new Intent(this, OpenInvoiceActivity.class);
			startActivityForResult(intent, 4);
		}else{
			isSelectInvoice=false;
			invoiceContent="";
			tvInvoice.setText(invoiceContent);
		}
	}
	
	/**
	 * Does nothing when no usable coupons exist. With couponState 0 it opens the coupon list,
	 * passing the address and the selected products as JSON; with 1 it cancels the applied coupon
	 * through the server.
	 */
	@SuppressWarnings("unchecked")
	public void goSelectCoupon(View view) {
		if(isCouponUse.size() > 0){
			if(couponState == 0){
				JsonMapOrListJsonMap2JsonUtil<String, Object> util=new JsonMapOrListJsonMap2JsonUtil<String, Object>();
				Intent intent = new Intent(this, MyCouponActivity.class);
				intent.putExtra("msg1", addressId);
				intent.putExtra("msg2", util.listJsonMap2Json(selectProduct));
				startActivityForResult(intent, 3);
			} else if(couponState == 1){
				goCancelCoupon();
			}
		}
	}
}
