/*
 * Base activity that puts each subclass layout inside a shared wrapper with a title bar and a
 * new-order banner, and polls for new orders while the screen is visible. The wrapper is inflated
 * in onCreate. The setContentView overrides insert the subclass layout into its center, and the
 * initActivityTitle overloads funnel into two full versions that set up the back, title and
 * function controls. onResume starts a one-second timer that calls getNewOrder every 30 ticks.
 * flushOrder fills the banner for an order not seen before and starts a second timer that hides
 * it. onStop and onDestroy cancel both timers.
 */
package com.software.taobei;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.software.taobei.activity.MyProductInfoActivity;
import com.software.taobei.util.MyLog;
import com.software.taobei.util.StringUtil;
import com.software.taobei.util.getdata.DataUtil;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Picasso.Priority;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

public class AymActivity extends MyActivity {
	/**
	 * Wrapper layout inflated once in onCreate. Every view lookup and setContentView below goes
	 * through it, so none of these methods may run before onCreate.
	 */
	private View view;
	private LinearLayout center;
	protected TextView tv_title;
	/**
	 * 左上角的返回按钮
	 */
	protected ImageView btn_back;
	/**
	 * 右上角的功能按钮
	 */
	protected ImageView btn_fun;
	/**
	 * Text button that replaces btn_fun only in the five-argument initActivityTitle overload with
	 * istext set. The other paths leave it untouched.
	 */
	protected Button bt_fun;
	private TextView homepage_tv_time;
	private TextView homepage_tv_city;
	private TextView homepage_tv_name;
	private ImageView homepage_iv_product;
	private LinearLayout homepage_ll_sendmsg;

	private LinearLayout top;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before super.onCreate and before any content is
		// set, which is why it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Inflated without a parent. It becomes the window content only when a subclass calls
		// setContentView.
		view = getLayoutInflater().inflate(R.layout.all_activity_view, null);
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Title only: the delegate gets false, 0 and null, so the back button and the function button
	 * both end up INVISIBLE.
	 */
	protected void initActivityTitle(String title) {
		initActivityTitle(title, false, 0, null);
	}

	/**
	 * Binds the new-order banner views without touching the title controls, then hides the top bar
	 * with GONE so it takes no space.
	 */
	protected void initActivityChangeTitleColor() {

		top = (LinearLayout) view.findViewById(R.id.top);
		homepage_tv_time = (TextView) view.findViewById(R.id.homepage_tv_time);
		homepage_tv_name = (TextView) view.findViewById(R.id.homepage_tv_name);
		homepage_tv_city = (TextView) view.findViewById(R.id.homepage_tv_city);
		homepage_iv_product = (ImageView) view.findViewById(R.id.homepage_iv_product);
		homepage_ll_sendmsg = (LinearLayout) view.findViewById(R.id.homepage_ll_sendmsg);
		top.setVisibility(View.GONE);
	}

	protected void initActivityTitle(int titleResId) {
		initActivityTitle(getString(titleResId));
	}

	protected void initActivityTitle(String title, boolean isShowBack) {
		initActivityTitle(title, isShowBack, 0, null);
	}

	protected void initActivityTitle(int titleResId, boolean isShowBack) {
		initActivityTitle(getString(titleResId), isShowBack);
	}

	protected void initActivityTitle(String title, int resid, OnClickListener funOnClickListener) {
		initActivityTitle(title, false, resid, funOnClickListener);
	}

	protected void initActivityTitle(int titleResId, int resid, OnClickListener funOnClickListener) {
		initActivityTitle(getString(titleResId), resid, funOnClickListener);
	}

	protected void initActivityTitle(int titleResId, boolean isShowBack, int resid, OnClickListener funOnClickListener, boolean istext) {
		initActivityTitle(getString(titleResId), isShowBack, resid, funOnClickListener, istext);
	}

