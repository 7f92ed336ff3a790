/*
 * Lets the logged-in user top up a cash account. The amount field is tidied as it changes, and a
 * payment method is picked from a popup list loaded in onCreate. Confirming posts a recharge
 * order. Every network reply comes back through the one shared callback, which branches on the
 * request tag. A created order leads to gotopay, which hands off to the Alipay helper or, for
 * WeChat Pay, fetches the WeChat config into Keys when the partner id is empty, then a prepay
 * number, then sends a PayReq. The WeChat outcome arrives later as a broadcast, whose receiver is
 * registered once and removed in onDestroy.
 */
package com.software.taobei.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.util.network.NetWorkHelper;

import com.alipay.android.msp.demo.Keys;
import com.alipay.android.msp.demo.UsedMobileSecurePayHelper;
import com.alipay.android.msp.demo.UsedMobileSecurePayHelper.IPayCallBack;
import com.software.taobei.AymActivity;
import com.software.taobei.R;
import com.software.taobei.adapter.PaywayAdapter;
import com.software.taobei.util.StringUtil;
import com.software.taobei.util.getdata.GetDataConfing;
import com.software.taobei.util.getdata.LoginUtil;
import com.software.taobei.wxpay.WeixiPay;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.GetDataUtil.ICallBackResult;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * TODO<现金充值>
 */
