/*
 * Base activity that gives each screen a toast helper, a loading indicator and a data-request
 * helper, and closes itself when the go-to-cart broadcast arrives. Each setContentView overload
 * fills @ViewInject fields after the layout is set and binds their named handlers by reflection.
 * It also drives an endless banner gallery. flushGuangGao fills the gallery and centres it on a
 * large position, a timer task posts messages, and the handler advances the gallery on the main
 * thread. getPayData fetches the Alipay settings from the server, stores them in static fields and
 * only then starts a payment.
 */
package com.software.taobei;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.alipay.android.msp.demo.Keys;
import com.alipay.android.msp.demo.UsedMobileSecurePayHelper;
import com.software.taobei.adapter.IndexAdvertisingAdapter;
import com.software.taobei.util.Confing;
import com.software.taobei.util.LoadingToast;
import com.software.taobei.util.ToastUtil;
import com.software.taobei.util.getdata.GetDataQueue;
import com.software.taobei.view.MyGallery;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 所有界面的基类：提示框、加载框、数据请求、@ViewInject 注入、广告轮播、支付宝支付配置
 */
public class MyActivity extends FragmentActivity {
	protected ToastUtil toast;
	protected LoadingToast loadingToast;
	protected GetServicesDataUtil getDataUtil;

	/**
	 * 去购物车的广播：收到后关闭当前界面，回到主界面的购物车；首页等标签页自己取消注册
	 */
	protected BroadcastReceiver goShoppingCartBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		toast = new ToastUtil(this);
		loadingToast = new LoadingToast(this);
		getDataUtil = new GetServicesDataUtil(this);
		// Registered for every screen, so one broadcast with this action finishes each open
		// subclass that has not unregistered.
		registerReceiver(goShoppingCartBroadcastReceiver, new IntentFilter("GoShoppingCartBroadcastReceiver"));
	}

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws when the receiver was already removed, so the exception is
		// swallowed and destruction continues.
		try {
			unregisterReceiver(goShoppingCartBroadcastReceiver);
		} catch (Exception e) {
			// 已经取消注册
		}
		loadingToast.dismiss();
		super.onDestroy();
	}

	public MyApplication getMyApplication() {
		return (MyApplication) getApplication();
	}

	/**
	 * 判断是否有可用的网络
	 */
	public boolean isNetworkConnected(Context context) {
		// Returns false when the connectivity service is missing, when there is no active network,
		// or when the active network reports that it is not available.
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

	/**
	 * 弹出窗口时窗口变暗（true：1.0→0.5，false：0.5→1.0）
	 */
	public void setWindowAlpa(boolean isopen) {
		final Window window = getWindow();
		final WindowManager.LayoutParams lp = window.getAttributes();
		// Dimming behind is turned on, and then the window's own alpha is animated over 400 ms.
		// The same LayoutParams object is edited and re-applied on each frame.
		window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		ValueAnimator animator;
		if (isopen) {
			animator = ValueAnimator.ofFloat(1.0f, 0.5f);
		} else {
			animator = ValueAnimator.ofFloat(0.5f, 1.0f);
		}
		animator.setDuration(400);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				lp.alpha = (Float) animation.getAnimatedValue();
				window.setAttributes(lp);
			}
		});
		animator.start();
	}

	// ----------------------------------- @ViewInject 注入 -----------------------------------

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Injection runs right after the content view is set, so annotated fields are filled by
		// the time setContentView returns. Calling it again re-injects from the new layout.
		injectViews();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		injectViews();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		injectViews();
	}

	/**
	 * 按 id 给本类及父类中带 @ViewInject 的字段赋值，并绑定 click / itemClick / itemLongClick 指定的方法
	 */
	private void injectViews() {
		Class<?> cls = getClass();
		// Walks from the runtime class up through its superclasses and stops at MyActivity, so
		// annotated fields declared in MyActivity itself or its ancestors are never injected.
		while (cls != null && cls != MyActivity.class) {
			for (Field field : cls.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = findViewById(inject.id());
				// An id that is not in the current layout leaves the field unchanged and binds no
				// handlers.
				if (view == null) {
					continue;
				}
				try {
					// Private fields need setAccessible before set; an access failure is rethrown
					// unchecked.
					field.setAccessible(true);
					field.set(this, view);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
				bindClick(view, inject.click());
				// A click handler is bound for every found view, but item click and item
				// long-click handlers are bound only for AdapterView subclasses such as ListView
				// or Gallery.
				if (view instanceof AdapterView) {
					bindItemClick((AdapterView<?>) view, inject.itemClick());
					bindItemLongClick((AdapterView<?>) view, inject.itemLongClick());
				}
			}
			cls = cls.getSuperclass();
		}
	}

	/** 找不到的方法返回 null（对应的事件不绑定） */
	private Method findHandler(String name, Class<?>... params) {
		// getMethod sees only public methods, including inherited ones, so a handler must be
		// public and match the exact parameter types. Otherwise null is returned and the event
		// stays unbound.
		if (name == null || name.length() == 0) {
			return null;
		}
		try {
			return getClass().getMethod(name, params);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	private Object invokeHandler(Method method, Object... args) {
		try {
			// The handler's own exception is unwrapped: runtime exceptions and errors propagate
			// unchanged, and checked ones are wrapped in a RuntimeException.
			return method.invoke(this, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private void bindClick(View view, String name) {
		// Click handlers take a single View argument, e.g. public void save(View v).
		final Method method = findHandler(name, View.class);
		if (method == null) {
			return;
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				invokeHandler(method, v);
			}
		});
	}

	private void bindItemClick(AdapterView<?> view, String name) {
		// Item handlers must match the OnItemClickListener signature (AdapterView, View, int,
		// long).
		final Method method = findHandler(name, AdapterView.class, View.class, int.class, long.class);
		if (method == null) {
			return;
		}
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				invokeHandler(method, parent, v, position, id);
			}
		});
	}

	private void bindItemLongClick(AdapterView<?> view, String name) {
		final Method method = findHandler(name, AdapterView.class, View.class, int.class, long.class);
		if (method == null) {
			return;
		}
		view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				Object result = invokeHandler(method, parent, v, position, id);
				// A handler returning Boolean true consumes the long click. A void handler returns
				// null, so the event is not consumed.
				return result instanceof Boolean && (Boolean) result;
			}
		});
	}

	// ----------------------------------- 广告轮播 -----------------------------------

	private List<JsonMap<String, Object>> guanggaoData;
	private LinearLayout guanggaoIndicator;
	private MyGallery guanggaoGallery;
	private boolean isGuanggaoDown = false;// 手指是否放在广告上
	private long guanggaoUpTime;// 手指离开广告的时间
	/**
	 * Toggled by each handler message. Because it starts as true, the first message flips it to
	 * false, so the gallery advances only on the second, fourth and later even messages.
	 */
	private boolean isFulshGuangGao = true;

	/**
	 * 广告自动翻页：每秒一次，隔一次翻一张；按住广告或松手不到1秒时不翻
	 */
	private Handler guanggaoHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			isFulshGuangGao = !isFulshGuangGao;
			// There is no advance while a finger is on the banner, or within 1000 ms of lifting
			// it, as recorded by the touch listener set in flushGuangGao.
			if (isFulshGuangGao && !isGuanggaoDown && System.currentTimeMillis() - guanggaoUpTime > 1000) {
				if (guanggaoGallery != null && guanggaoData != null && guanggaoData.size() != 0) {
					int defSelect = guanggaoGallery.getSelectedItemPosition();
					// At the very last position there is no next item, so the selection is reset
					// to the middle and aligned to the first ad the same way as in flushGuangGao,
					// then incremented.
					if (defSelect == Integer.MAX_VALUE) {
						defSelect = Integer.MAX_VALUE / 2;
						if (defSelect % guanggaoData.size() != 0) {
							defSelect -= defSelect % guanggaoData.size();
						}
					}
					guanggaoGallery.setSelection(++defSelect);
				} else if (guanggaoGallery == null && findViewById(R.id.i_g_guanggao) instanceof MyGallery) {
					// 首页自己填充广告位（不经过 flushGuangGao）：翻布局里的广告位
					MyGallery gallery = (MyGallery) findViewById(R.id.i_g_guanggao);
					// A banner without an adapter has nothing to page, so nothing happens.
					if (gallery.getAdapter() != null) {
						gallery.setSelection(gallery.getSelectedItemPosition() + 1);
					}
				}
			}
		}
	};

	/**
	 * 广告轮播的定时任务（Timer 线程里只发消息，在主线程翻页）
	 */
	public class FulstTimerTask extends TimerTask {
		@Override
		public void run() {
			if (isDestroyed()) {
				cancel();// 页面已关闭，轮播停止
			} else {
				guanggaoHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * 刷新轮播广告
	 *
	 * @param data      广告列表（ImagePath, Type, ParamValue, Title）
	 * @param indicator 指示点
	 * @param gallery   广告位
	 * @param flag      IndexAdvertisingAdapter 的显示方式（0 广告高度，1 正方形）
	 */
	public void flushGuangGao(List<JsonMap<String, Object>> data, LinearLayout indicator, MyGallery gallery, int flag) {
		// The fields are stored even when data is empty. The handler then finds an empty list and
		// does not page, and the gallery is not given a new adapter.
		guanggaoData = data;
		guanggaoIndicator = indicator;
		guanggaoGallery = gallery;
		if (data.size() != 0) {
			// The screen width in pixels is passed to the adapter together with the flag that
			// chooses between banner height and square display.
			int widthPixels = getResources().getDisplayMetrics().widthPixels;
			BaseAdapter adg = new IndexAdvertisingAdapter(this, data, R.layout.item_index_guanggao, new String[]{"ImagePath"}, new int[]{R.id.i_i_aiv_guanggao_pic},
					R.drawable.default_guanggap_img, flag, widthPixels);
			gallery.setAdapter(adg);

			// 从中间位置开始，并对齐到第一张广告，以便可以左右无限滑动
			final int select = (0x7fffffff / 2);
			// MAX_VALUE / 2 is 1073741823. It is rounded down to a multiple of the ad count so
			// that position % size starts at 0: 4 ads give 1073741820, while 3 ads divide it
			// exactly.
			int selectq = select;
			if (select % data.size() != 0) {
				selectq = select - select % data.size();
			}
			// The dots are drawn once for the start position; after that, the selection listener
			// keeps them in step with the gallery.
			flushGuangGaoIndicator(selectq);
			gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					flushGuangGaoIndicator(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					flushGuangGaoIndicator(0);
				}
			});
			gallery.setSelection(selectq);
			gallery.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Press and release are only recorded. Returning false leaves the touch to the
					// gallery, so swiping and item clicks still work.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						isGuanggaoDown = true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						guanggaoUpTime = System.currentTimeMillis();
						isGuanggaoDown = false;
					}
					return false;
				}
			});
		}
	}

	/**
	 * 点击广告后的跳转
	 */
	public void guanggaoItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Does nothing before any banner data has been set, or when that data is empty.
		if (guanggaoData == null || guanggaoData.size() == 0) {
			return;
		}
		// Gallery positions are virtual, so position % size picks the ad: position 1073741821 with
		// 4 ads gives index 1. That ad's Type, ParamValue and Title are handed to the
		// application's intentPublicAll.
		JsonMap<String, Object> item = guanggaoData.get(position % guanggaoData.size());
		getMyApplication().intentPublicAll(item.getStringNoNull("Type"), item.getStringNoNull("ParamValue"), item.getStringNoNull("Title"), this);
	}

	/**
	 * 广告指示点（两张以上广告时显示）
	 */
	private void flushGuangGaoIndicator(int position) {
		// Old dots are always removed, so a single ad ends up with no dots at all.
		guanggaoIndicator.removeAllViews();
		if (guanggaoData != null && guanggaoData.size() > 1) {
			// Maps the virtual position to an ad index the same way as guanggaoItemClick.
			// onNothingSelected passes 0, which marks the first dot.
			int showposition = position % guanggaoData.size();
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(4, 0, 4, 0);
			for (int i = 0; i < guanggaoData.size(); i++) {
				ImageView iv = new ImageView(this, null, 0, R.style.defaultImgBG);
				if (i == showposition)
					iv.setImageResource(R.drawable.ind_selected);
				else
					iv.setImageResource(R.drawable.ind_normal);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				guanggaoIndicator.addView(iv, lp);
			}
		}
	}

	// ----------------------------------- 支付宝 -----------------------------------

	/**
	 * 支付宝参数还没有取到时：先从后台取支付宝配置，再调起支付
	 */
	public void getPayData(final String orderNum, final String subject, final double money, final UsedMobileSecurePayHelper.IPayCallBack callBack) {
		// The loading indicator covers only the configuration request and is dismissed before any
		// payment starts.
		loadingToast.show();
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ShoppingCartWebService.asmx/GetWebAlipayConfig");
		queue.setParams(new HashMap<String, Object>());
		queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {

			@Override
			public void onLoaded(GetServicesDataQueue entity) {
				loadingToast.dismiss();
				// On a failed request or an empty Info list, only a network-error toast is shown;
				// no payment starts and the callback is not called.
				if (!entity.isOk()) {
					toast.showToast(R.string.neterror);
					return;
				}
				List<JsonMap<String, Object>> list = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
				if (list.size() == 0) {
					toast.showToast(R.string.neterror);
					return;
				}
				JsonMap<String, Object> info = list.get(0);
				// The settings go into static fields of Confing and Keys, so they are shared by
				// every screen for the rest of the process. Keys are filled before the pay helper
				// is created.
				Confing.PayPartnerID = info.getStringNoNull("PartnerID");
				Confing.PaySellerNo = info.getStringNoNull("SellerNo");
				Confing.PayPrivateKey = info.getStringNoNull("PrivateKey");
				Confing.RSA_ALIPAY_PUBLIC = info.getStringNoNull("AlipayPublicKey");
				Confing.PayNotifyUrl = info.getStringNoNull("NotifyUrl");
				Keys.PRIVATE = Confing.PayPrivateKey;
				Keys.DEFAULT_PARTNER = Confing.PayPartnerID;
				Keys.DEFAULT_SELLER = Confing.PaySellerNo;
				Keys.URL = Confing.PayNotifyUrl;
				Keys.PUBLIC = Confing.RSA_ALIPAY_PUBLIC;
				// Payment starts only after the settings are stored, using the order number,
				// subject, amount and the caller's callback.
				new UsedMobileSecurePayHelper(MyActivity.this).play(orderNum, subject, money, callBack);
			}
		});
		getDataUtil.getData(queue);
	}
}
