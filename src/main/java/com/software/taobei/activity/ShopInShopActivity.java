/*
 * Builds a screen with three parts: an endlessly scrolling ad gallery with dot indicators, a fixed
 * grid of four entries that each open a web page activity, and a list of activity vendors.
 * onCreate reads plateInfoId from the intent, requests the vendor page, wires pull-down to fetch
 * the next page, requests the ads and builds the grid. Every request shares callBackResult, which
 * dismisses the loading toast, ends the pull-to-refresh and routes the response by its integer
 * tag. Each vendor response replaces the list through setInfo rather than appending to it.
 */
package com.software.taobei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.software.taobei.AymActivity;
import com.software.taobei.MyActivity;
import com.software.taobei.R;
import com.software.taobei.adapter.IndexAdvertisingAdapter;
import com.software.taobei.adapter.ShopInShopDataAdapter;
import com.software.taobei.adapter.ShopInShopFunctionGVAdapter;
import com.software.taobei.util.getdata.LoginUtil;
import com.software.taobei.view.GridViewNoScroll;
import com.software.taobei.view.ListViewNoScroll;
import com.software.taobei.view.MyGallery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

public class ShopInShopActivity extends AymActivity {
	//广告
	@ViewInject(id = R.id.i_g_guanggao)
	private MyGallery g_guanggao;
	@ViewInject(id = R.id.i_ll_guanggao_zhishiqi)
	private LinearLayout ll_guanggao;
	private List<JsonMap<String, Object>> data_guanggao;
	private int widthPixels;
	/**
	 * Taken from the "msg2" extra and sent with the ad request.
	 */
	private String plateInfoId;

	@ViewInject(id = R.id.pull_refresh_scrollview_homeindex)
	private PullToRefreshScrollView refreshScrollView;
	@ViewInject(id = R.id.shopinshop_gv_index_class, itemClick = "itemClickFunction")
	private GridViewNoScroll gvnsFunction;

	@ViewInject(id = R.id.shopinshop_lvns_item)
	private ListViewNoScroll shopinshop_lvns_item;
	private ShopInShopDataAdapter shopInShopDataAdapter;
	private List<JsonMap<String, Object>> ListData;

	private BaseAdapter functionAdapter;

	private List<JsonMap<String, Object>> functionData;

	/**
	 * Starts at 1 and is only increased by the pull-down handler.
	 */
	int currentPage = 1;

	private Timer timer;
	private MyActivity.FulstTimerTask timerTask;