public class UserCashTopupActivity extends AymActivity implements
		TextWatcher {

	@ViewInject(id = R.id.u_i_u_et_upmoney)
	private EditText s_money;
	/**
	 * The click attribute names the method the injector binds as the click handler, so
	 * SelectPayway must keep this exact name and its View parameter; the same holds for topupmoney
	 * below.
	 */
	@ViewInject(id = R.id.s_z_p_w_sp_upway, click = "SelectPayway")
	private TextView s_z_p_w_sp_upway;
	private String str_zhifu;
	@ViewInject(id = R.id.u_p_u_bt_config, click = "topupmoney")
	private Button bt_config;
	/**
	 * Filled from the recharge-order reply and read by gotopay and getPayWechatPreNumber; both
	 * stay null until an order request succeeds.
	 */
	String ordernumber = null;
	String paymoney = null;
	DecimalFormat fmt = new DecimalFormat("0.00");
	/**
	 * Request tags handed to GetDataUtil and echoed back as the tag in callBackResult, where they
	 * choose the branch; what_gopay, what_fangshi, what_getWechatInfo and what_getWechatConfigInfo
	 * must stay distinct.
	 */
	private final int what_gopay = 1;
	private final int what_fangshi = 2;
	/**
	 * Name of the chosen method, set only when the popup is closed with a row selected; topupmoney
	 * refuses to post while it is empty, and gotopay compares it with the two method labels.
	 */
	private String payway;
	private PopupWindow ppwSelectPayWay;
	private PaywayAdapter paywayAdapter;
	/**
	 * Stays null until the payment-method request returns a non-empty list.
	 */
	private List<JsonMap<String, Object>> paywayData;
	
	public static final int what_getWechatInfo = 3;
	private final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	private String paywayId;
	private String prepayId;
	private PayReq req;
	/**
	 * Guards registerReceiver so repeated WeChat payments register the receiver once, and lets
	 * onDestroy unregister only what was registered.
	 */
	private boolean isPayReceiverRegistered = false;
	public static final int what_getWechatConfigInfo = 4;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_cash_top_up);
		initActivityTitle(R.string.cash_account_top_up, true);
		// Created before any order exists so gotopay can use it as soon as the order reply
		// arrives.
		helper = new UsedMobileSecurePayHelper(this);
		// Starts loading the payment methods at once so paywayData is normally filled before the
		// user opens the popup.
		getData_upway();
		s_money.addTextChangedListener(this);
		

		 // 将该app注册到微信
        msgApi.registerApp(StringUtil.WECHAT_APP_ID);
        // A single PayReq that WeixiPay.genPayReq fills with each prepay number before it is sent.
        req = new PayReq();
	}

	/**
	 * TODO<选择支付方式>
	 * 
	 */
	public void SelectPayway(View v) {
		// A new popup and list are inflated on every click, but the adapter below is kept, so the
		// earlier selection shows again when the popup is reopened.
		View myView = this.getLayoutInflater().inflate(
				R.layout.ppw_item_usercashtopup_payway, null);
		ppwSelectPayWay = new PopupWindow(myView,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		ppwSelectPayWay.setAnimationStyle(R.style.popwindow_anim_style);
		// A background drawable together with outside-touchable lets a touch outside the popup
		// dismiss it, which in turn runs the dismiss listener that restores the window alpha.
		ppwSelectPayWay.setBackgroundDrawable(new BitmapDrawable());
		ppwSelectPayWay.setFocusable(true);
		ppwSelectPayWay.setOutsideTouchable(true);
		// 当pop弹出的时候,屏幕一暗,当关闭的时候，屏幕又恢复正常的明度
		ppwSelectPayWay.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				setWindowAlpa(false);
			}
		});
		ListView listview = (ListView) myView.findViewById(R.id.ppw_item_listview);
		
		
		// The adapter is built once, from whatever paywayData holds at the first opening, and is
		// reused afterwards.
		if (paywayAdapter == null) {
			paywayAdapter = new PaywayAdapter(this, paywayData,
					R.layout.ppw_payway_item, new String[] {}, new int[] {}, 0);
		}
		listview.setAdapter(paywayAdapter);
		
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				paywayAdapter.selectItem(position);
			}
		});
		
		TextView tv_close = (TextView) myView.findViewById(R.id.confirmorder_ppw_item_close);
		tv_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A select id of -1 means no row is chosen; the label is then cleared, and payway
				// is left as it was.
				if (paywayAdapter.getSelectId()!=-1) {
					s_z_p_w_sp_upway.setText(paywayData.get(paywayAdapter.getSelectId()).getStringNoNull("Name"));
					payway = paywayData.get(paywayAdapter.getSelectId()).getStringNoNull("Name");
				}else{
					paywayId = "0";
					s_z_p_w_sp_upway.setText("");
				}
				ppwSelectPayWay.dismiss();
			}
		});
		
		// Anchored to the confirm button's window and pinned to the bottom, full width.
		ppwSelectPayWay.showAtLocation(bt_config, Gravity.BOTTOM, 0, 0);
		
		/* 背景变暗 */
		setWindowAlpa(true);
	}
	/**
	 * TODO<充值>
	 * 
	 */
	public void topupmoney(View v) {

		String money = s_money.getText().toString().trim();
		if (money.equals("")) {
			Toast.makeText(this, R.string.cash_top_up_nomoney,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Amounts of 10,000,000 or more are refused; for example, 9999999.99 passes and 10000000
		// is rejected.
		if ((Double.valueOf(money)) >= 10000000) {
			toast.showToast("充值金额不能大于一千万");
			return;
		}
		if (!TextUtils.isEmpty(payway)) {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userName", LoginUtil.getUserName(this));
		params.put("rechargeMoney", money);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		// Sends userName and rechargeMoney under the "userInfo" key; the reply is tagged
		// what_gopay and leads on to gotopay.
		getDataUtil.doPostMap("/UserWebService.asmx/AddUserCashAccountRechargeOrder",
				"userInfo", params, what_gopay);
		}else {
			toast.showToast("请选择充值方式");
		}
	}
	public ICallBackResult callBackResult = new ICallBackResult() {

		@SuppressWarnings("unchecked")
		@Override
		public void resultReturn(int state, Object tag, SingletEntity result) {

			// The loading toast is closed on every reply, whatever the state.
			loadingToast.dismiss();
			// State 1 is a completed request and -1 a network failure; any other state does
			// nothing beyond closing the toast.
			if (state == 1) {

				Integer what = (Integer) tag;
				String code = result.getCode();// 错误码
				String msg = result.getMsg();// 描述数据

				// Code "0" marks success; any other code shows the returned message and stops the
				// flow.
				if ("0".equals(code)) {
					if (what == what_gopay) {

						List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper
								.getList_JsonMap(result.getInfo());
						// Only the first row is used, and an empty list ends the flow without a
						// message.
						if (list_jsonMap.size() > 0) {

							JsonMap<String, Object> data = list_jsonMap.get(0);
							ordernumber = data
									.getStringNoNull("RechargeOrderNumber");
							paymoney = data.getStringNoNull("RechargeAmount");
							gotopay();
						}
					} else if (what == what_fangshi) {
						List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper
								.getList_JsonMap(result.getInfo());
						if (list_jsonMap.size() > 0) {
							// An empty reply keeps the previous paywayData.
							paywayData = list_jsonMap;
						}
					}else if (what == what_getWechatInfo) {
						List<JsonMap<String, Object>> datas = JsonParseHelper.getList_JsonMap(result.getInfo());
						if(datas!=null&datas.size()>0){
							// A non-empty prepay number fills req and launches WeChat; an empty
							// one ends the flow silently.
							prepayId = datas.get(0).getStringNoNull("WeiXinPrePayOrderNum");
							if (!TextUtils.isEmpty(prepayId)) {
								req  = WeixiPay.genPayReq(req,prepayId);
								goPayByWeChat(prepayId);
							}
						}
					}else if (what == what_getWechatConfigInfo) {
						List<JsonMap<String, Object>> datas = JsonParseHelper.getList_JsonMap(result.getInfo());
						if (datas.size()>0) {
							JsonMap<String, Object> jsonMap = datas.get(0);
							// Stored in the static Keys fields, so later top-ups in the same
							// process skip the config request, because gotopay checks
							// WeiXinPartnerId first.
							Keys.WeiXinPaySignKey = jsonMap.getStringNoNull("WeiXinPaySignKey");
							Keys.WeiXinPartnerId = jsonMap.getStringNoNull("WeiXinPartnerId");
							Keys.WeiXinPartnerKey = jsonMap.getStringNoNull("WeiXinPartnerKey");
							Keys.WeiXinNotifyUrl = jsonMap.getStringNoNull("WeiXinNotifyUrl");
							// An empty partner id or partner key stops here with a toast;
							// otherwise the flow continues to the prepay request.
							if ("".equals(Keys.WeiXinPartnerId)||"".equals( Keys.WeiXinPartnerKey)) {
								toast.showToast("微信配置获取失败");
							}else {
								getPayWechatPreNumber();
							}
						}
					}
				} else {

					toast.showToast(msg);
				}
			} else if (state == -1) {

				toast.showToast(getString(R.string.neterror));
			}
		}
	};

	private void getData_upway() {
		loadingToast.show();
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		// Posts with no parameters; the reply is tagged what_fangshi and fills paywayData.
		getDataUtil.doPost("/UserWebService.asmx/PayTypeCurrentaccount",
				what_fangshi);
	}

	private void setAdapter_upway(List<JsonMap<String, Object>> data) {


	}

	
	/**
	 * 支付宝支付
	 */
	private UsedMobileSecurePayHelper helper;
	/**
	 * On success, sets result code 1 for the caller and closes the screen; on failure, the user
	 * stays on the form.
	 */
	IPayCallBack payCallBack = new IPayCallBack(){
	@Override
	public void payed(boolean success, String orderInfo) {
			if(success){
				setResult(1);
				finish();
			}
	}
	};
	/**
	 * Reached only after topupmoney has checked that payway is set; a method name matching neither
	 * label does nothing.
	 */
	private void gotopay() {

		if (payway.equals("支付宝")) {
			// getPayData is used when Keys.PRIVATE is empty, and helper.play otherwise; both
			// receive the same order number, the same amount and payCallBack.
			if(TextUtils.isEmpty(Keys.PRIVATE)){
				getPayData(ordernumber, "充值", Double.valueOf(paymoney), payCallBack);
			}else{
			helper.play(ordernumber, "充值",Double.valueOf(paymoney), payCallBack);}
		}else if (payway.equals("微信支付")) {
			// Without a partner id, the config is fetched first, and its reply handler then calls
			// getPayWechatPreNumber.
			if (TextUtils.isEmpty(Keys.WeiXinPartnerId)) {
				initPayByWeChat();
			}else {
				getPayWechatPreNumber();
			}
		}
	}
	
	private void initPayByWeChat() {
		loadingToast.show();
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPost("/ShoppingCartWebService.asmx/GetWebWeiXinConfig", what_getWechatConfigInfo);
	}
	
	private void getPayWechatPreNumber() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		// Pairs the recharge order number with the device IP from NetWorkHelper.GetHostIp; the
		// reply is tagged what_getWechatInfo.
		params.put("OrderNum", ordernumber);
		params.put("CreateIp", NetWorkHelper.GetHostIp());
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap(GetDataConfing.Action_GetWeiXinPrePayNum,"data", params, what_getWechatInfo);
	}
	
	private void goPayByWeChat(String prepayId) {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("payresult");
		myIntentFilter.addAction("launcher");
		// 注册广播（只注册一次，界面销毁时取消）
		if (!isPayReceiverRegistered) {
			// Registered before the request is sent so that the "payresult" broadcast from the
			// WeChat flow is caught.
			registerReceiver(mpayBroadcastReceiver, myIntentFilter);
			isPayReceiverRegistered = true;
		}
		req = WeixiPay.genPayReq(req,prepayId);
		msgApi.registerApp(StringUtil.WECHAT_APP_ID);
		msgApi.sendReq(req);
	}
	
	 protected BroadcastReceiver mpayBroadcastReceiver  = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            String action = intent.getAction();
	            // A "payresult" with result 0 closes the screen and reports success, and any other
	            // value reports failure; a missing extra reads as 0, and "launcher" is received
	            // but ignored.
	            if ("payresult".equalsIgnoreCase(action)){
	                int result = intent.getIntExtra("result", 0);
	                if(result == 0){
	                	finish();
						toast.showToast("充值成功");
	                }else
	                	toast.showToast("充值失败");
	            }else if("launcher".equalsIgnoreCase(action)){
	            }
	        }
	    };

	@Override
	protected void onDestroy() {
		// Unregistering a receiver that was never registered throws IllegalArgumentException,
		// hence the flag check.
		if (isPayReceiverRegistered) {
			unregisterReceiver(mpayBroadcastReceiver);
		}
		super.onDestroy();
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 22) {
				UserCashTopupActivity.this.finish();
			}
		}
	};
	

	/**
	 * 判断是否安装了支付宝
	 */
	public static boolean checkAliPayInstalled(Context context) {

		// Asks the package manager whether any activity handles the alipays scheme; a non-null
		// component means one is installed.
		Uri uri = Uri.parse("alipays://platformapi/startApp");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		ComponentName componentName = intent.resolveActivity(context
				.getPackageManager());
		return componentName != null;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Cuts input to two decimals: "12.345" has its dot at 2 and length 6, so 6 - 1 - 2 = 3 > 2
		// and it becomes "12.34". setText fires this watcher again with the cut text.
		if (s.toString().contains(".")) {
			if (s.length() - 1 - s.toString().indexOf(".") > 2) {
				s = s.toString()
						.subSequence(0,
								s.toString().indexOf(".") + 3);
				s_money.setText(s);
				s_money.setSelection(s.length());
			}
		}
		// A lone "." becomes "0." with the caret after the dot.
		if (s.toString().trim().substring(0).equals(".")) {
			s = "0" + s;
			s_money.setText(s);
			s_money.setSelection(2);
		}

		// A leading zero may only be followed by a dot: "05" is reset to "0", while "0.5" is kept.
		if (s.toString().startsWith("0")
				&& s.toString().trim().length() > 1) {
			if (!s.toString().substring(1, 2).equals(".")) {
				s_money.setText(s.subSequence(0, 1));
				s_money.setSelection(1);
				return;
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
}