	/**
	 * Every overload without istext lands here. Views are looked up again on each call, so a
	 * second call simply reapplies the new state. INVISIBLE keeps the buttons' space reserved.
	 * Example: a positive drawable id and a listener show the function icon; resid 0 or a null
	 * listener hides it and clears its click handler.
	 */
	protected void initActivityTitle(String title, boolean isShowBack, int resid, OnClickListener funOnClickListener) {
		btn_back = (ImageView) view.findViewById(R.id.btn_back);
		btn_fun = (ImageView) view.findViewById(R.id.btn_fun);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		homepage_tv_time = (TextView) view.findViewById(R.id.homepage_tv_time);
		homepage_tv_name = (TextView) view.findViewById(R.id.homepage_tv_name);
		homepage_tv_city = (TextView) view.findViewById(R.id.homepage_tv_city);
		homepage_iv_product = (ImageView) view.findViewById(R.id.homepage_iv_product);
		homepage_ll_sendmsg = (LinearLayout) view.findViewById(R.id.homepage_ll_sendmsg);
		if (btn_back != null) {
			btn_back.setBackgroundColor(Color.TRANSPARENT);
			btn_back.setOnClickListener(clickListener);
			btn_back.setVisibility(isShowBack ? View.VISIBLE : View.INVISIBLE);
		}
		if (tv_title != null && title != null)
			tv_title.setText(title);
		if (btn_fun != null) {
			btn_fun.setBackgroundColor(Color.TRANSPARENT);
			if (resid > 0 && funOnClickListener != null) {
				btn_fun.setVisibility(View.VISIBLE);
				btn_fun.setImageResource(resid);
				btn_fun.setOnClickListener(funOnClickListener);
			} else {
				btn_fun.setVisibility(View.INVISIBLE);
				btn_fun.setOnClickListener(null);
			}
		}

	}

	/**
	 * Same as the four-argument version, except that when istext is true, resid is read as a
	 * string resource and shown on bt_fun, while btn_fun is removed with GONE. In the else branch
	 * bt_fun is left as it was.
	 */
	protected void initActivityTitle(String title, boolean isShowBack, int resid, OnClickListener funOnClickListener, boolean istext) {
		btn_back = (ImageView) view.findViewById(R.id.btn_back);
		btn_fun = (ImageView) view.findViewById(R.id.btn_fun);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		bt_fun = (Button) view.findViewById(R.id.bt_fun);
		homepage_tv_time = (TextView) view.findViewById(R.id.homepage_tv_time);
		homepage_tv_name = (TextView) view.findViewById(R.id.homepage_tv_name);
		homepage_tv_city = (TextView) view.findViewById(R.id.homepage_tv_city);
		homepage_iv_product = (ImageView) view.findViewById(R.id.homepage_iv_product);
		homepage_ll_sendmsg = (LinearLayout) view.findViewById(R.id.homepage_ll_sendmsg);
		if (btn_back != null) {
			btn_back.setBackgroundColor(Color.TRANSPARENT);
			btn_back.setOnClickListener(clickListener);
			btn_back.setVisibility(isShowBack ? View.VISIBLE : View.INVISIBLE);
		}
		if (tv_title != null && title != null)
			tv_title.setText(title);
		if (btn_fun != null) {
			btn_fun.setBackgroundColor(Color.TRANSPARENT);
			if (resid > 0 && funOnClickListener != null && !istext) {
				btn_fun.setVisibility(View.VISIBLE);
				btn_fun.setImageResource(resid);
				btn_fun.setOnClickListener(funOnClickListener);
			} else if (resid > 0 && funOnClickListener != null && istext) {
				btn_fun.setVisibility(View.GONE);
				bt_fun.setVisibility(View.VISIBLE);
				bt_fun.setText(getString(resid));
				bt_fun.setOnClickListener(funOnClickListener);
			} else {
				btn_fun.setVisibility(View.INVISIBLE);
				btn_fun.setOnClickListener(null);
			}
		}

	}

	protected void initActivityTitle(int titleResId, boolean isShowBack, int resid, OnClickListener funOnClickListener) {
		initActivityTitle(getString(titleResId), isShowBack, resid, funOnClickListener);
	}

	/**
	 * Shared back-button handler that closes the current activity.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};




	/**
	 * All three setContentView overrides put the subclass layout into the wrapper's center area
	 * instead of replacing the window content.
	 */
	@Override
	public void setContentView(int layoutResID) {
		View view = getLayoutInflater().inflate(layoutResID, null);
		setActivityView(view, null);
	}

	@Override
	public void setContentView(View view) {
		setActivityView(view, null);

	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		setActivityView(view, params);
	}

