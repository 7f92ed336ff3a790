/*
 * Shows the signed-in user's orders of one status in a paged list and runs the actions each order
 * offers: pay, cancel, confirm receipt, view logistics or view evaluations. The status comes from
 * the "flag" extra. Every server request goes through GetDataUtil with an integer what code as its
 * tag, and every reply comes back to callBackResult, which dispatches on that code. Paying first
 * copies the order's number, price, pay type and products into fields; goPay then picks Alipay,
 * the cash account or WeChat. The WeChat path may fetch config into Keys, then a prepay number,
 * then sends the SDK request and waits for a broadcast. Reloads clear the list, while load-more
 * appends to it.
 */
package com.software.taobei.activity;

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

public class MyOrderActivity extends AymActivity {
	private MyOrderActivity mContext;
	@ViewInject(id = R.id.myorder_lmlv_myorderlist, itemClick = "myOrderItemClick")
	private MyLoadMoreListView lmlv_myorderList;
	@ViewInject(id = R.id.ll_havedata)
	private LinearLayout llHaveData;
	@ViewInject(id = R.id.rl_nodata)
	private RelativeLayout rlNoData;

	/** 订单列表适配器 */
	private BaseAdapter adapter_orderlist;

	/**
	 * Rows shown in the list. It is set to null on every full reload and replaced when page 0
	 * arrives; later pages are appended to the same list.
	 */
	private List<JsonMap<String, Object>> data_orderlist;

	private UsedMobileSecurePayHelper helper;// 支付宝支付工具
	
	/**
	 * Tags passed to GetDataUtil and compared in callBackResult to tell which request a reply
	 * belongs to; each value must stay distinct.
	 */
	private final int what_callBack = 1;
	private final int what_cancelOrder = 2;
	private final int what_receiveGoods = 3;
	public static final int what_getWechatInfo = 4;
	public static final int what_getWechatConfigInfo = 5;
	public static final int what_cashPay=6;
	/**
	 * These payment fields are filled from the tapped order in btnFunClickCallBack before goPay
	 * runs. goPay and the request and result methods read them instead of taking parameters.
	 */
	private String orderNumber;
	private int type;// 订单类别，2:待付款 3:待发货 4:已发货 5:申请退货
	private int PayTypeId;
	private String ActualPayPrice;
	private List<JsonMap<String, Object>> proList;
	private PayReq req;
	// IWXAPI 是第三方app和微信通信的openapi接口
	private final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