	/**
	 * Request ids used as callback tags; each must stay distinct for the routing in
	 * callBackResult.
	 */
	private final int what_getIndexHome = 1;
	private final int what_UserSign = 2;
	private final int what_getPrductList = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_in_shop);
		initActivityTitle(getResources().getString(R.string.title_activity_shop_in_shop), true);

		plateInfoId = getIntent().getStringExtra("msg2");
		getData_prductList();
		// 下拉加载下一页
		refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				currentPage++;
				getData_prductList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

			}
		});

		// Screen width in pixels, handed to the ad adapter.
		widthPixels = getMyApplication().getWidthpx();
		getShopInShopPageAdContentList();//获取广告列表
		initBottomFunView();//功能入口
	}
	public void setInfo(List<JsonMap<String, Object>> list){
		// A new adapter is created for each response, so each page replaces the rows of the
		// previous one.
		ListData = list;
		shopInShopDataAdapter = new ShopInShopDataAdapter(this,ListData,R.layout.item_shopinshop_data,new String[] {"Name"},new int[]{R.id.item_shopinshop_tv_name},R.drawable.default__product_zheng);
		shopinshop_lvns_item.setAdapter(shopInShopDataAdapter);
	}

	/**
	 * 商家中心-功能
	 */
	private void initBottomFunView() {
		functionData = new ArrayList<JsonMap<String, Object>>();
		// Four entries at indexes 0 to 3; their order must match the positions checked in the
		// click handler below.
		for (int i = 0; i < 4; i++) {
			JsonMap<String, Object> itemFunction = new JsonMap<String, Object>();
			switch (i) {
				case 0:
					itemFunction.put("FunctionName", getResources().getString(R.string.shop_in_shop_produce));
					itemFunction.put("ResId", R.drawable.xmjs);//产品介绍
					break;
				case 1:
					itemFunction.put("FunctionName", getResources().getString(R.string.shop_in_shop_money));
					itemFunction.put("ResId", R.drawable.sfbz);//保证金
					break;
				case 2:
					itemFunction.put("FunctionName", getResources().getString(R.string.shop_in_shop_process));
					itemFunction.put("ResId", R.drawable.rzlc);//入驻流程
					break;
				case 3:
					itemFunction.put("FunctionName", getResources().getString(R.string.shop_in_shop_dataaudit));
					itemFunction.put("ResId", R.drawable.zlsh);//资料审核
					break;
			}
			functionData.add(itemFunction);
		}
		// The label and icon live under the "FunctionName" and "ResId" keys of functionData; the
		// from/to arrays are empty.
		functionAdapter = new ShopInShopFunctionGVAdapter(this, functionData, R.layout.item_shopinshop_index_class, new String[] {}, new int[] {}, 0);
		gvnsFunction.setAdapter(functionAdapter);
		gvnsFunction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ShopInShopActivity.this, ShopInShopWebViewActivity.class);

				// Each position sets the page URL to load in "msg1" and the title in "msg2".
				if(position == 0){//产品介绍
					intent.putExtra("msg1", "http://api.storefront.example/AgreementNote.aspx?Id=3");  //产品介绍 概况
					intent.putExtra("msg2", getResources().getString(R.string.shop_in_shop_produce));
				}else if (position == 1){//入驻保证金
					intent.putExtra("msg1", "http://api.storefront.example/AgreementNote.aspx?Id=4");  //保证金
					intent.putExtra("msg2", getResources().getString(R.string.shop_in_shop_money));
				}else if (position == 2){//入驻流程
					intent.putExtra("msg1", "http://api.storefront.example/AgreementNote.aspx?Id=5");  //入驻流程
					intent.putExtra("msg2", getResources().getString(R.string.shop_in_shop_process));
				}else if (position == 3){//资料审核
					intent.putExtra("msg1", "http://api.storefront.example/AgreementNote.aspx?Id=6");  //资料审核
					intent.putExtra("msg2", getResources().getString(R.string.shop_in_shop_dataaudit));
				}else if (position == 4){//合同信息
					intent.putExtra("msg1", "http://api.storefront.example/AgreementNote.aspx?Id=7");  //合同信息
					intent.putExtra("msg2", getResources().getString(R.string.shop_in_shop_contract));
				}

				startActivity(intent);
			}
		});
	}
	// **************界面处理**************
	// 刷新广告
	private void flushGuangGao(List<JsonMap<String, Object>> data) {
		data_guanggao = data;
		// With no ads the data is stored but the old adapter and indicator are left untouched.
		if (data.size() == 0) {
			return;
		}
		BaseAdapter adapter = new IndexAdvertisingAdapter(this, data, R.layout.item_index_guanggao, new String[]{"Path"}, new int[]{R.id.i_i_aiv_guanggao_pic}, R.drawable.default_guanggap_img, 0, widthPixels);
		g_guanggao.setAdapter(adapter);

		// 图片轮播
		int defSelect = Integer.MAX_VALUE / 2;
		if (defSelect % data.size() != 0) {
			int cha = defSelect % data.size();
			defSelect -= cha;
		}
		// 刷新指示器状态
		fulshGuangGaoZhiShiQi(defSelect);
		// 添加切换事件
		g_guanggao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				fulshGuangGaoZhiShiQi(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				fulshGuangGaoZhiShiQi(0);
			}
		});
		// 设置默认
		g_guanggao.setSelection(defSelect);

		g_guanggao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The gallery position is reduced modulo the ad count to find the real ad, e.g.
				// position 1073741825 with 2 ads gives index 1.
				int i = position % data_guanggao.size();
				// The ad's Type, ParamValue and Title decide where intentPublicAll navigates.
				getMyApplication().intentPublicAll(data_guanggao.get(i).getStringNoNull("Type"), data_guanggao.get(i).getStringNoNull("ParamValue"), data_guanggao.get(i).getStringNoNull("Title"), ShopInShopActivity.this);
			}
		});
	}

	private void fulshGuangGaoZhiShiQi(int selectPposition) {
		// The dots are rebuilt from scratch on each call; with no ads or a single ad the indicator
		// stays empty.
		ll_guanggao.removeAllViews();
		if (data_guanggao == null || data_guanggao.size() <= 1) {
			return;
		}
		// For example, position 1073741825 with 3 ads gives selected dot 1.
		int selected = selectPposition % data_guanggao.size();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are raw pixel values, not density-independent units.
		lp.setMargins(4, 0, 4, 0);
		for (int i = 0; i < data_guanggao.size(); i ++) {
			ImageView iv = new ImageView(this, null, 0, R.style.defaultImgBG);
			if (i == selected) {
				iv.setImageResource(R.drawable.ind_selected);
			} else {
				iv.setImageResource(R.drawable.ind_normal);
			}
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			ll_guanggao.addView(iv, lp);
		}
	}



	// **************网络请求**************
	// 用户签到
	private void getSign() {
		loadingToast.show();
		HashMap<String, String> map = new HashMap<>();
		// The response is handled under what_UserSign.
		map.put("userid", LoginUtil.getUserId(ShopInShopActivity.this));
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPost("/ProudctWebService.asmx/UserSignIn", "userid", map, what_UserSign);
	}


	private void getShopInShopPageAdContentList() {
		loadingToast.show();
		Map<String, Object> map = new HashMap<>();
		map.put("plateInfoId", plateInfoId);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/ProudctWebService.asmx/GetShopInShopPageAdContentList", "data", map, what_getIndexHome);
	}

	//商品活动列表
	private void getData_prductList() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("currentPage", currentPage);
		// pageSize is sent as the string "10", while currentPage is sent as an int.
		params.put("pageSize", "10");
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/VendorWebService.asmx/GetActivityVendorLestPage", "data", params, what_getPrductList);
	}



	// **************回调处理**************
	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {
		@Override
		public void resultReturn(int flag, Object tag, SingletEntity result) {
			loadingToast.dismiss();
			// Called for every response, including the ad request, so a pull gesture always ends
			// once any reply arrives.
			refreshScrollView.onRefreshComplete();
			if (flag == 1) {
				int what = (int) tag;
				String code = result.getCode();
				String msg = result.getMsg();
				if (!"0".equals(code)) {
					// Failures of the ad request are silent; those of other requests show the
					// server message.
					if(what != what_getIndexHome) {
						toast.showToast(msg);
					}
					return;
				}
				if (what == what_getIndexHome) {// 获取广告
					List<JsonMap<String, Object>> info = JsonParseHelper.getList_JsonMap(result.getInfo());
					if (info.size() > 0 && info != null) {
						flushGuangGao(info);
					}
				}
				else if (what == what_UserSign) {// 用户签到
					// A message of exactly "ok" shows the localized success text instead of the
					// raw message.
					if (msg.equals("ok")) {
						toast.showToast(getResources().getString(R.string.homepage_four_ok));
					} else {
						toast.showToast(msg);
					}
				}
				else if (what == what_getPrductList){
					List<JsonMap<String, Object>> info = JsonParseHelper.getList_JsonMap(result.getInfo());
					// An empty page leaves the previous rows on screen.
					if (info.size() > 0 && info != null) {
						setInfo(info);
					}
				}
			} else if (flag == -1) {
				// flag -1 shows the network error text; any other flag value is ignored.
				toast.showToast(getString(R.string.neterror));
			}
		}
	};

}
