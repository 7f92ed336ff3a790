/*
 * Runs the app's home screen, which fills itself from one web service call. onCreate stores the
 * screen size in dp and px on the application object, starts a once-per-second timer task and
 * requests the home page content. The shared callback callBackResult reads the first element of
 * the reply and saves the raw JSON to shared preferences. It then fills the banner gallery, the
 * category grid, three vertical product lists and three horizontally scrolling grids. Every item
 * click in those sections goes through intentPublicAll, which maps a type string to a target
 * screen and asks for login on some types. Pulling down repeats the request, and two back presses
 * within two seconds end the process.
 */
package com.software.taobei.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.util.log.Log;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.software.taobei.AymActivity;
import com.software.taobei.MyActivity;
import com.software.taobei.R;
import com.software.taobei.adapter.HomePageHengAdapter;
import com.software.taobei.adapter.HomePageShuAdapter;
import com.software.taobei.adapter.IndexAdvertisingAdapter;
import com.software.taobei.adapter.IndexClassAdapter;
import com.software.taobei.util.UnitTransformUtil;
import com.software.taobei.util.getdata.LoginUtil;
import com.software.taobei.view.GridViewNoScroll;
import com.software.taobei.view.ListViewNoScroll;
import com.software.taobei.view.MyGallery;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 首页
 *
 */
public class HomePageActivity extends AymActivity {

	// 八个类别
	@ViewInject(id = R.id.gv_index_class)
	private GridViewNoScroll gv_index_class;
	/**
	 * Pull from start only; callBackResult calls onRefreshComplete on every reply so the refresh
	 * indicator stops whether the request succeeded or not.
	 */
	@ViewInject(id = R.id.pull_refresh_scrollview_homeindex)
	private PullToRefreshScrollView refreshScrollView;// 到顶刷新的scrollview

	/**
	 * Assigned only in setMiddleClassData; classItemClick indexes it by grid position, so it must
	 * stay the same list the adapter was given.
	 */
	private List<JsonMap<String, Object>> data_class;
	private IndexClassAdapter classadapter;

	// 轮播广告
	@ViewInject(id = R.id.i_g_guanggao)
	private MyGallery g_guanggao;
	@ViewInject(id = R.id.i_ll_guanggao_zhishiqi)
	private LinearLayout ll_guanggao;
	/**
	 * Banner list shared by flushGuangGao, the indicator builder and the gallery click listener;
	 * gallery positions are reduced modulo its size before indexing it.
	 */
	private List<JsonMap<String, Object>> data_guanggao;
	/**
	 * Created and scheduled in onCreate and cancelled in onDestroy; the task object is reused if
	 * it already exists.
	 */
	private Timer timer;
	private MyActivity.FulstTimerTask timerTask;
	/**
	 * Screen width in px, read back from the application after onCreate stores it, and passed to
	 * the banner and vertical list adapters.
	 */
	private int widthPixels;
	/**
	 * Written only by the gallery touch listener: set on ACTION_DOWN and cleared on ACTION_UP,
	 * when time also records the release moment in milliseconds.
	 */
	private boolean isDown = false;// 判断手指是否放在广告位上
	private long time;// 判断手指离开后的时间
	private boolean isFulshGuangGao = true;// 是否启动了轮播广告

	// top-》大图片
	@ViewInject(id = R.id.homepage_shu_lvns_one, itemClick = "ListViewOneItemClick")
	private ListViewNoScroll homepage_shu_lvns_one;
	@ViewInject(id = R.id.homepage_shu_lvns_two, itemClick = "ListViewTwoItemClick")
	private ListViewNoScroll homepage_shu_lvns_two;
	@ViewInject(id = R.id.homepage_shu_lvns_three, itemClick = "ListViewThreeItemClick")
	private ListViewNoScroll homepage_shu_lvns_three;

	// 中间文本信息title
	@ViewInject(id = R.id.homepage_heng_tv_title_one)
	private TextView homepage_heng_tv_title_one;
	@ViewInject(id = R.id.homepage_heng_tv_title_two)
	private TextView homepage_heng_tv_title_two;
	@ViewInject(id = R.id.homepage_heng_tv_title_three)
	private TextView homepage_heng_tv_title_three;

	// 中间大图下面的-小图
	@ViewInject(id = R.id.homepage_heng_gvns_one, itemClick = "guessOneItemClick")
	private GridViewNoScroll homepage_heng_gvns_one;
	@ViewInject(id = R.id.homepage_heng_gvns_two, itemClick = "guessTwoItemClick")
	private GridViewNoScroll homepage_heng_gvns_two;
	@ViewInject(id = R.id.homepage_heng_gvns_three, itemClick = "guessThreeItemClick")
	private GridViewNoScroll homepage_heng_gvns_three;

