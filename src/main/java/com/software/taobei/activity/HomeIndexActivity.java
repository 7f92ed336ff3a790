/*
 * Shows the home tab. On create it draws the last cached home-page JSON from SharedPreferences,
 * then posts a request. A successful result is cached and passed to the same four builders, which
 * fill the auto-scrolling banner gallery with its dot indicator, five promotion images, a list
 * section and a grid section. A Timer posts to the main-thread handler each second, and the
 * handler moves the banner on every second tick unless it is held or was released within the last
 * second; the touch listener and handler share isDown and time. Pull-down refresh repeats the
 * request, and menu clicks switch tabs of the main screen or open other activities.
 */
package com.software.taobei.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.view.asyimgview.AsyImgView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.software.taobei.MyActivity;
import com.software.taobei.R;
import com.software.taobei.adapter.IndexAdvertisingAdapter;
import com.software.taobei.adapter.IndexGridViewAdapter;
import com.software.taobei.adapter.IndexListViewAdapter;
import com.software.taobei.util.UnitTransformUtil;
import com.software.taobei.util.getdata.LoginUtil;
import com.software.taobei.view.GridViewNoScroll;
import com.software.taobei.view.ListViewNoScroll;
import com.software.taobei.view.MyGallery;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

public class HomeIndexActivity extends MyActivity {
	// 广告栏是否正被按住
	private boolean isDown = false;
	// 每隔一次定时回调才翻页一次
	private boolean isFulshGuangGao = true;
	/**
	 * Time of the last finger release on the banner, in milliseconds since the epoch; the handler
	 * waits more than 1000 ms past it before auto-advancing.
	 */
	private long time;
	// 刷新控件
	@ViewInject(id = R.id.pull_refresh_scrollview_homeindex)
	private PullToRefreshScrollView refreshScrollView;
	// 顶部广告栏
	@ViewInject(id = R.id.i_g_guanggao)
	private MyGallery g_guanggao;
	// 广告栏的指示器
	@ViewInject(id = R.id.i_ll_guanggao_zhishiqi)
	private LinearLayout ll_guanggao;
	// 搜索按钮
	@ViewInject(click = "seach", id = R.id.i_btn_seach)
	private ImageButton ib_seach;
	// 广告栏数据源
	private List<JsonMap<String, Object>> data_guanggao;
	// 搜索框
	@ViewInject(id = R.id.i_et_keybod)
	private TextView et_keybod;
	// 菜单按钮
	@ViewInject(click = "maichang", id = R.id.i_ib_caidan_maichang)
	private ImageView ib_cuxiao;
	@ViewInject(click = "guanzhu", id = R.id.i_ib_caidan_guanzhu)
	private ImageView ib_guanzhu;
	@ViewInject(click = "dingdan", id = R.id.i_ib_caidan_dingdan)
	private ImageView ib_dingdan;
	@ViewInject(click = "geren", id = R.id.i_ib_caidan_geren)
	private ImageView ib_geren;
	// 立即购物
	@ViewInject(click = "goShopping", id = R.id.i_ib_caidan_goshopping)
	private ImageView ivGoShopping;
	// 促销活动的图片
	@ViewInject(id = R.id.index_aiv_1)
	private AsyImgView aiv1;
	@ViewInject(id = R.id.index_aiv_2)
	private AsyImgView aiv2;
	@ViewInject(id = R.id.index_aiv_3)
	private AsyImgView aiv3;
	@ViewInject(id = R.id.index_aiv_4)
	private AsyImgView aiv4;
	@ViewInject(id = R.id.index_aiv_5)
	private AsyImgView aiv5;
	// 促销活动的数据源
	private List<JsonMap<String, Object>> middleData;
	// 猜你喜欢 listview
	@ViewInject(id = R.id.index_lvns, itemClick = "ListViewItemClick")
	private ListViewNoScroll lvns;
	// 猜你喜欢 gridview
	@ViewInject(id = R.id.i_gv_product, itemClick = "GridViewItemClick")
	private GridViewNoScroll gvns;
	// 屏幕宽度
	private int widthPixels;
	// 猜你喜欢 listview 的适配器和数据源
	private BaseAdapter adapterListView;
	private List<JsonMap<String, Object>> dataListView;
    // 猜你喜欢 gridview 的适配器 
	private BaseAdapter adapterGridView;
	// 猜你喜欢 gridview 的数据源 
	private List<JsonMap<String, Object>> dataGridView;
	// 猜你喜欢 title 设置
	@ViewInject(id = R.id.index_tv_listview_title)
	private TextView tv_sanlou_title;
	@ViewInject(id = R.id.index_tv_gridview_title)
	private TextView tv_silou_title;
	