	private String prepayId;
	/**
	 * Guards registerReceiver so the payment receiver is added at most once, and tells onDestroy
	 * whether there is anything to unregister.
	 */
	private boolean payReceiverRegistered;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorder);
		msgApi.registerApp(StringUtil.WECHAT_APP_ID);
		req = new PayReq();
		// Flag "2" to "5" selects both the title and the type sent to the server. Any other flag
		// leaves type at 0 and sets no title.
		String flag = getIntent().getStringExtra("flag");
		helper = new UsedMobileSecurePayHelper(this);
		if ("2".equals(flag)) {
			initActivityTitle(R.string.user_tv_daifukuan, true);
			type = 2;
		}
		if ("3".equals(flag)) {
			initActivityTitle(R.string.user_tv_daifahuo, true);
			type = 3;
		}
		if ("4".equals(flag)) {
			initActivityTitle(R.string.user_tv_yifahuo, true);
			type = 4;
		}
		if ("5".equals(flag)) {
			initActivityTitle(R.string.user_tv_shenqingtuihuo, true);
			type = 5;
		}
		// 初始化 加载更多功能
		lmlv_myorderList.setAutoLoadMore(true);
		lmlv_myorderList.openAutoCorrectCurrentPage(10);
		lmlv_myorderList.setLoadMoreDataListener(loadMoreDataListener);
		mContext = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without a network, NoNetWorkActivity is opened with request code 404; a RESULT_OK from
		// it triggers another reload in onActivityResult.
		if(!isNetworkConnected(mContext)){
			Intent intent=new Intent(this,NoNetWorkActivity.class);
			startActivityForResult(intent, 404);
		}
		
		// Every resume reloads the list from scratch, so returning from payment or detail screens
		// shows fresh order states.
		getData_orderList(true, type);
	}
 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 404 comes from NoNetWorkActivity and code 1 from OrderDetailActivity; both reload
		// on RESULT_OK. A result code of 2 from any screen closes this one.
		if (resultCode == RESULT_OK) {
			if (requestCode == 404) {
				getData_orderList(true, type);
			}else if (requestCode == 1) {
				getData_orderList(true, type);
			}
		}else if (resultCode==2) {
			mContext.finish();
		}
	}

	@Override
	protected void onDestroy() {
		// The receiver is only registered once a WeChat payment starts, so unregistering
		// unconditionally would fail for users who never paid that way.
		if (payReceiverRegistered) {
			unregisterReceiver(mpayBroadcastReceiver);
		}
		super.onDestroy();
	}

	
	/**
	 * 设置订单列表数据
	 * 
	 * @param data
	 */
	private void setAdatper_orderlist(List<JsonMap<String, Object>> data) {
		// Turns each order's ShowOrderButton text into a ShowButton string of enabled flags for
		// the adapter. For {"IsPay":true,"IsCancel":false}, the braces are stripped and the text
		// is split into "IsPay":true and "IsCancel":false. The quotes around each key are removed,
		// and only IsPay is set, giving "IsPay:".
		for (int i = 0; i < data.size(); i++) {
			StringBuffer sb = new StringBuffer();
			String showorderBtntemp = data.get(i).getStringNoNull("ShowOrderButton");
			// Expects a flat object: quoted keys, no commas or colons inside values, and a colon
			// in every entry, or the split indexes fail.
			String strShowOrder = showorderBtntemp.substring(1, showorderBtntemp.length() - 1);
			String[] arrayShowBtn = strShowOrder.split(",");
			for (String stringItem : arrayShowBtn) {
				JsonMap<String, Object> itemJmShowBtn = new JsonMap<String, Object>();
				String[] temp = stringItem.split(":");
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
		// Page 0 means a fresh load: it picks the data or no-data layout and builds a new adapter
		// over the list. Later pages only append and notify.
		if (lmlv_myorderList.getCurrentPage() == 0) {
			if (data.size()<=0) {
				llHaveData.setVisibility(View.GONE);
				rlNoData.setVisibility(View.VISIBLE);
			}else{
				llHaveData.setVisibility(View.VISIBLE);
				rlNoData.setVisibility(View.GONE);
			}
			
			data_orderlist = data;
			adapter_orderlist = new ShoppingAllOrderListAdapter(this, data_orderlist, R.layout.item_shopping_order_all_order1, new String[] { "VendorName", "StrOrderStatus","RealTotal" }, new int[] { R.id.i_s_o_tv_vendorname, R.id.i_s_o_iv_status,R.id.i_s_o_tv_realtotal }, 0, btnFunClickCallBack);
			lmlv_myorderList.setAdapter(adapter_orderlist);
		} else {
			data_orderlist.addAll(data);
			adapter_orderlist.notifyDataSetChanged();
		}

	}

	/**
	 * 初始化dialog
	 */
	public void recevierOrder(final String orderNum) {
		final Dialog dialog;
		dialog = new Dialog(this, R.style.MyDialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		View view;
		TextView tvCancel;
		TextView tvSure;
		view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_receiver, null);
		tvCancel = (TextView) view.findViewById(R.id.exit_cancel);
		tvSure = (TextView) view.findViewById(R.id.exit_sure);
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

	private void goPay(int PayTypeId) {
		// Pay type 1 goes to Alipay, 4 to the cash account and 9 to WeChat. Types 3 and 5 show an
		// unsupported message, and other values do nothing.
		switch (PayTypeId) {
			case 1:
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
				// Keys.WeiXinPartnerId stays empty until the config reply stores it, so the first
				// WeChat payment fetches config and the config reply requests the prepay number.
				if (TextUtils.isEmpty(Keys.WeiXinPartnerId)) {
					initPayByWeChat();
				} else {
					getPayWechatPreNumber();
				}
				break;
		}
	}

	/**
	 * 获取微信配置
	 */
	private void initPayByWeChat() {
		loadingToast.show();
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPost("/ShoppingCartWebService.asmx/GetWebWeiXinConfig", what_getWechatConfigInfo);
	}
	
	/**
	 * The reply, tagged what_getWechatInfo, carries the prepay number that goPayByWeChat sends to
	 * the WeChat SDK.
	 */
	private void getPayWechatPreNumber() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("OrderNum", orderNumber);
		params.put("CreateIp", NetWorkHelper.GetHostIp());
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap(GetDataConfing.Action_GetWeiXinPrePayNum, "data", params, what_getWechatInfo);
	}
	
	
	
	private void goPayByWeChat(String prepayId){
		//注册一个后台接收消息的广播
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("payresult");
		myIntentFilter.addAction("launcher");
		// The receiver listens for "payresult" and "launcher". It must be registered before
		// sendReq so it can catch the result; it is registered once and unregistered in onDestroy.
		if (!payReceiverRegistered) {
			registerReceiver(mpayBroadcastReceiver, myIntentFilter);
			payReceiverRegistered = true;
		}
		// genPayReq fills the shared req with the prepay id before sendReq. The outcome arrives
		// later as a "payresult" broadcast, not as a return value.
		req = WeixiPay.genPayReq(req,prepayId);
		msgApi.registerApp(StringUtil.WECHAT_APP_ID);
		msgApi.sendReq(req);
	}
	
	/**
	 * Pays the stored orderNumber from the user's cash account. The reply is handled under
	 * what_cashPay, where both non-zero codes and specific messages trigger a list refresh.
	 */
	private void payByCashAccount(){
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userName", LoginUtil.getUserName(this));
		params.put("ordernum", orderNumber);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/ShoppingCartWebService.asmx/Getpaymoney", "orderCreateTime",params, what_cashPay);
	}
	
	
	/**
	 * 检测是否 安装了支付宝
	 * 
	 * @param context
	 * @return false 未安装, true 已安装
	 */
	public static boolean checkAliPayInstalled(Context context) {
		Uri uri = Uri.parse("alipays://platformapi/startApp");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		ComponentName componentName = intent.resolveActivity(context.getPackageManager());
		return componentName != null;
	}

	UsedMobileSecurePayHelper.IPayCallBack payCallBack = new UsedMobileSecurePayHelper.IPayCallBack() {

		@Override
		public void payed(boolean isOK, String result) {
			// goResult already calls finish, so either branch ends on the result screen.
			if (isOK) {
				goResult(true);
				finish();
			} else {
				goResult(false);
				finish();
			}

		}
	};

	/**
	 * 使用移动安全支付支付
	 * 
	 * @param orderNum
	 * @param prodectData
	 * @param money
	 */
	private void usedMobileSecurePay(final String orderNum, final List<JsonMap<String, Object>> prodectData, final double money) {

		// Joins product names with commas and drops the trailing comma: ["A","B"] gives "A,B," and
		// then "A,B". It expects at least one product.
		String proListStr = "";
		for (JsonMap<String, Object> jsonMap : prodectData) {
			proListStr += jsonMap.getStringNoNull("ProductName") + ",";
		}
		proListStr = proListStr.substring(0, proListStr.length() - 1);

		// With an empty PRIVATE key the payment goes through getPayData, and otherwise through
		// helper.play. Both report to payCallBack.
		if (TextUtils.isEmpty(Keys.PRIVATE)) {
			getPayData(orderNum, proListStr, money, payCallBack);
		} else {
			helper.play(orderNum, proListStr, money, payCallBack);
		}
	}

	private void goResult(boolean isSuccess) {
		// msg1 carries the order number, msg2 the success flag and msg3 the paid amount as text.
		Intent intent = new Intent(this, ShoppingPayResultActivity.class);
		intent.putExtra("msg1", orderNumber);
		intent.putExtra("msg2", isSuccess);
		intent.putExtra("msg3", ActualPayPrice);
		startActivity(intent);
		finish();
	}

	

	/**
	 * 取消订单
	 * 
	 * @param orderNum
	 */
	private void cancelOrder(final String orderNum) {
		final Dialog dialog;
		dialog = new Dialog(this, R.style.MyDialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		View view;
		TextView tvCancel;
		TextView tvSure;
		view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_cancelorder, null);
		tvCancel = (TextView) view.findViewById(R.id.exit_cancel);
		tvSure = (TextView) view.findViewById(R.id.exit_sure);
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
				params.put("UserName",LoginUtil.getUserName(MyOrderActivity.this));
				GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
				getDataUtil.doPostMap("/ShoppingCartWebService.asmx/CloseOrderByOrderNum", "data", params, what_cancelOrder);
			}
		});
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * 确认收货
	 * 
	 * @param orderNum
	 */
	private void goReceiveGoods(final String orderNum) {
		loadingToast.show();
		// Stored so the what_receiveGoods reply can open the evaluation screen for this same
		// order.
		orderNumber = orderNum;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("orderNum", orderNum);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPost("/ShoppingCartWebService.asmx/UpdateOrdersbyOrderNum", "data", map, what_receiveGoods);
	}

	/**
	 * 按钮功能点击事件
	 */
	private ShoppingAllOrderListAdapter.IBtnFunClickCallBack btnFunClickCallBack = new ShoppingAllOrderListAdapter.IBtnFunClickCallBack() {

		@Override
		public void btnFunClick(View v, int position, JsonMap<String, Object> nowItemData) {
			TextView btnFun = (TextView) v;
			String btnText = btnFun.getText().toString().trim();

			if (getString(R.string.shopping_allorder_item_parent_btn_applyreturngoods).equals(btnText) || getString(R.string.shopping_allorder_item_parent_btn_returngoods).equals(btnText)
					|| getString(R.string.shopping_allorder_item_parent_btn_applyreturnmoney).equals(btnText) 
					|| getString(R.string.shopping_allorder_item_parent_btn_returnmoneydetail).equals(btnText)) {
				// 退货、退款相关按钮不做处理
			} else if (getString(R.string.shopping_allorder_item_parent_btn_receivegoods).equals(btnText)) {
				// 确认收货
				recevierOrder(nowItemData.getStringNoNull("OrderNum"));
			} else if (getString(R.string.shopping_allorder_item_parent_btn_seelogistical).equals(btnText)) {
				// 查看物流
				Intent intent=new Intent(MyOrderActivity.this,WebViewActivity.class);
				intent.putExtra("msg1", getResources().getString(R.string.shopping_allorder_item_parent_btn_seelogistical));
				intent.putExtra("msg2", "http://api.store.example/InvoiceInfo/InvoiceInfo.aspx?orderNum=");
				intent.putExtra("msg3", nowItemData.getStringNoNull("OrderNum"));
				startActivity(intent);
			} else if (getString(R.string.shopping_allorder_item_parent_btn_rejectreason).equals(btnText)) {
				// 驳回理由
			} else if (getString(R.string.shopping_allorder_item_parent_btn_cancelorder).equals(btnText)) {
				// 取消订单
				cancelOrder(nowItemData.getStringNoNull("OrderNum"));
			} else if (getString(R.string.shopping_allorder_item_parent_btn_paynow).equals(btnText)) {
				// 立即付款
				PayTypeId = nowItemData.getInt("PayTypeId");
				orderNumber = nowItemData.getStringNoNull("OrderNum");
				ActualPayPrice = nowItemData.getStringNoNull("RealTotal");
				proList = nowItemData.getList_JsonMap("OrderdetailList");
				goPay(PayTypeId);
			} else if (getString(R.string.shopping_allorder_item_parent_btn_evaluate).equals(btnText)) {
				// 追加评价
				Intent intent = new Intent(MyOrderActivity.this, OrderEvaluateActivity.class);
				intent.putExtra("msg1", nowItemData.getStringNoNull("OrderNum"));
				startActivity(intent);
			} else if (getString(R.string.shopping_allorder_item_parent_btn_selectevaluate).equals(btnText)) {
				// 查看评价
				Intent intent = new Intent(MyOrderActivity.this, OrderEvaluateActivity.class);
				intent.putExtra("msg1", nowItemData.getStringNoNull("OrderNum"));
				startActivity(intent);
			}
		}
	};

	

	protected BroadcastReceiver mpayBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A missing result extra counts as 0. Success and failure both reload the list from
			// scratch so it shows the server's current order state, and "launcher" is ignored.
			if ("payresult".equalsIgnoreCase(action)) {
				int result = intent.getIntExtra("result", 0);
				if (result == 0) {//成功
					getData_orderList(true, type);
				} else {//失败
					getData_orderList(true, type);
				}
			} else if ("launcher".equalsIgnoreCase(action)) {
				

			}
		}
	};

	/** 加载更多 监听 */
	private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {

		@Override
		public void loadMore() {
			// Passing false keeps the current rows, so the reply takes the append branch in
			// setAdatper_orderlist.
			getData_orderList(false, type);
		}

	};

	/** 列表item的点击事件 */
	public void myOrderItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, OrderDetailActivity.class);
		// Request code 1 makes onActivityResult reload the list when the detail screen returns
		// RESULT_OK.
		intent.putExtra("msg1", data_orderlist.get(position).getString("OrderNum"));
		startActivityForResult(intent, 1);
	}

	/**
	 * 获取数据
	 * 
	 * @param chearAllData
	 *            是否清空 所有数据
	 */
	private void getData_orderList(boolean chearAllData, int type) {
		loadingToast.show();
		// Dropping adapter and data before the request stops stale rows from showing while the new
		// page 0 loads.
		if (chearAllData) {
			lmlv_myorderList.setAdapter(null);
			adapter_orderlist = null;
			data_orderlist = null;
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userName", LoginUtil.getUserName(this));
		// currentPage and pageSize come from the list view's paging state, so page numbering is
		// owned by MyLoadMoreListView.
		params.put("currentPage", lmlv_myorderList.getNextPage());
		params.put("pageSize", lmlv_myorderList.getPageSize());
		params.put("type", type);
		params.put("num", "1");
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/ShoppingCartWebService.asmx/GetOrderByCreateTime", "orderCreateTime", params, what_callBack);
	}

	/** 访问网络数据 */
	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {

		@Override
		public void resultReturn(int flag, Object tag, SingletEntity entity) {
			// Dismissed on every reply, including network errors, since each request shows the
			// loading toast first. flag 1 means a reply arrived and -1 a network failure; other
			// flags do nothing.
			loadingToast.dismiss();
			if (flag == 1) {// 成功
				Integer what = (Integer) tag;
				String code = entity.getCode();
				String msg = entity.getMsg();

				// A non-zero code on any request except the list load shows the server message and
				// stops. The cash-pay request also reloads the current list after the message.
				if (!"0".equals(code) && what != what_callBack) {
					if (what != what_cashPay) {
						toast.showToast(msg);
						return;
					}
					// 现金支付失败（如余额不足）时提示并刷新列表
					toast.showToast(msg);
					getData_orderList(false, type);
					return;
				}

				if (what == what_callBack) {
					// The list reply is parsed from entity info into rows and handed to
					// setAdatper_orderlist, which decides between replacing and appending.
					List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper.getList_JsonMap(entity.getInfo());
					setAdatper_orderlist(list_jsonMap);
				} else if (what == what_cancelOrder) {
					toast.showToast(msg);
					getData_orderList(true, type);
				}  else if (what == what_receiveGoods) {
					toast.showToast(msg);
					Intent intent = new Intent(MyOrderActivity.this, OrderEvaluateActivity.class);
					intent.putExtra("msg1", orderNumber);
					startActivity(intent);
				} else if (what == what_getWechatInfo) {
					List<JsonMap<String, Object>> data = JsonParseHelper.getList_JsonMap(entity.getInfo());
					// A missing or empty prepay number means no payment request is sent and no
					// message is shown.
					if (((data != null) && (data.size() > 0))) {
						prepayId = data.get(0).getStringNoNull("WeiXinPrePayOrderNum");
						if (!TextUtils.isEmpty(prepayId)) {
							req = WeixiPay.genPayReq(req,prepayId);
							goPayByWeChat(prepayId);
						}
					}
				} else if (what == what_getWechatConfigInfo) {
					List<JsonMap<String, Object>> data = JsonParseHelper.getList_JsonMap(entity.getInfo());
					if (data.size() > 0) {
						JsonMap<String, Object> config = data.get(0);
						// Storing the config in the static Keys fields means later WeChat payments
						// skip the config request in goPay.
						Keys.WeiXinPaySignKey = config.getStringNoNull("WeiXinPaySignKey");
						Keys.WeiXinPartnerId = config.getStringNoNull("WeiXinPartnerId");
						Keys.WeiXinPartnerKey = config.getStringNoNull("WeiXinPartnerKey");
						Keys.WeiXinNotifyUrl = config.getStringNoNull("WeiXinNotifyUrl");
						if ("".equals(Keys.WeiXinPartnerId) || "".equals(Keys.WeiXinPartnerKey)) {
							toast.showToast("微信配置获取失败");
						} else {
							getPayWechatPreNumber();
						}
					}
				}else if (what==what_cashPay) {
					// With code 0, only these two exact messages act. Low balance refreshes by
					// appending, success reloads from scratch, and any other text does nothing.
					if (msg.equals("您的现金账户余额不足，请先充值后再进行支付！")) {
						toast.showToast(msg);
						getData_orderList(false, type);
					}else if (msg.equals("支付成功")) {
						getData_orderList(true, type);
					}
				}
			} else if (flag == -1) {// 网络错误
				toast.showToast(getString(R.string.neterror));
			}
		}

	};
}