	public void ListViewOneItemClick(AdapterView<?> parent, View view, int position, long id) {
		intentPublicAll(listBigDataOne.get(position).getStringNoNull("Type"), listBigDataOne.get(position).getStringNoNull("ParamValue"), listBigDataOne.get(position).getStringNoNull("Title"), this);
	}

	/**
	 * Same as the first handler but for listBigDataTwo, which setShuListDataTwo set when the
	 * second vertical list was filled.
	 */
	public void ListViewTwoItemClick(AdapterView<?> parent, View view, int position, long id) {
		intentPublicAll(listBigDataTwo.get(position).getStringNoNull("Type"), listBigDataTwo.get(position).getStringNoNull("ParamValue"), listBigDataTwo.get(position).getStringNoNull("Title"), this);
	}

	/**
	 * Same as the first handler but for listBigDataThree, which setShuListDataThree set.
	 */
	public void ListViewThreeItemClick(AdapterView<?> parent, View view, int position, long id) {
		intentPublicAll(listBigDataThree.get(position).getStringNoNull("Type"), listBigDataThree.get(position).getStringNoNull("ParamValue"), listBigDataThree.get(position).getStringNoNull("Title"), this);
	}

	/**
	 * Bound through itemClick on the first horizontal grid; listSmallDataOne is only assigned when
	 * a non-empty list arrives, so it always matches the adapter that produced the clicked item.
	 */
	public void guessOneItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		intentPublicAll(listSmallDataOne.get(position).getStringNoNull("Type"), listSmallDataOne.get(position).getStringNoNull("ParamValue"), listSmallDataOne.get(position).getStringNoNull("Title"), this);
	}

	/**
	 * Same lookup for the second horizontal grid, using listSmallDataTwo.
	 */
	public void guessTwoItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		intentPublicAll(listSmallDataTwo.get(position).getStringNoNull("Type"), listSmallDataTwo.get(position).getStringNoNull("ParamValue"), listSmallDataTwo.get(position).getStringNoNull("Title"), this);
	}

	/**
	 * Same lookup for the third horizontal grid, using listSmallDataThree.
	 */
	public void guessThreeItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		intentPublicAll(listSmallDataThree.get(position).getStringNoNull("Type"), listSmallDataThree.get(position).getStringNoNull("ParamValue"), listSmallDataThree.get(position)
				.getStringNoNull("Title"), this);
	}

	// 广告大片的adapter
	private HomePageShuAdapter homePageShuAdapter;
	// 猜你喜欢的adapter
	private HomePageHengAdapter homepageAdapter;
	// 三种不同种类大的数据
	private List<JsonMap<String, Object>> listBigDataOne;
	/**
	 * Each big list is replaced wholesale by its setter; the click handlers and iBuyItemCallBack
	 * read items from them by position.
	 */
	private List<JsonMap<String, Object>> listBigDataTwo;
	private List<JsonMap<String, Object>> listBigDataThree;
	// 三种不同种类小的数据
	private List<JsonMap<String, Object>> listSmallDataOne;
	private List<JsonMap<String, Object>> listSmallDataTwo;
	private List<JsonMap<String, Object>> listSmallDataThree;

	/**
	 * Order matters: the screen size must reach the application before widthPixels is read back,
	 * and the layout must be set before the injected views are used.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_page);

		// 获取屏幕的宽和高
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Raw pixel size of the default display; it is stored both as is and converted to dip.
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();

		// 将屏幕宽高的单位由pix转成dip
		int widthdp = UnitTransformUtil.px2dip(HomePageActivity.this, width);
		int hightdp = UnitTransformUtil.px2dip(HomePageActivity.this, height);

		// 将转成单位后的宽高保存到application中
		this.getMyApplication().setWidthdp(widthdp);
		// The dp width and height are kept on the application so other screens can read them
		// without measuring again.
		this.getMyApplication().setHightdp(hightdp);
		// 将原始的屏幕宽高单位pix也保存到application中
		this.getMyApplication().setWidthpx(width);
		this.getMyApplication().setHightpx(height);

		// searchClick is declared further down, but field initializers run during construction, so
		// it is already set when onCreate passes it here.
		initActivityTitle(getResources().getString(R.string.app_name), false, R.drawable.home_search, searchClick);
		// Read after the px width was stored above, so the adapters built later get the current
		// screen width.
		widthPixels = getMyApplication().getWidthpx();

		timer = new Timer();
		if (timerTask == null) {
			timerTask = new MyActivity.FulstTimerTask();
		}
		// First run after 1000 ms, then every 1000 ms until onDestroy cancels the timer.
		timer.schedule(timerTask, 1000, 1000);// 进入广告视频播放，判断计数

		// 处理广播，当无论任何界面中收到广播后，回到首页后取消订阅广播,因为在首页中订阅了广播用于刷线购物车的数量
		try {
			// unregisterReceiver throws IllegalArgumentException if the receiver is not
			// registered, so the empty catch lets this run whether or not another screen
			// registered it.
			unregisterReceiver(goShoppingCartBroadcastReceiver);
		} catch (Exception e) {

		}

		// Returning false leaves the event unconsumed, so the gallery still scrolls and fires item
		// clicks while the flags are tracked.
		g_guanggao.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下
					isDown = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {// 抬起
					time = System.currentTimeMillis();
					isDown = false;
				}
				return false;
			}
		});

		refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A pull reloads the whole home page through the same request and callback as the
				// first load.
				getIndexAllData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

			}
		});

		// Initial load; loadingToast stays visible until callBackResult dismisses it.
		getIndexAllData();
	}

	// 效果图adapter
	HomePageShuAdapter.IBuyItemCallBack iBuyItemCallBack = new HomePageShuAdapter.IBuyItemCallBack() {
		// The adapter passes its own list and the row position, so one callback serves all three
		// vertical lists.
		@Override
		public void buyItem(int position, List<JsonMap<String, Object>> itemData) {
			intentPublicAll(itemData.get(position).getStringNoNull("Type"), itemData.get(position).getStringNoNull("ParamValue"), itemData.get(position).getStringNoNull("Title"), HomePageActivity.this);
		}
	};

	// 从总的类别下传来的数据
	public void setShuListDataOne(List<JsonMap<String, Object>> data) {
		// Kept so ListViewOneItemClick can look items up; homePageShuAdapter is overwritten by
		// each of the three setters, so the field holds only the most recently built adapter.
		listBigDataOne = data;
		homePageShuAdapter = new HomePageShuAdapter(HomePageActivity.this, listBigDataOne, R.layout.item_homepage_bigup, new String[]{"ProductPic", "ProductName"}, new int[]{R.id
				.homepage_item_big_aiv_image, R.id.homepage_item_big_tv_name}, R.drawable.default__index_product, iBuyItemCallBack, widthPixels);
		homepage_shu_lvns_one.setAdapter(homePageShuAdapter);
	}

	public void setShuListDataTwo(List<JsonMap<String, Object>> data) {
		// Same as setShuListDataOne for the second vertical list and listBigDataTwo.
		listBigDataTwo = data;
		homePageShuAdapter = new HomePageShuAdapter(HomePageActivity.this, listBigDataTwo, R.layout.item_homepage_bigup, new String[]{"ProductPic", "ProductName"}, new int[]{R.id
				.homepage_item_big_aiv_image, R.id.homepage_item_big_tv_name}, R.drawable.default__index_product, iBuyItemCallBack, widthPixels);
		homepage_shu_lvns_two.setAdapter(homePageShuAdapter);
	}

	public void setShuListDataThree(List<JsonMap<String, Object>> data) {
		// Same as setShuListDataOne for the third vertical list and listBigDataThree.
		listBigDataThree = data;
		homePageShuAdapter = new HomePageShuAdapter(HomePageActivity.this, listBigDataThree, R.layout.item_homepage_bigup, new String[]{"ProductPic", "ProductName"}, new int[]{R.id
				.homepage_item_big_aiv_image, R.id.homepage_item_big_tv_name}, R.drawable.default__index_product, iBuyItemCallBack, widthPixels);
		homepage_shu_lvns_three.setAdapter(homePageShuAdapter);
	}

	// 效果图adapter
	private void setHengListDataOne(List<JsonMap<String, Object>> data) {
		// A null or empty list returns early and leaves the grid, its adapter and listSmallDataOne
		// as they were.
		if (data != null && data.size() > 0) {
			listSmallDataOne = data;
			homepageAdapter = new HomePageHengAdapter(HomePageActivity.this, listSmallDataOne, R.layout.item_homeindex_small_lefttoright, new String[]{"ProductPic", "ProductName"},
					new int[]{R.id.homepage_item_small_aiv_image, R.id.homepage_item_small_tv_name}, R.drawable.default__product_zheng);

			// 后面的逻辑是为了给GridView的宽度等属性进行控制
			// 因为只能进行横向拖动,高随内容变化为固定的,高已经通过item布局文件写定了
			// 获取gridview中元素的个数
			int size = listSmallDataOne.size();
			// 单个图片的宽
			int length = 120;
			// Worked example: 5 items at density 2.0 give gridviewWidth = 5 * 124 * 2 = 1240 px
			// and itemWidth = 120 * 2 = 240 px.
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			float density = dm.density;

			// 这里是为了计算gridview的宽度,size是图片的个数, +4的原因是图片距离两边的距离,以及单个图片间的距离累加上
			int gridviewWidth = (int) (size * (length + 4) * density);
			// 这里是为了计算单个item的宽度
			int itemWidth = (int) (length * density);
			// The width is set to fit every column so the grid never wraps, and the parent can
			// scroll it sideways.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			homepage_heng_gvns_one.setLayoutParams(params); // 设置GridView的宽度
			homepage_heng_gvns_one.setColumnWidth(itemWidth); // 设置列的宽度
			homepage_heng_gvns_one.setHorizontalSpacing(5); // 设置列之间的间距
			homepage_heng_gvns_one.setStretchMode(GridView.NO_STRETCH);// 控制拉伸
			// One column per item puts all items in a single row.
			homepage_heng_gvns_one.setNumColumns(size); // 设置列的数量

			homepage_heng_gvns_one.setAdapter(homepageAdapter);
		}

	}

	// 效果图adapter
	private void setHengListDataTwo(List<JsonMap<String, Object>> data) {
		// Same layout steps as setHengListDataOne, applied to the second grid; empty or null input
		// leaves the grid unchanged.
		if (data != null && data.size() > 0) {
			listSmallDataTwo = data;
			homepageAdapter = new HomePageHengAdapter(HomePageActivity.this, listSmallDataTwo, R.layout.item_homeindex_small_lefttoright, new String[]{"ProductPic", "ProductName"},
					new int[]{R.id.homepage_item_small_aiv_image, R.id.homepage_item_small_tv_name}, R.drawable.default__product_zheng);

			// 后面的逻辑是为了给GridView的宽度等属性进行控制
			// 因为只能进行横向拖动,高随内容变化为固定的,高已经通过item布局文件写定了
			// 获取gridview中元素的个数
			int size = listSmallDataTwo.size();
			// 单个图片的宽
			int length = 120;
			// Density turns the 120 dp item width and the 124 dp per-item share into pixels, as in
			// the first grid.
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			float density = dm.density;

			// 这里是为了计算gridview的宽度,size是图片的个数, +4的原因是图片距离两边的距离,以及单个图片间的距离累加上
			int gridviewWidth = (int) (size * (length + 4) * density);
			// 这里是为了计算单个item的宽度
			int itemWidth = (int) (length * density);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			homepage_heng_gvns_two.setLayoutParams(params); // 设置GridView的宽度
			homepage_heng_gvns_two.setColumnWidth(itemWidth); // 设置列的宽度
			homepage_heng_gvns_two.setHorizontalSpacing(5); // 设置列之间的间距
			homepage_heng_gvns_two.setStretchMode(GridView.NO_STRETCH);// 控制拉伸
			homepage_heng_gvns_two.setNumColumns(size); // 设置列的数量

			homepage_heng_gvns_two.setAdapter(homepageAdapter);
		}

	}

	// 效果图adapter
	private void setHengListDataThree(List<JsonMap<String, Object>> data) {
		// Same layout steps as setHengListDataOne, applied to the third grid; empty or null input
		// leaves the grid unchanged.
		if (data != null && data.size() > 0) {
			listSmallDataThree = data;
			homepageAdapter = new HomePageHengAdapter(HomePageActivity.this, listSmallDataThree, R.layout.item_homeindex_small_lefttoright, new String[]{"ProductPic", "ProductName"},
					new int[]{R.id.homepage_item_small_aiv_image, R.id.homepage_item_small_tv_name}, R.drawable.default__product_zheng);

			// 后面的逻辑是为了给GridView的宽度等属性进行控制
			// 因为只能进行横向拖动,高随内容变化为固定的,高已经通过item布局文件写定了
			// 获取gridview中元素的个数
			int size = listSmallDataThree.size();
			// 单个图片的宽
			int length = 120;
			// Density turns the dp sizes into pixels, as in the first grid.
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			float density = dm.density;

			// 这里是为了计算gridview的宽度,size是图片的个数, +4的原因是图片距离两边的距离,以及单个图片间的距离累加上
			int gridviewWidth = (int) (size * (length + 4) * density);
			// 这里是为了计算单个item的宽度
			int itemWidth = (int) (length * density);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			homepage_heng_gvns_three.setLayoutParams(params); // 设置GridView的宽度
			homepage_heng_gvns_three.setColumnWidth(itemWidth); // 设置列的宽度
			homepage_heng_gvns_three.setHorizontalSpacing(5); // 设置列之间的间距
			homepage_heng_gvns_three.setStretchMode(GridView.NO_STRETCH);// 控制拉伸
			homepage_heng_gvns_three.setNumColumns(size); // 设置列的数量

			homepage_heng_gvns_three.setAdapter(homepageAdapter);
		}

	}

	/**
	 * 二级类别
	 */
	public void setMiddleClassData(List<JsonMap<String, Object>> data) {
		// The list is kept so classItemClick can look items up by position.
		data_class = data;
		// A new adapter is built on each call, so a refresh replaces the category grid content
		// entirely.
		classadapter = new IndexClassAdapter(HomePageActivity.this);// 数据加载类
		classadapter.setdata(data_class);
		gv_index_class.setAdapter(classadapter);
		gv_index_class.setOnItemClickListener(classItemClick);
	}

	/**
	 * 点击事件，二级类别
	 */
	private AdapterView.OnItemClickListener classItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Category items use the RedirectKey field as the navigation type, not the Type field
			// used by the other sections.
			intentPublicAll(data_class.get(position).getStringNoNull("RedirectKey"), data_class.get(position).getStringNoNull("ParamValue"), data_class.get(position).getStringNoNull("Title"),
					HomePageActivity.this);
		}
	};

	/**
	 * 点击搜索
	 */
	private View.OnClickListener searchClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the search screen from the title bar icon; no extras are passed.
			Intent intent = new Intent(HomePageActivity.this, SeachActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * ***************************获取首页数据****************************
	 */
	private final int what_getIndexHome = 1, what_getNewOrder = 2, what_UserSign = 3;
	/**
	 * flag 1 means a reply arrived and tag is the request code given to doPost, unboxed to int;
	 * flag -1 shows the network error; any other flag only dismisses the loading toast and stops
	 * the refresh.
	 */
	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {
		@Override
		public void resultReturn(int flag, Object tag, SingletEntity entity) {
			// Both are done before parsing, so the loading toast and refresh indicator close even
			// when the reply is an error.
			loadingToast.dismiss();
			refreshScrollView.onRefreshComplete();

			if (flag == 1) {
				int what = (Integer) tag;
				String code = entity.getCode();
				String msg = entity.getMsg();
				// A code of "0" marks success; any other code shows the server message, except for
				// the latest order request, which fails silently.
				if ("0".equals(code)) {
					switch (what) {
						// 首页广告内容
						case what_getIndexHome:
							// Only the first element of the parsed array is used; an empty array
							// leaves every section unchanged.
							List<JsonMap<String, Object>> parseList = JsonParseHelper.getList_JsonMap(entity.getInfo());
							if (parseList.size() > 0) {
								JsonMap<String, Object> map = parseList.get(0);
								// 存储首页的数据，配置文件
								SharedPreferences sp = getSharedPreferences("sp_index", MODE_APPEND);
								// The raw info string is saved under sp_indexkey in the sp_index
								// file; commit writes it synchronously on this thread.
								sp.edit().putString("sp_indexkey", entity.getInfo()).commit();

								// 广告 头部的 轮播广告
								JsonMap<String, Object> topBanner = map.getJsonMap("AdTopBanner");
								List<JsonMap<String, Object>> listdata = topBanner.getList_JsonMap("AdContentList");
								// The banner list inside AdTopBanner is passed on as is;
								// flushGuangGao ignores an empty list.
								flushGuangGao(listdata);

								// 分类 总的
								List<JsonMap<String, Object>> parseclass = map.getList_JsonMap("AdAppMenu");
								// AdAppMenu feeds the category grid.
								setMiddleClassData(parseclass);

								// 第一块 效果图
								JsonMap<String, Object> mainShuDataOne = map.getJsonMap("AdProductGroupF3");
								// Groups F3, F5 and F7 feed the three vertical lists; a missing
								// group or an empty ProductList skips the setter, so the list
								// shown before stays.
								if (mainShuDataOne != null) {
									List<JsonMap<String, Object>> list = mainShuDataOne.getList_JsonMap("ProductList");
									if (list.size() > 0) {
										setShuListDataOne(mainShuDataOne.getList_JsonMap("ProductList"));
									}
								}

								// 猜你喜欢
								JsonMap<String, Object> mainHengDataOne = map.getJsonMap("AdImageF4");
								// Groups F4, F6 and F8 feed the three horizontal grids with a
								// title; an empty ProductList hides the title, but the grid keeps
								// its earlier items because the setter is not called.
								if (mainHengDataOne != null) {
									// 种类
									List<JsonMap<String, Object>> list = mainHengDataOne.getList_JsonMap("ProductList");
									if (list.size() > 0) {
										// title
										homepage_heng_tv_title_one.setVisibility(View.VISIBLE);
										homepage_heng_tv_title_one.setText(mainHengDataOne.getStringNoNull("Title"));

										// 数据
										setHengListDataOne(mainHengDataOne.getList_JsonMap("ProductList"));
									} else {
										homepage_heng_tv_title_one.setVisibility(View.GONE);
									}
								}

								// 第二块 效果图
								JsonMap<String, Object> mainShuDataTwo = map.getJsonMap("AdProductGroupF5");
								if (mainShuDataTwo != null) {
									List<JsonMap<String, Object>> list = mainShuDataTwo.getList_JsonMap("ProductList");
									if (list.size() > 0) {
										setShuListDataTwo(mainShuDataTwo.getList_JsonMap("ProductList"));
									}
								}

								// 猜你喜欢
								JsonMap<String, Object> mainHengDataTwo = map.getJsonMap("AdImageF6");
								// Second horizontal section, with the same title and empty-list
								// handling as F4.
								if (mainHengDataTwo != null) {
									// 种类
									List<JsonMap<String, Object>> list = mainHengDataTwo.getList_JsonMap("ProductList");
									if (list.size() > 0) {
										// title
										homepage_heng_tv_title_two.setVisibility(View.VISIBLE);
										homepage_heng_tv_title_two.setText(mainHengDataTwo.getStringNoNull("Title"));

										// 数据
										setHengListDataTwo(mainHengDataTwo.getList_JsonMap("ProductList"));
									} else {
										homepage_heng_tv_title_two.setVisibility(View.GONE);
									}
								}

								// 第三块 效果图
								JsonMap<String, Object> mainShuDataThree = map.getJsonMap("AdProductGroupF7");
								if (mainShuDataThree != null) {
									List<JsonMap<String, Object>> list = mainShuDataThree.getList_JsonMap("ProductList");
									if (list.size() > 0) {
										setShuListDataThree(mainShuDataThree.getList_JsonMap("ProductList"));
									}
								}

								// 猜你喜欢
								JsonMap<String, Object> mainHengDataThree = map.getJsonMap("AdImageF8");
								// Third horizontal section, with the same title and empty-list
								// handling as F4.
								if (mainHengDataThree != null) {
									// 种类
									List<JsonMap<String, Object>> list = mainHengDataThree.getList_JsonMap("ProductList");
									if (list.size() > 0) {
										// title
										homepage_heng_tv_title_three.setVisibility(View.VISIBLE);
										homepage_heng_tv_title_three.setText(mainHengDataThree.getStringNoNull("Title"));

										// 数据
										setHengListDataThree(mainHengDataThree.getList_JsonMap("ProductList"));
									} else {
										homepage_heng_tv_title_three.setVisibility(View.GONE);
									}
								}

							}
							break;
						case what_getNewOrder:
							break;
						case what_UserSign:
							// A server message of "ok" is replaced by a localized success text;
							// any other message is shown as received.
							if (msg.equals("ok")) {
								toast.showToast(getResources().getString(R.string.homepage_four_ok));
							} else {
								toast.showToast(msg);
							}
							break;
					}
				} else {
					// Failures of the latest order request are not shown to the user.
					if (what != what_getNewOrder) {
						toast.showToast(msg);
					}
				}
			} else if (flag == -1) {
				// Transport failure: only a generic network error text is shown.
				toast.showToast(getString(R.string.neterror));
			}
		}
	};

	/**
	 * 首页广告内容
	 */
	private void getIndexAllData() {
		// The toast shown here is dismissed at the start of callBackResult.
		loadingToast.show();
		GetDataUtil gdu = new GetDataUtil(callBackResult);
		gdu.doPost("/ProudctWebService.asmx/GetHomePageAdContentList", what_getIndexHome);
	}

	/**
	 * 首页最新订单
	 */
	private void getNewOrder() {
		// No loading toast is shown for this request, and its success result is ignored by the
		// callback.
		GetDataUtil gdu = new GetDataUtil(callBackResult);
		gdu.doPost("/ProudctWebService.asmx/FirstPageNewOrder", what_getNewOrder);
	}

	/**
	 * 签到
	 */
	private void getSign() {
		// The loading toast is shown before posting, and the callback reports the sign-in result
		// as a toast.
		loadingToast.show();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", LoginUtil.getUserId(this));
		GetDataUtil gdu = new GetDataUtil(callBackResult);
		// Sends the logged-in user's id under the key userid; the result comes back under
		// what_UserSign.
		gdu.doPost("/ProudctWebService.asmx/UserSignIn", "userid", params, what_UserSign);
	}

	/**
	 * Time of the last back press that showed the exit hint; 0 means none yet.
	 */
	private long exitTime = 0;// 退出计算时间
	/**
	 * 首页轮播广告
	 */
	private void flushGuangGao(List<JsonMap<String, Object>> list) {
		// An empty list keeps the ads, listeners and list shown before.
		if (list.size() != 0) {
			data_guanggao = list;
			// A new adapter replaces the old one, and the shared ad list is swapped before the
			// listeners below read it.
			BaseAdapter adg = new IndexAdvertisingAdapter(HomePageActivity.this, list, R.layout.item_index_guanggao, new String[]{"ImagePath"}, new int[]{R.id.i_i_aiv_guanggao_pic},
					R.drawable.default_guanggap_img, 0, widthPixels);
			g_guanggao.setAdapter(adg);

			// 从中间位置开始，并对齐到第一张广告，以便可以左右无限滑动
			final int select = (Integer.MAX_VALUE / 2);
			// The gallery is given a very large virtual item count so it can scroll both ways
			// without an end. Selection starts near the middle, at Integer.MAX_VALUE / 2 = 1073741823,
			// then moves back to a multiple of the list size so the first ad is shown first. With
			// 4 ads, 1073741823 % 4 = 3, so defSelect becomes 1073741820, and 1073741820 % 4 = 0.
			int defSelect = select;
			if (select % list.size() != 0) {
				defSelect = select - select % list.size();
			}

			// The dots are drawn for the starting position before the listener is attached, so the
			// first ad's dot shows at once.
			fulshGuangGaoZhiShiQi(defSelect);
			// Each change of selection redraws the dots from the virtual position.
			g_guanggao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					fulshGuangGaoZhiShiQi(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					// With nothing selected, the first dot is shown.
					fulshGuangGaoZhiShiQi(0);
				}
			});
			// Selection is set after the listener is attached, so the listener also sees this
			// first selection.
			g_guanggao.setSelection(defSelect);
			g_guanggao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Maps the virtual gallery position back into the real list; for example, with
					// 4 ads, 1073741822 % 4 = 2 opens the third ad.
					int i = position % data_guanggao.size();
					// 点击广告后的跳转
					intentPublicAll(data_guanggao.get(i).getStringNoNull("Type"), data_guanggao.get(i).getStringNoNull("ParamValue"), data_guanggao.get(i).getStringNoNull("Title"),
							HomePageActivity.this);
				}
			});
		}
	}

	/**
	 * Rebuilds the indicator row from scratch on every call; with zero or one ad the row is left
	 * empty, so a single banner shows no dots.
	 */
	private void fulshGuangGaoZhiShiQi(int position) {
		ll_guanggao.removeAllViews();

		if (data_guanggao != null && data_guanggao.size() > 1) {
			// Worked example: 4 ads and position 1073741822 give showposition 2, so the third dot
			// is drawn as selected.
			int showposition = position % data_guanggao.size();
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Margins are in pixels: 4 px on the left and right of each dot.
			lp.setMargins(4, 0, 4, 0);
			for (int i = 0; i < data_guanggao.size(); i++) {
				ImageView iv = new ImageView(HomePageActivity.this, null, 0, R.style.defaultImgBG);
				if (i == showposition)
					iv.setImageResource(R.drawable.ind_selected);
				else
					iv.setImageResource(R.drawable.ind_normal);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				ll_guanggao.addView(iv, lp);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the repeating task so it does not keep running after the screen is gone.
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * 点击返回，首页的处理
	 */
	@Override
	public void onBackPressed() {
		// Back on the home screen never just finishes the activity; it goes through the two-press
		// exit check.
		ExitApp();
	}

	/**
	 * 退出应用程序
	 */
	public void ExitApp() {
		// The first press shows a hint and records the time; a second press within 2000 ms exits.
		// For example, presses at t and t+1500 exit, while a press at t+2500 shows the hint again
		// and resets the timer.
		if (System.currentTimeMillis() - exitTime > 2000) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.exit_tv_app), Toast.LENGTH_LONG).show();
			exitTime = System.currentTimeMillis();
		} else {
			exitApp();
		}
	}

	public void exitApp() {
		// Ends the whole app process, not just this activity.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	/**
	 * 首页的跳转方法，根据类型跳到对应的界面
	 */
	public void intentPublicAll(String type, String typeParams, String other, Activity activity) {
		// Logs the type, parameter and title at error level for every navigation.
		Log.e("首页的跳转方法", type + "           " + typeParams + "        " + other);
		// Each branch compares type exactly; a type that matches none of them does nothing.
		if ("ProductDetail".equals(type)) {
			Intent intent = new Intent(activity, MyProductInfoActivity.class);
			intent.putExtra("msg1", other);
			intent.putExtra("msg2", typeParams);
			activity.startActivity(intent);
		} else if ("Search".equals(type)) {
			// For Search, only the title is passed, in msg5, alongside fixed values in msg1, msg3
			// and msg4; typeParams is not used.
			Intent intent = new Intent(this, SeachResultActivity.class);
			intent.putExtra("msg1", "");
			intent.putExtra("msg3", "");
			intent.putExtra("msg4", "mysearch");
			intent.putExtra("msg5", other);
			activity.startActivity(intent);
		} else if ("WebPage".equals(type)) {
			Intent intent = new Intent(activity, WebViewActivity.class);
			intent.putExtra("msg1", other);
			intent.putExtra("msg2", typeParams);
			activity.startActivity(intent);
		} else if ("ChouJiang".equals(type)) {
			// 抽奖，需要登录
			if (!LoginUtil.isLogin(activity)) {
				// Types that need a login show a hint and start the login screen with request code
				// 1 on the given activity, instead of opening the target.
				Toast.makeText(activity, getResources().getString(R.string.user_nologin), Toast.LENGTH_SHORT).show();
				Intent loginIntent = new Intent(this, UserLoginActivity.class);
				activity.startActivityForResult(loginIntent, 1);
			} else {
				Intent intent = new Intent(activity, WebViewActivity.class);
				intent.putExtra("msg1", other);
				// The lottery page gets the title in msg1 and a fixed address in msg2 instead of
				// typeParams.
				intent.putExtra("msg2", "http://h5.shop.example//WeChatAreaUser/LuckDraw?UserId=");
				activity.startActivity(intent);
			}
		} else if ("CurrentAccount".equals(type)) {
			// CurrentAccount opens the cash screen with no extras and no login check.
			Intent intent = new Intent(activity, MyCashActivity.class);
			activity.startActivity(intent);
		} else if ("ProductCategory".equals(type)) {
			// The category, list, shop, business, point, new bag and vendor branches all pass the
			// title as msg1 and the parameter value as msg2.
			Intent intent = new Intent(activity, ProductAdvertisListActivity.class);
			intent.putExtra("msg1", other);
			intent.putExtra("msg2", typeParams);
			activity.startActivity(intent);
		} else if ("ProductList".equals(type)) {
			Intent intent = new Intent(activity, ProductListActivity.class);
			intent.putExtra("msg1", other);
			intent.putExtra("msg2", typeParams);
			activity.startActivity(intent);
		} else if ("Shop".equals(type)) {
			Intent intent = new Intent(activity, ProductInfoShopInfoActivity.class);
			intent.putExtra("msg1", other);
			intent.putExtra("msg2", typeParams);
			activity.startActivity(intent);
		} else if ("BusinessListings".equals(type)) {
			Intent intent = new Intent(activity, ShopInShopActivity.class);
			intent.putExtra("msg1", other);
			intent.putExtra("msg2", typeParams);
			activity.startActivity(intent);
		} else if ("Point".equals(type)) {
			Intent intent = new Intent(activity, PointAreaActivity.class);
			intent.putExtra("msg1", other);
			intent.putExtra("msg2", typeParams);
			activity.startActivity(intent);
		} else if ("NewBag".equals(type)) {
			Intent intent = new Intent(activity, NewBagActivity.class);
			intent.putExtra("msg1", other);
			intent.putExtra("msg2", typeParams);
			activity.startActivity(intent);
		} else if ("ActivityVendor".equals(type)) {// 活动店铺
			Intent intent = new Intent(activity, ShopListActivity.class);
			intent.putExtra("msg1", other);
			intent.putExtra("msg2", typeParams);
			activity.startActivity(intent);
		} else if ("MyPoint".equals(type)) {
			if (!LoginUtil.isLogin(activity)) {
				Toast.makeText(activity, getResources().getString(R.string.user_nologin), Toast.LENGTH_SHORT).show();
				Intent loginIntent = new Intent(this, UserLoginActivity.class);
				activity.startActivityForResult(loginIntent, 1);
			} else {
				Intent intent = new Intent(activity, PointCenterActivity.class);
				activity.startActivity(intent);
			}
		} else if ("MyOrders".equals(type)) {
			if (!LoginUtil.isLogin(activity)) {
				Toast.makeText(activity, getResources().getString(R.string.user_nologin), Toast.LENGTH_SHORT).show();
				Intent loginIntent = new Intent(this, UserLoginActivity.class);
				activity.startActivityForResult(loginIntent, 1);
			} else {
				Intent intent = new Intent(activity, ShoppingAllOrderListActivity.class);
				activity.startActivity(intent);
			}
		} else if ("MyCoipon".equals(type)) {
			if (!LoginUtil.isLogin(activity)) {
				Toast.makeText(activity, getResources().getString(R.string.user_nologin), Toast.LENGTH_SHORT).show();
				Intent loginIntent = new Intent(this, UserLoginActivity.class);
				activity.startActivityForResult(loginIntent, 1);
			} else {
				Intent intent = new Intent(activity, UserCouponActivity.class);
				activity.startActivity(intent);
			}
		} else if ("Sign".equals(type)) {
			if (!LoginUtil.isLogin(activity)) {
				Toast.makeText(activity, getResources().getString(R.string.user_nologin), Toast.LENGTH_SHORT).show();
				Intent loginIntent = new Intent(this, UserLoginActivity.class);
				activity.startActivityForResult(loginIntent, 1);
			} else {
				// A logged-in Sign tap posts the sign-in request right away, without opening
				// another screen.
				getSign();
			}
		}
	}

}