	/**
	 * Runs timerTask on its own background thread every 1000 ms after a 1000 ms delay, and is
	 * cancelled in onDestroy.
	 */
	private Timer timer;
	private HomeIndexActivity.FulstTimerTask timerTask;

	/**
	 * Runs on the Timer's thread, so it only posts message 0 to handler and leaves all gallery
	 * work to the main thread.
	 */
	private class FulstTimerTask extends TimerTask {
		@Override
		public void run() {
			handler.sendEmptyMessage(0);
		}

	}

	/**
	 * Built with the no-argument constructor during construction, so it uses the main thread's
	 * Looper and may touch the gallery safely.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Flipping on every tick lets the banner move at most once per two ticks, about every
			// two seconds.
			isFulshGuangGao = !isFulshGuangGao;

			if (isFulshGuangGao && !isDown) {
				if (System.currentTimeMillis() - time > 1000
						&& data_guanggao != null && data_guanggao.size() != 0) {
					// 没有按住广告栏且松手超过1000毫秒时自动翻到下一张
					// 获得当前的位置
					int defSelect = g_guanggao.getSelectedItemPosition();
					// If the gallery reports Integer.MAX_VALUE, the position is reset to the
					// middle and rounded down to a multiple of the banner count so the first
					// banner shows; e.g. 4 banners: 1073741823 % 4 = 3, giving 1073741820.
					if (defSelect == Integer.MAX_VALUE) {
						defSelect = Integer.MAX_VALUE / 2;
						if (defSelect % data_guanggao.size() != 0) {
							defSelect -= defSelect % data_guanggao.size();
						}
					}
					// 设置时自动加一
					g_guanggao.setSelection(++defSelect);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_index);
		
		//按照标准的手机分辨率,计算出整个手机的宽度
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		// Raw screen size in pixels, stored on the application object in both px and dp before
		// widthPixels is read back from it.
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		int widthdp = UnitTransformUtil.px2dip(this, width);
		int hightdp = UnitTransformUtil.px2dip(this, height);
		getMyApplication().setWidthdp(widthdp);
		getMyApplication().setHightdp(hightdp);
		getMyApplication().setWidthpx(width);
		getMyApplication().setHightpx(height);
		
		widthPixels = getMyApplication().getWidthpx();
		// The timer starts here and keeps ticking until onDestroy, even before any banner data
		// exists; the handler simply skips while data_guanggao is null or empty.
		timer = new Timer();
		if (timerTask == null)
			timerTask = new FulstTimerTask();
		timer.schedule(timerTask, 1000, 1000);
		// Any exception from unregistering is swallowed, so a receiver that is not registered does
		// not stop onCreate.
		try {
			unregisterReceiver(goShoppingCartBroadcastReceiver);
		} catch (Exception e) {
		}

		// 广告栏触摸监听
		g_guanggao.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN pauses auto-advance; ACTION_UP records the release time so the
				// handler waits over a second before moving again.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isDown = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					time = System.currentTimeMillis();
					isDown = false;
				}
				// Returning false leaves the event to the gallery, so swiping and item clicks
				// still work.
				return false;
			}
		});
		// 搜索框点击事件
		et_keybod.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tab 2 is the same target the search button's seach handler opens.
				getMyApplication().getMain().getTabHost().setCurrentTab(2);
			}
		});

		// 下拉刷新事件
		refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// Only pull-from-start is enabled, so only onPullDownToRefresh is ever triggered.
		refreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						getIndexAllData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
					}
				});
		// Cached content is drawn first so the page is not blank while the request is in flight;
		// the response later replaces it.
		setData();
		getIndexAllData();
	}

	@Override
	protected void onDestroy() {
		// Cancels the timer so no further ticks post to the handler once the activity is
		// destroyed.
		timer.cancel();
		super.onDestroy();
	}

	// 刷新广告栏
	private void flushGuangGao(final List<JsonMap<String, Object>> data) {
		// An empty list keeps the banners, listeners and list shown before.
		if (data.size() != 0) {
			// Shared with the handler, the indicator and the click listener below, so it changes
			// only together with the adapter.
			data_guanggao = data;
			BaseAdapter adapter = new IndexAdvertisingAdapter(this, data,
					R.layout.item_index_guanggao, new String[] { "Path" },
					new int[] { R.id.i_i_aiv_guanggao_pic },
					R.drawable.index_top_zhanweizhi);
			g_guanggao.setAdapter(adapter);

			// Gallery positions start near the middle of the int range and every user maps them
			// back with position % data.size(); aligning to a multiple selects the first banner,
			// e.g. 5 banners: 1073741823 % 5 = 3, giving 1073741820.
			int defSelect = Integer.MAX_VALUE / 2;
			if (defSelect % data.size() != 0) {
				defSelect -= defSelect % data.size();
			}
			// Draws the dots before the listener is attached; the later setSelection also reaches
			// onItemSelected.
			fulshGuangGaoZhiShiQi(defSelect);
			g_guanggao
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							fulshGuangGaoZhiShiQi(position);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
							// With nothing selected, the first dot is highlighted.
							fulshGuangGaoZhiShiQi(0);
						}
					});
			g_guanggao.setSelection(defSelect);
			g_guanggao
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Maps the large gallery position back to an index into data_guanggao.
							position = position % data_guanggao.size();
							Intent intent = new Intent(HomeIndexActivity.this,
									MyProductInfoActivity.class);
							intent.putExtra("msg1", data_guanggao.get(position)
									.getString("Title"));
							intent.putExtra("msg2", data_guanggao
									.get(position).getString("ProductId"));
							startActivity(intent);
						}
					});
		}
	}

	// 刷新广告栏指示器
	private void fulshGuangGaoZhiShiQi(int selectPposition) {
		// Rebuilds every dot on each call; with no banner or only one, the row is left empty.
		ll_guanggao.removeAllViews();
		if (data_guanggao == null || data_guanggao.size() <= 1) {
			return;
		}
		// E.g. 3 banners and position 1073741824: 1073741824 % 3 = 1, so the second dot is
		// selected.
		selectPposition = selectPposition % data_guanggao.size();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(4, 0, 4, 0);
		for (int i = 0; i < data_guanggao.size(); i++) {
			ImageView iv = new ImageView(this,null, 0, R.style.defaultImgBG);
			if (i == selectPposition) {
				iv.setImageResource(R.drawable.ind_selected);
			} else {
				iv.setImageResource(R.drawable.ind_normal);
			}
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			ll_guanggao.addView(iv, lp);
		}
	}

	// 搜索
	public void seach(View v) {
	    // Same tab switch as tapping the search box.
	    getMyApplication().getMain().getTabHost().setCurrentTab(2);
	}

	// 促销活动
	public void maichang(View v) {
		
	}

	// 我的订单
	public void dingdan(View v) {
        // Tab 1 of the main screen's tab host.
        getMyApplication().getMain().getTabHost().setCurrentTab(1);
	}

	// 我的关注
	public void guanzhu(View v) {
		
		Intent intent = new Intent();
		// Users who are not logged in get the login screen instead of their liked-product list.
		if(!LoginUtil.isLogin(this)){
			intent.setClass(this, UserLoginActivity.class);
		}else{
			intent.setClass(this, UserLikeProductListActivity.class);
		}
		startActivity(intent);
	}

	// 我的个人
	public void geren(View v) {
		 // Tab 4 of the main screen's tab host.
		 getMyApplication().getMain().getTabHost().setCurrentTab(4);
	}

	// 立即购物按键
	public void goShopping(View v) {
		// Switches to tab 3, then broadcasts the action GoShoppingCartBroadcastReceiver to any
		// receiver registered for it.
		getMyApplication().getMain().getTabHost().setCurrentTab(3);
		 Intent intent = new Intent("GoShoppingCartBroadcastReceiver");
		 sendBroadcast(intent);
	}

	// 网络请求刷新
	private void getIndexAllData() {
		// The loading toast is dismissed in callBackResult whatever the outcome.
		loadingToast.show();
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		// what_getIndexHome travels as the tag and comes back in resultReturn to identify this
		// request.
		getDataUtil.doPost("/ProudctWebService.asmx/GetHomePageAdContentList",
				what_getIndexHome);
	}

	// 初始化时用缓存填充数据
	public void setData() {
		// Same file and key that callBackResult writes after a successful response.
		SharedPreferences sp = getSharedPreferences("sp_index",
				Context.MODE_APPEND);
		String json = sp.getString("sp_indexkey", "");
		List<JsonMap<String, Object>> data = JsonParseHelper
				.getList_JsonMap(json);
		if (data.size() != 0) {
			// Only the first element is read, the same shape in which the server response is
			// stored.
			JsonMap<String, Object> info = data.get(0);
			flushGuangGao(info.getList_JsonMap("GetMobileHomeBannerList"));
			setMiddleData(info.getList_JsonMap("GetMobileSalpaleList"));
			setAdatperToListView(info.getList_JsonMap("GetMobileF1List"));
			setAdatperToGridView(info.getList_JsonMap("GetMobileF2List"));
		}
	}

	// 设置中间的部分
	private void setMiddleData(final List<JsonMap<String, Object>> data) {

		// Expects at least five entries, mapped in order to aiv1 to aiv5. The click listener
		// relies on the same order. Fewer keep what was shown before.
		if (data.size() < 5) {
			return;
		}
		// Kept for onClickListener, which maps a tapped image back to its entry by index.
		middleData = data;

		aiv1.setImgUrl(data.get(0).getStringNoNull("Path"));
		aiv2.setImgUrl(data.get(1).getStringNoNull("Path"));
		aiv3.setImgUrl(data.get(2).getStringNoNull("Path"));
		aiv4.setImgUrl(data.get(3).getStringNoNull("Path"));
		aiv5.setImgUrl(data.get(4).getStringNoNull("Path"));

		aiv1.setOnClickListener(onClickListener);
		aiv2.setOnClickListener(onClickListener);
		aiv3.setOnClickListener(onClickListener);
		aiv4.setOnClickListener(onClickListener);
		aiv5.setOnClickListener(onClickListener);

	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Maps each image id to the index it was filled from in setMiddleData.
			int position = -1;
			switch (v.getId()) {
			case R.id.index_aiv_1:
				position = 0;
				break;
			case R.id.index_aiv_2:
				position = 1;
				break;
			case R.id.index_aiv_3:
				position = 2;
				break;
			case R.id.index_aiv_4:
				position = 3;
				break;
			case R.id.index_aiv_5:
				position = 4;
				break;
			default:
				break;
			}

			Intent intent = new Intent(HomeIndexActivity.this, ProductAdvertisListActivity.class);
			// Passes the entry's Title and PlateInfoId to the advertised-product list.
			intent.putExtra("msg1", middleData.get(position).getString("Title"));
			intent.putExtra("msg2", middleData.get(position).getString("PlateInfoId"));
			startActivity(intent);
		}
	};

	// 设置三楼，四楼
	private void setAdatperToListView(List<JsonMap<String, Object>> data) {
		if (!(data.size() == 0 || data == null
				|| (data.size() == 0 || data == null))) {

			// The section title comes from Title2 of the first item.
			tv_sanlou_title.setText(data.get(0).getStringNoNull("Title2"));
			dataListView = data;
			adapterListView = new IndexListViewAdapter(this, dataListView,
					R.layout.item_index_listview, new String[] { "Path",
							"Title", "Desc", "ShowPrice" }, new int[] {
							R.id.item_index_aiv_picture,
							R.id.item_index_tv_name,
							R.id.item_index_tv_description,
							R.id.item_index_tv_price },
					R.drawable.img_def_product);
			// A new adapter is built and set on every refresh, then notified.
			lvns.setAdapter(adapterListView);
			adapterListView.notifyDataSetChanged();
		}
	}

	/**
	 * Wired through the itemClick attribute of ViewInject; position indexes dataListView directly.
	 */
	public void ListViewItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Intent intent = new Intent(this, MyProductInfoActivity.class);
		intent.putExtra("msg1", dataListView.get(position).getString("Title"));
		intent.putExtra("msg2",
				dataListView.get(position).getString("ProductId"));
		startActivity(intent);
	}

	// 设置2*n的九宫格
	private void setAdatperToGridView(List<JsonMap<String, Object>> data) {
		if (!(data.size() == 0 || data == null
				|| (data.size() == 0 || data == null))) {
			// The grid section reads its title the same way, from Title2 of the first item.
			tv_silou_title.setText(data.get(0).getStringNoNull("Title2"));
			dataGridView = data;

			adapterGridView = new IndexGridViewAdapter(this, dataGridView,
					R.layout.item_homeindex_gv_tuijian, new String[] { "Path",
							"Title", "ShowPrice" }, new int[] {
							R.id.index_item_gridview_aiv,
							R.id.index_item_gridview_tv_name,
							R.id.index_item_gridview_tv_price },
					R.drawable.index_test_product);
			gvns.setAdapter(adapterGridView);
			adapterGridView.notifyDataSetChanged();

		}
	}

	/**
	 * Wired through ViewInject like ListViewItemClick and opens the product screen with the same
	 * two extras.
	 */
	public void GridViewItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Intent intent = new Intent(this, MyProductInfoActivity.class);
		intent.putExtra("msg1", dataGridView.get(position).getString("Title"));
		intent.putExtra("msg2",
				dataGridView.get(position).getString("ProductId"));
		startActivity(intent);
	}

	/**
	 * Request tag passed to doPost and compared against the tag in resultReturn.
	 */
	private final int what_getIndexHome = 1;
	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {

		@SuppressWarnings("unchecked")
		@Override
		public void resultReturn(int flag, Object tag, SingletEntity entity) {
			// Dismissing the toast and ending the pull-refresh come before the flag checks, so
			// both happen for every flag.
			loadingToast.dismiss();
			refreshScrollView.onRefreshComplete();
			if (flag == 1) {
				Integer what = (Integer) tag;
				String code = entity.getCode();
				String msg = entity.getMsg();
				if (what == what_getIndexHome ) {
					// Code "0" means success; any other code shows the server's message and leaves
					// the page unchanged.
					if (!"0".equals(code)) {
						toast.showToast(msg);
					} else {
						List<JsonMap<String, Object>> data = JsonParseHelper
								.getList_JsonMap(entity.getInfo());
						
						
						if(data.size()>0) {

							JsonMap<String, Object> info=data.get(0);
							
							// Stores the raw info string so setData can rebuild the page on the
							// next launch.
							SharedPreferences sp = getSharedPreferences(
									"sp_index", Context.MODE_APPEND);
							sp.edit()
									.putString("sp_indexkey", entity.getInfo())
									.commit();
							
							// 刷新广告栏
							flushGuangGao(info.getList_JsonMap("GetMobileHomeBannerList"));
							// 设置中间的部分
							setMiddleData(info.getList_JsonMap("GetMobileSalpaleList"));
							// 设置三楼，四楼
							setAdatperToListView(info.getList_JsonMap("GetMobileF1List"));
							// 设置五楼
							setAdatperToGridView(info.getList_JsonMap("GetMobileF2List"));
						}
						

					}
				}
				} else if (flag == -1) {
					// Flag -1 is a network failure; the cached page stays on screen.
					toast.showToast(getString(R.string.neterror));
				}
			}
		};
}
