/*
 * Shows the signed-in user's orders in a paged list, filtered by one of four status tabs, and runs
 * the actions for each order: cancel, confirm receipt, view logistics, evaluate and pay. Each
 * network request goes through GetDataUtil with a "what" tag. The single callBackResult branches
 * on that tag, so each action ends by reloading the list or opening another screen. The list is
 * refetched on every resume and after payment results; type and the list view's page state decide
 * what getData_orderList asks for. Payment goes to Alipay, the cash account or WeChat according to
 * the order's PayTypeId. For WeChat, the config is first loaded into the shared Keys fields if
 * empty, then a prepay id is fetched, then the request is sent.
 */
package com.software.taobei.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.util.network.NetWorkHelper;

import com.alipay.android.msp.demo.Keys;
import com.alipay.android.msp.demo.UsedMobileSecurePayHelper;
import com.software.taobei.AymActivity;
import com.software.taobei.R;
import com.software.taobei.adapter.ShoppingAllOrderListAdapter;
import com.software.taobei.util.StringUtil;
import com.software.taobei.util.getdata.GetDataConfing;
import com.software.taobei.util.getdata.LoginUtil;
import com.software.taobei.util.getdata.ShowGetDataError;
import com.software.taobei.view.MyLoadMoreListView;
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

/**
 * 全部订单列表
 */
public class ShoppingAllOrderListActivity extends AymActivity {
	/**
	 * Tag of the order-list request. resultReturn accepts its replies whatever the server code is
	 * and hands the rows to setAdatper_orderlist.
	 */
	private final int what_oneData = 1;

	@ViewInject(id = R.id.rl_nodata)
	private RelativeLayout rlNoData;
	@ViewInject(id = R.id.ll_havedata)
	private LinearLayout llHaveData;