	/**
	 * Adds v to the center container, filling it in both directions when no params are given, and
	 * only then installs the wrapper as the window content. This way the wrapper's title bar and
	 * banner surround the subclass layout.
	 */
	private void setActivityView(View v, LayoutParams params) {
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.center);
		if (params == null) {
			layout.addView(v, new LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT));
		} else {
			layout.addView(v, params);
		}
		super.setContentView(view);
	}

	/** 添加订单的定时器 */
	private Timer timerFlush;
	/**
	 * Second timer, started only when a new order appears. It drives the countdown that hides the
	 * banner.
	 */
	private Timer timeFlushOrder;
	/**
	 * Seconds until the next poll. It is lowered once per tick and reset to 30 after each request,
	 * so a request goes out about every 30 seconds while the activity is resumed.
	 */
	private int checkorderseconds = 30;
	/**
	 * Ticks of the banner timer left before the banner is hidden, counted down by handlerOrder.
	 */
	private int orderdelete = 8;

	@Override
	protected void onResume() {
		super.onResume();
		// The null check stops a second resume from stacking another timer. onStop clears the
		// field so the next onResume starts a fresh one. The first tick comes after 1 s, then one
		// every 1 s.
		if (timerFlush == null) {
			timerFlush = new Timer();
			timerFlush.schedule(new FulshTime(), 1000, 1000);
		}
	}

	/**
	 * Runs on the Timer's own thread, so it only posts a message. The countdown and any UI work
	 * happen in handlerFlush on the thread that created the handler.
	 */
	private class FulshTime extends TimerTask {

		@Override
		public void run() {
			handlerFlush.sendEmptyMessage(what_flushTime);
		}
	}

	@Override
	protected void onStop() {
		// Stops both timers and nulls the fields so polling stops while the activity is not
		// visible and onResume can create the poll timer again.
		super.onStop();
		if (timerFlush != null) {
			timerFlush.cancel();
			timerFlush = null;
		}
		if (timeFlushOrder != null) {
			timeFlushOrder.cancel();
			timeFlushOrder = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Same cleanup as onStop, for timers still set at this point.
		super.onDestroy();
		if (timerFlush != null) {
			timerFlush.cancel();
			timerFlush = null;
		}
		if (timeFlushOrder != null) {
			timeFlushOrder.cancel();
			timeFlushOrder = null;
		}
	}

	/**
	 * Message code posted by FulshTime. handlerFlush does not inspect msg.what.
	 */
	private final int what_flushTime = 3;

	/**
	 * Each message stands for one elapsed second. Example: starting at 30, the 30th message brings
	 * it to 0, it is reset to 30 and getNewOrder fires, so the first request goes out about 30 s
	 * after onResume.
	 */
	private Handler handlerFlush = new Handler() {
		public void handleMessage(android.os.Message msg) {
			checkorderseconds--;
			if (checkorderseconds <= 0) {
				checkorderseconds = 30;// 每到0的时候就会重新计数
				getNewOrder();
			}
		};
	};
	/**
	 * 获取新的订单开始的时候
	 */
	private final int what_getNewOrder = 1;

	/**
	 * 获取最新的订单
	 * */
	private void getNewOrder() {
		// The request runs asynchronously. The result arrives in callBackResult with
		// what_getNewOrder as its tag, which is how the callback tells this request apart.
		MyLog.logMessage("查询的最新订单公共", "查询的最新订单公共");
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPost("/ProudctWebService.asmx/FirstPageNewOrder", what_getNewOrder);
	}

	/**
	 * 请求后台返回成功的时候
	 */
	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {

		@Override
		public void resultReturn(int flag, Object tag, SingletEntity result) {
			// Only flag 1 is handled. Other flags leave the banner as it was.
			if (flag == 1) {
				// The tag is the Integer passed to doPost, and it must be non-null to be unboxed
				// for the switch below.
				Integer what = (Integer) tag;
				switch (result.getCode()) {
				case "1":
					break;
				default:
					break;
				}
				result.getMsg();
				switch (what) {
				case what_getNewOrder:
					// A non-empty list shows the banner before flushOrder runs. flushOrder may
					// hide it again if the first order was already shown.
					List<JsonMap<String, Object>> jlist = JsonParseHelper.getList_JsonMap(result.getInfo());// 获取到最新的订单
					if (jlist.size() > 0) {
						homepage_ll_sendmsg.setVisibility(View.VISIBLE);
						flushOrder(jlist);// 刷新订单列表
					} else {
						homepage_ll_sendmsg.setVisibility(View.GONE);
					}

					break;

				default:
					break;
				}

			}
		}
	};

	/**
	 * Only the first order in the list is used. Its OrderNum is compared with the one saved
	 * through DataUtil, and a new number is saved at once. So the next poll that returns the same
	 * order hides the banner instead of showing it again.
	 */
	private void flushOrder(List<JsonMap<String, Object>> list) {
		if (list != null && list.size() > 0) {
			if (!list.get(0).getStringNoNull("OrderNum").equals(DataUtil.getNewOrderNum(AymActivity.this))) {
				// Started at most once. New orders that arrive while it runs reuse it instead of
				// restarting the count.
				if (timeFlushOrder == null) {
					timeFlushOrder = new Timer();
					timeFlushOrder.schedule(new FulshTimeOrder(), 1000, 1000);
				}

				homepage_ll_sendmsg.setVisibility(View.VISIBLE);
				DataUtil.setNewOrderNum(AymActivity.this, list.get(0).getStringNoNull("OrderNum"));
				List<JsonMap<String, Object>> productList = list.get(0).getList_JsonMap("ProductList");
				if (productList != null && productList.size() > 0) {
					final JsonMap<String, Object> productJson = productList.get(0);
					String path = productJson.getStringNoNull("ProductPic");
					if (!TextUtils.isEmpty(path)) {
						// Skips both reading and writing the Picasso memory cache, so a fresh
						// image is fetched for each new order. The same default drawable is shown
						// while loading and on failure.
						Picasso.with(AymActivity.this).load(path).placeholder(R.drawable.default__product_zheng).error(R.drawable.default__product_zheng).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).priority(Priority.HIGH)
								.into(homepage_iv_product);
					}
					// The listener captures productJson, so a click opens the detail screen for
					// this order's product, passing SalesName as msg1 and ProductId as msg2.
					homepage_ll_sendmsg.setOnClickListener(new OnClickListener() {
						public void onClick(View view) {
							Intent intent = new Intent(AymActivity.this, MyProductInfoActivity.class);
							intent.putExtra("msg1", productJson.getStringNoNull("SalesName"));
							intent.putExtra("msg2", productJson.getStringNoNull("ProductId"));
							startActivity(intent);
						};
					});
				}

				homepage_tv_city.setText(list.get(0).getStringNoNull("Address") + getResources().getString(R.string.neworder_tv_sign2));
				// When there is no nickname, the Phone value is shown after passing through
				// StringUtil.encryptionPhone.
				if (TextUtils.isEmpty(list.get(0).getStringNoNull("NickName"))) {
					homepage_tv_name.setText(StringUtil.encryptionPhone(list.get(0).getStringNoNull("Phone")));
				} else {
					homepage_tv_name.setText(list.get(0).getStringNoNull("NickName"));
				}
				// StrCreateTime is read as seconds. Above 60 it is shown in whole minutes by
				// integer division, so 150 becomes 2. At 60 or below, the raw string is shown with
				// the seconds suffix.
				int time = list.get(0).getInt("StrCreateTime");
				if (time > 60) {// 超过60秒时显示为分钟
					int minutes = time / 60;
					homepage_tv_time.setText(getResources().getString(R.string.neworder_tv_sign) + minutes + getResources().getString(R.string.minutes_sign));
				} else {
					homepage_tv_time.setText(getResources().getString(R.string.neworder_tv_sign) + list.get(0).getStringNoNull("StrCreateTime") + getResources().getString(R.string.second_sign));
				}

			} else {
				homepage_ll_sendmsg.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Message code posted by FulshTimeOrder. handlerOrder does not inspect it.
	 */
	private final int what_flushTimeOrder = 4;

	private class FulshTimeOrder extends TimerTask {

		@Override
		public void run() {
			handlerOrder.sendEmptyMessage(what_flushTimeOrder);
		}
	}

	/**
	 * Each tick lowers orderdelete. Starting from 8, the banner is hidden on the 8th tick, about 8
	 * s after the timer starts.
	 */
	private Handler handlerOrder = new Handler() {
		public void handleMessage(android.os.Message msg) {
			orderdelete--;
			if (orderdelete <= 0) {
				homepage_ll_sendmsg.setVisibility(View.GONE);
			}
		};
	};

}