	/**
	 * Request tags passed to GetDataUtil and returned as the callback's tag. They must stay
	 * distinct from each other and from what_oneData, because resultReturn branches on them.
	 */
	private final int what_cancelOrder = 2;
	private final int what_receiveGoods = 3;
	public static final int what_getWechatInfo = 4;
	public static final int what_getWechatConfigInfo = 5;
	public static final int what_cashPay = 6;
	/**
	 * The four tabs share orderBarClick, which maps each view id to a type value.
	 */
	@ViewInject(click = "orderBarClick", id = R.id.s_o_a_o_l_tv_all_orders)
	private TextView l_tv_all_orders;
	@ViewInject(click = "orderBarClick", id = R.id.s_o_a_o_l_tv_daifukuan)
	private TextView l_tv_daifukuan;
	@ViewInject(click = "orderBarClick", id = R.id.s_o_a_o_l_tv_daifahuo)
	private TextView l_tv_daifahuo;
	@ViewInject(click = "orderBarClick", id = R.id.s_o_a_o_l_tv_stay_delivery)
	private TextView l_tv_stay_delivery;
	@ViewInject(id = R.id.s_o_a_o_l_lmlv_myorderlist, itemClick = "myOrderItemClick")
	private MyLoadMoreListView lmlv_myorderList;
	/**
	 * Tab whose data is shown. orderBarClick compares the clicked view with it, so clicking the
	 * active tab again only restyles it and does not refetch.
	 */
	private TextView tv_current;
	/**
	 * Rows backing the adapter. They are replaced when page 0 arrives, appended to for later
	 * pages, and set to null by a full reload.
	 */
	private List<JsonMap<String, Object>> data_orderlist;
	private BaseAdapter adapter_orderlist;
	private ShoppingAllOrderListActivity mContext;
	/**
	 * Sent as the "type" parameter of the list request.
	 */
	private int type = 1;// 1.全部订单 2.待付款 3.待发货 4.待收货
	private PayReq req;
	/**
	 * Created during field initialisation with this Activity as context; registerApp is called in
	 * onCreate and again before each send.
	 */
	private final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	/**
	 * These fields hold the order whose pay button was pressed last. goPay and its follow-up
	 * network replies read them instead of taking arguments, so a later pay click overwrites them.
	 * goReceiveGoods also writes orderNumber so that the receipt reply can open the evaluation
	 * screen.
	 */
	private String orderNumber;
	private String ActualPayPrice;
	private List<JsonMap<String, Object>> proList;
	private int PayTypeId;
	private String prepayId;
	/**
	 * Registration flag: the pay receiver is registered at most once and unregistered in onDestroy
	 * only when this is true.
	 */
	private boolean payReceiverRegistered;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_order_all_order_list);
		initActivityTitle(R.string.s_o_a_o_l_title, true);
		// 到微信开放平台申请到的APP ID,就是用于注册应用用的。
		msgApi.registerApp(StringUtil.WECHAT_APP_ID);
		req = new PayReq();
		helper = new UsedMobileSecurePayHelper(this);
		lmlv_myorderList.setAutoLoadMore(true);
		lmlv_myorderList.openAutoCorrectCurrentPage(10);
		lmlv_myorderList.setLoadMoreDataListener(loadMoreDataListener);
		// Starts on the all-orders tab, matching the initial type 1.
		tv_current = l_tv_all_orders;
		mContext = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without a network, the offline screen is opened for a result with request code 404. The
		// list request below is still sent, and onActivityResult refetches when that screen
		// returns RESULT_OK.
		if (!isNetworkConnected(mContext)) {
			Intent intent = new Intent(this, NoNetWorkActivity.class);
			startActivityForResult(intent, 404);
		}
		getData_orderList(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK for request 404 retries the load; a result code of 2 from any started activity
		// closes this list.
		if (resultCode == RESULT_OK) {
			if (requestCode == 404) {
				getData_orderList(true);
			}
		} else if (resultCode == 2) {
			mContext.finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (payReceiverRegistered) {
			unregisterReceiver(mpayBroadcastReceiver);
		}
		super.onDestroy();
	}

	private ShoppingAllOrderListAdapter.IBtnFunClickCallBack btnFunClickCallBack = new ShoppingAllOrderListAdapter.IBtnFunClickCallBack() {
		@Override
		public void btnFunClick(View v, int position, JsonMap<String, Object> nowItemData) {
			// Picks the action by comparing the tapped button's trimmed text with string
			// resources, so the adapter's labels must match those strings exactly. Labels whose
			// branches are empty do nothing here.
			TextView btnFun = (TextView) v;
			String btnText = btnFun.getText().toString().trim();
			if (getString(R.string.shopping_allorder_item_parent_btn_applyreturngoods).equals(btnText)) {
			} else if (getString(R.string.shopping_allorder_item_parent_btn_returngoods).equals(btnText)) {
			} else if (getString(R.string.shopping_allorder_item_parent_btn_applyreturnmoney).equals(btnText)) {
			} else if (getString(R.string.shopping_allorder_item_parent_btn_returnmoneydetail).equals(btnText)) {
			} else if (getString(R.string.shopping_allorder_item_parent_btn_receivegoods).equals(btnText)) {
				recevierOrder(nowItemData.getStringNoNull("OrderNum"));
			} else if (getString(R.string.shopping_allorder_item_parent_btn_seelogistical).equals(btnText)) {
				// Logistics page: the WebView screen gets a title, a base address and the order
				// number as three separate extras.
				Intent intent = new Intent(ShoppingAllOrderListActivity.this, WebViewActivity.class);
				intent.putExtra("msg1", getResources().getString(R.string.shopping_allorder_item_parent_btn_seelogistical));
				intent.putExtra("msg2", "http://api.mall.example/InvoiceInfo/InvoiceInfo.aspx?orderNum=");
				intent.putExtra("msg3", nowItemData.getStringNoNull("OrderNum"));
				startActivity(intent);
			} else if (getString(R.string.shopping_allorder_item_parent_btn_rejectreason).equals(btnText)) {
			} else if (getString(R.string.shopping_allorder_item_parent_btn_cancelorder).equals(btnText)) {
				cancelOrder(nowItemData.getStringNoNull("OrderNum"));
			} else if (getString(R.string.shopping_allorder_item_parent_btn_paynow).equals(btnText)) {
				// Stores the order's pay data in fields before goPay, because the pay paths and
				// their network replies read orderNumber, ActualPayPrice and proList from there.
				PayTypeId = nowItemData.getInt("PayTypeId");
				orderNumber = nowItemData.getStringNoNull("OrderNum");
				ActualPayPrice = nowItemData.getStringNoNull("RealTotal");
				proList = nowItemData.getList_JsonMap("OrderdetailList");
				goPay(PayTypeId);
			} else if (getString(R.string.shopping_allorder_item_parent_btn_evaluate).equals(btnText)) {
				Intent intent = new Intent(ShoppingAllOrderListActivity.this, OrderEvaluateActivity.class);
				intent.putExtra("msg1", nowItemData.getStringNoNull("OrderNum"));
				startActivity(intent);
			} else if (getString(R.string.shopping_allorder_item_parent_btn_selectevaluate).equals(btnText)) {
				Intent intent = new Intent(ShoppingAllOrderListActivity.this, OrderEvaluateActivity.class);
				intent.putExtra("msg1", nowItemData.getStringNoNull("OrderNum"));
				startActivity(intent);
			}
		}
	};

	/**
	 * Turns each row's ShowOrderButton text into a ShowButton string of the true flags, each
	 * followed by a colon, then rebuilds or appends to the adapter. Parsing is by hand: the outer
	 * characters are stripped, the rest is split on commas, and each pair is split on colons with
	 * the key's quotes removed. Example: {"IsCancel":true,"IsPay":true,"IsSeeLogistics":false}
	 * gives "IsCancel:IsPay:". Flags appear in the order of the pairs.
	 */
	private void setAdatper_orderlist(List<JsonMap<String, Object>> data) {
		for (int i = 0; i < data.size(); i++) {
			StringBuffer sb = new StringBuffer();
			String showorderBtntemp = data.get(i).getStringNoNull("ShowOrderButton");
			// Drops the first and last characters, such as the braces in the example format; a
			// value shorter than two characters throws here.
			String strShowOrder = showorderBtntemp.substring(1, showorderBtntemp.length() - 1);
			String[] arrayShowBtn = strShowOrder.split(",");
			for (String stringItem : arrayShowBtn) {
				JsonMap<String, Object> itemJmShowBtn = new JsonMap<String, Object>();
				String[] temp = stringItem.split(":");
				// Each pair becomes a one-entry map: the key without its first and last
				// characters, and the text after the first colon as the value, which getBoolean
				// then reads.
				itemJmShowBtn.put(temp[0].substring(1, temp[0].length() - 1), temp[1]);
				if (itemJmShowBtn.getBoolean("IsSalesReturn")) {
					sb.append("IsSalesReturn:");
				}
				if (itemJmShowBtn.getBoolean("IsReturnGoods")) {
					sb.append("IsReturnGoods:");
				}
				if (itemJmShowBtn.getBoolean("IsRefundMoney")) {
					sb.append("IsRefundMoney:");
				}
				if (itemJmShowBtn.getBoolean("IsArefundDetails")) {
					sb.append("IsArefundDetails:");
				}
				if (itemJmShowBtn.getBoolean("IsCinfirmReceipt")) {
					sb.append("IsCinfirmReceipt:");
				}
				if (itemJmShowBtn.getBoolean("IsSeeLogistics")) {
					sb.append("IsSeeLogistics:");
				}
				if (itemJmShowBtn.getBoolean("IsShowReject")) {
					sb.append("IsShowReject:");
				}
				if (itemJmShowBtn.getBoolean("IsCancel")) {
					sb.append("IsCancel:");
				}
				if (itemJmShowBtn.getBoolean("IsPay")) {
					sb.append("IsPay:");
				}
				if (itemJmShowBtn.getBoolean("IsShowEvaluate")) {
					sb.append("IsShowEvaluate:");
				}
				if (itemJmShowBtn.getBoolean("IsProductComment")) {
					sb.append("IsProductComment:");
				}
			}
			data.get(i).put("ShowButton", sb.toString());
		}

		// When the list view reports page 0, the empty and data panels are toggled and a new
		// adapter replaces the old one; any other page appends.
		if (lmlv_myorderList.getCurrentPage() == 0) {
			if (data.size() <= 0) {
				llHaveData.setVisibility(View.GONE);
				rlNoData.setVisibility(View.VISIBLE);
			}else{
				llHaveData.setVisibility(View.VISIBLE);
				rlNoData.setVisibility(View.GONE);
			}
			lmlv_myorderList.setAdapter(null);
			data_orderlist = data;
			adapter_orderlist = new ShoppingAllOrderListAdapter(this, data_orderlist, R.layout.item_shopping_order_all_order1, new String[] { "VendorName", "StrOrderStatus", "RealTotal" },
					new int[] { R.id.i_s_o_tv_vendorname, R.id.i_s_o_iv_status, R.id.i_s_o_tv_realtotal }, 0, btnFunClickCallBack);
			lmlv_myorderList.setAdapter(adapter_orderlist);
		} else {
			// Relies on data_orderlist and adapter_orderlist from an earlier page-0 reply, since
			// getData_orderList(true) sets both to null.
			data_orderlist.addAll(data);
			adapter_orderlist.notifyDataSetChanged();
		}

	}

	/**
	 * <br/>功能简述:去支付
	 * @return void
	 */

	private void goPay(int PayTypeId) {
		// 1 goes to Alipay, 4 to the cash balance and 9 to WeChat. 3 and 5 show an
		// unsupported-method toast, and any other id does nothing.
		switch (PayTypeId) {
			case 1:
				// Double.parseDouble throws NumberFormatException if RealTotal is not numeric.
				usedMobileSecurePay(orderNumber, proList, Double.parseDouble(ActualPayPrice));
				break;
			case 3:
				toast.showToast("暂不支持该支付方式");
				break;
			case 4:
				payByCashAccount();
				break;
			case 5:
				toast.showToast("暂不支持该支付方式");
				break;
			case 9:
				// An empty partner id means the WeChat config has not been loaded, so it is
				// fetched first; its reply then calls getPayWechatPreNumber.
				if (TextUtils.isEmpty(Keys.WeiXinPartnerId)) {
					initPayByWeChat();
				} else {
					getPayWechatPreNumber();
				}
				break;
			default:
				break;
		}

	}

	/**
	 * <br/>功能简述:微信
	 *
	 * @param prepayId
	 * @return void
	 */

	private void goPayByWeChat(String prepayId) {
		//////////////////////////////////////////////////////////////////////
		// ------------------1.注册广播--------------------------//
		// 创建意图过滤器
		IntentFilter myIntentFilter = new IntentFilter();
		// 添加动作，监听
		myIntentFilter.addAction("payresult");
		// Both actions are registered, but only payresult leads to a reload in
		// mpayBroadcastReceiver.
		myIntentFilter.addAction("launcher");
		// 将广播添加到系统中（只注册一次，界面销毁时取消注册）
		if (!payReceiverRegistered) {
			registerReceiver(mpayBroadcastReceiver, myIntentFilter);
			payReceiverRegistered = true;
		}

		// Builds the request from the prepay id; mpayBroadcastReceiver reloads the list when a
		// payresult broadcast arrives.
		req = WeixiPay.genPayReq(req, prepayId);

		msgApi.registerApp(StringUtil.WECHAT_APP_ID);// 微信AppId
		msgApi.sendReq(req);
	}

	/**
	 * <br/>功能简述:账户余额支付
	 * @return void
	 */

	private void payByCashAccount() {
		// Asks the server to pay the stored orderNumber from the user's cash balance. The reply is
		// handled under what_cashPay.
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userName", LoginUtil.getUserName(this));
		params.put("ordernum", orderNumber);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/ShoppingCartWebService.asmx/Getpaymoney", "orderCreateTime", params, what_cashPay);
	}


	/**
	 * check whether the device has authentication alipay account.
	 * 查询终端设备是否存在支付宝认证账户
	 */
	public static boolean checkAliPayInstalled(Context context) {
		// True when some installed activity can resolve a view intent for the alipays scheme.
		Uri uri = Uri.parse("alipays://platformapi/startApp");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		ComponentName componentName = intent.resolveActivity(context.getPackageManager());
		return componentName != null;
	}

	/**
	 * 支付宝
	 */
	private UsedMobileSecurePayHelper helper;
	/**
	 * Joins product names with commas, so products A and B give "A,B". If Keys.PRIVATE is empty,
	 * the payment data is requested through getPayData; otherwise the helper pays directly. Both
	 * report to payCallBack.
	 */
	private void usedMobileSecurePay(String orderNum, List<JsonMap<String, Object>> prodectData, double money) {
		String proListStr = "";
		for (JsonMap<String, Object> jsonMap : prodectData) {
			proListStr = proListStr + jsonMap.getStringNoNull("ProductName") + ",";
		}
		// Removes the trailing comma. With an empty product list the string is empty and substring
		// throws.
		proListStr = proListStr.substring(0, proListStr.length() - 1);
		if (TextUtils.isEmpty(Keys.PRIVATE)) {
			getPayData(orderNum, proListStr, money, payCallBack);
		} else {
			helper.play(orderNum, proListStr, money, payCallBack);
		}
	}

	/**
	 * 支付宝支付回调
	 */
	UsedMobileSecurePayHelper.IPayCallBack payCallBack = new UsedMobileSecurePayHelper.IPayCallBack() {
		@Override
		public void payed(boolean isOK, String result) {
			// Reloads from page one whatever the outcome, so the order's new status comes from the
			// server.
			if (isOK) {
				getData_orderList(true);
			} else {
				getData_orderList(true);
			}
		}
	};

	/**
	 * Greys all four tabs, then highlights the clicked one. A different tab sets type (1 all, 2
	 * awaiting payment, 3 awaiting shipment, 4 awaiting receipt) and reloads; the current tab is
	 * only restyled.
	 */
	public void orderBarClick(View v) {
		l_tv_all_orders.setBackgroundResource(R.drawable.layer_list_comment_bg_gray);
		l_tv_all_orders.setTextColor(getResources().getColor(R.color.comment_text_gray));
		l_tv_daifukuan.setBackgroundResource(R.drawable.layer_list_comment_bg_gray);
		l_tv_daifukuan.setTextColor(getResources().getColor(R.color.comment_text_gray));
		l_tv_daifahuo.setBackgroundResource(R.drawable.layer_list_comment_bg_gray);
		l_tv_daifahuo.setTextColor(getResources().getColor(R.color.comment_text_gray));
		l_tv_stay_delivery.setBackgroundResource(R.drawable.layer_list_comment_bg_gray);
		l_tv_stay_delivery.setTextColor(getResources().getColor(R.color.comment_text_gray));
		int id = v.getId();
		switch (id) {
			case R.id.s_o_a_o_l_tv_all_orders:
				if (!v.equals(tv_current)) {
					tv_current = l_tv_all_orders;
					type = 1;
					getData_orderList(true);
				}
				l_tv_all_orders.setBackgroundResource(R.drawable.layer_list_comment_bg_red);
				l_tv_all_orders.setTextColor(getResources().getColor(R.color.AppMainColor));
				break;
			case R.id.s_o_a_o_l_tv_daifukuan:
				if (!v.equals(tv_current)) {
					tv_current = l_tv_daifukuan;
					type = 2;
					getData_orderList(true);
				}
				l_tv_daifukuan.setBackgroundResource(R.drawable.layer_list_comment_bg_red);
				l_tv_daifukuan.setTextColor(getResources().getColor(R.color.AppMainColor));
				break;
			case R.id.s_o_a_o_l_tv_daifahuo:
				if (!v.equals(tv_current)) {
					tv_current = l_tv_daifahuo;
					type = 3;
					getData_orderList(true);
				}
				l_tv_daifahuo.setBackgroundResource(R.drawable.layer_list_comment_bg_red);
				l_tv_daifahuo.setTextColor(getResources().getColor(R.color.AppMainColor));
				break;
			case R.id.s_o_a_o_l_tv_stay_delivery:
				if (!v.equals(tv_current)) {
					tv_current = l_tv_stay_delivery;
					type = 4;
					getData_orderList(true);
				}
				l_tv_stay_delivery.setBackgroundResource(R.drawable.layer_list_comment_bg_red);
				l_tv_stay_delivery.setTextColor(getResources().getColor(R.color.AppMainColor));
				break;
			default:
				break;
		}
	}

	/**
	 * Requests the next page for the current type, with num always "0". When chearAllData is true
	 * the adapter and rows are dropped first. The reply reaches callBackResult under what_oneData,
	 * where setAdatper_orderlist uses the list's current page to choose between rebuilding and
	 * appending.
	 */
	private void getData_orderList(boolean chearAllData) {
		loadingToast.show();
		if (chearAllData) {
			lmlv_myorderList.setAdapter(null);
			adapter_orderlist = null;
			data_orderlist = null;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userName", LoginUtil.getUserName(this));
		params.put("currentPage", lmlv_myorderList.getNextPage());
		params.put("pageSize", lmlv_myorderList.getPageSize());
		params.put("type", type);
		params.put("num", "0");

		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/ShoppingCartWebService.asmx/GetOrderByCreateTime", "orderCreateTime", params, what_oneData);
	}

	// 确认收货
	private void goReceiveGoods(String orderNum) {
		loadingToast.show();
		// Kept so the success reply can pass this order number to the evaluation screen.
		orderNumber = orderNum;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("orderNum", orderNum);

		final GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPost("/ShoppingCartWebService.asmx/UpdateOrdersbyOrderNum", "data", map, what_receiveGoods);
	}

	// 取消订单
	private void cancelOrder(final String orderNum) {
		// Confirmation dialog. Only the sure button sends CloseOrderByOrderNum; its reply under
		// what_cancelOrder shows the message and reloads from page one.
		final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_cancelorder, null);
		// 取消，确定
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
				params.put("UserName", LoginUtil.getUserName(ShoppingAllOrderListActivity.this));
				GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
				getDataUtil.doPostMap("/ShoppingCartWebService.asmx/CloseOrderByOrderNum", "data", params, what_cancelOrder);
			}
		});
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	protected BroadcastReceiver mpayBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("payresult".equalsIgnoreCase(action)) {
				// Both results reload from page one; a missing extra reads as 0.
				int result = intent.getIntExtra("result", 0);
				if (result == 0) {// 交易成功
					getData_orderList(true);
				} else {
					getData_orderList(true);
				}
			} else if ("launcher".equalsIgnoreCase(action)) {
			}
		}
	};

	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {

		@Override
		public void resultReturn(int flag, Object tag, SingletEntity entity) {
			// Hides the loading toast for every reply, including network failures.
			loadingToast.dismiss();
			// 如果操作成功_1
			if (flag == 1) {
				int what = (Integer) tag;
				String code = entity.getCode();
				String msg = entity.getMsg();
				// Continues on code "0" or for the list request. Otherwise the server message is
				// shown and handling stops; for cash payment the list is also reloaded without
				// clearing.
				if ("0".equals(code) || what == what_oneData) {

				} else {
					if (what != what_cashPay) {
						toast.showToast(msg);
						return;
					}
					toast.showToast(msg);
					getData_orderList(false);
					return;
				}

				// 获取订单列表
				if (what == what_oneData) {
					List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper.getList_JsonMap(entity.getInfo());
					setAdatper_orderlist(list_jsonMap);
					// 取消订单
				} else if (what == what_cancelOrder) {
					toast.showToast(msg);
					getData_orderList(true);
				} else if (what == what_receiveGoods) {
					toast.showToast(msg);
					Intent intent = new Intent(ShoppingAllOrderListActivity.this, OrderEvaluateActivity.class);
					intent.putExtra("msg1", orderNumber);
					startActivity(intent);
				} else if (what == what_getWechatInfo) {
					List<JsonMap<String, Object>> data = JsonParseHelper.getList_JsonMap(entity.getInfo());
					if (data != null && data.size() > 0) {
						// Only a non-empty prepay id goes on to payment; otherwise the reply is
						// dropped without a message.
						prepayId = data.get(0).getStringNoNull("WeiXinPrePayOrderNum");
						if (!TextUtils.isEmpty(prepayId)) {
							req = WeixiPay.genPayReq(req, prepayId);
							goPayByWeChat(prepayId);
						}
					}
				} else if (what == what_getWechatConfigInfo) {
					List<JsonMap<String, Object>> data = JsonParseHelper.getList_JsonMap(entity.getInfo());
					if (data.size() > 0) {
						JsonMap<String, Object> jsonMap = data.get(0);
						// Keeps the config in static Keys fields, so later goPay calls skip the
						// config request while WeiXinPartnerId is non-empty.
						Keys.WeiXinPaySignKey = jsonMap.getStringNoNull("WeiXinPaySignKey");
						Keys.WeiXinPartnerId = jsonMap.getStringNoNull("WeiXinPartnerId");
						Keys.WeiXinPartnerKey = jsonMap.getStringNoNull("WeiXinPartnerKey");
						Keys.WeiXinNotifyUrl = jsonMap.getStringNoNull("WeiXinNotifyUrl");
						if (!"".equals(Keys.WeiXinPartnerId) && !"".equals(Keys.WeiXinPartnerKey)) {
							getPayWechatPreNumber();
						} else {
							toast.showToast("微信配置获取失败");
						}

					}

				} else if (what == what_cashPay) {
					// Matches the server's exact text. Insufficient balance reloads without
					// clearing, success reloads from page one, and any other message does nothing.
					if (msg.equals("您的现金账户余额不足，请先充值后再进行支付！")) {
						toast.showToast(msg);
						getData_orderList(false);
					} else if (msg.equals("支付成功")) {
						getData_orderList(true);
					}
				}
				// 如果操作失败-1
			} else if (flag == -1) {
				toast.showToast(getString(R.string.neterror));
			}
		}

	};

	/**
	 * Maps message codes to toasts; a success message goes to resultSuccess for parsing.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handlerpay = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadingToast.dismiss();
			switch (msg.what) {
				// 返回结果成功
				case R.id.msgResultSuccess:
					resultSuccess(msg);
					break;
				// 返回结果失败
				case R.id.msgResultFailure:
					toast.showToast(getString(R.string.msg_load_data_failure));
					break;
				// 服务器异常
				case R.id.msgServerError:
					toast.showToast(getString(R.string.msg_server_error));
					break;
				// 网络断开
				case R.id.msgNetNotConnected:
					toast.showToast(getString(R.string.msg_net_not_connected));
					break;
				// 网络超时
				case R.id.msgTimeOut:
					toast.showToast(getString(R.string.msg_timeout));
					break;
			}
		}

		/**
		 * 返回结果成功
		 *
		 * @param msg
		 */
		private void resultSuccess(Message msg) {
			// Applies the same message-text rules as the cash-pay branch to the Msg field of a raw
			// JSON reply when isOkAndCodeIsNot1 is true; otherwise the list reloads without
			// clearing.
			String reply = msg.obj.toString();
			if (ShowGetDataError.isOkAndCodeIsNot1(ShoppingAllOrderListActivity.this, reply)) {
				toast.showToast(JsonParseHelper.getAttribute(reply, new String[] { "Msg" }));
				String resultMsg = JsonParseHelper.getAttribute(reply, new String[] { "Msg" });
				if (resultMsg.equals("您的现金账户余额不足，请先充值后再进行支付！")) {
					toast.showToast(resultMsg);
					getData_orderList(false);
				} else if (resultMsg.equals("支付成功")) {
					getData_orderList(true);
				}
			} else {
				getData_orderList(false);
			}
		}
	};

	/**
	 * Fetches the WeChat pay config. Its reply under what_getWechatConfigInfo fills Keys and
	 * continues to getPayWechatPreNumber when the partner id and key are both non-empty.
	 */
	private void initPayByWeChat() {
		loadingToast.show();
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPost("/ShoppingCartWebService.asmx/GetWebWeiXinConfig", what_getWechatConfigInfo);
	}

	/**
	 * 开始微信支付
	 */
	private void getPayWechatPreNumber() {
		// Sends orderNumber and the device's host IP to obtain a prepay id. The reply under
		// what_getWechatInfo starts goPayByWeChat.
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("OrderNum", orderNumber);
		params.put("CreateIp", NetWorkHelper.GetHostIp());
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap(GetDataConfing.Action_GetWeiXinPrePayNum, "data", params, what_getWechatInfo);
	}

	/**
	 * 刷新,加载机制
	 */
	private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {

		@Override
		public void loadMore() {
			// Scrolling to the end appends the next page without clearing the current rows.
			getData_orderList(false);
		}
	};

	/**
	 * <br/>功能简述:确认收货
	 * @return void
	 */

	public void recevierOrder(final String orderNum) {
		// Uses the same dialog pattern as cancelOrder. Confirming calls goReceiveGoods, whose
		// success reply opens the evaluation screen for that order.
		final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_receiver, null);
		// 取消，确定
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
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}


}
