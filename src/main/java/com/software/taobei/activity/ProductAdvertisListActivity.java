/*
 * Shows the products of one advertising plate in a grid inside a pull-to-refresh scroll view, with
 * an ad carousel above it. The plate comes from the launching intent's extras. onCreate requests
 * the ads and the first product page, and wires up pull-up paging and taps on grid items. All
 * requests share one callback, which routes on an integer request code. That callback either
 * replaces the grid, appends to it, or builds the carousel and its dot indicator. currentPage is
 * the shared paging state: it is raised before a later-page request and lowered again when that
 * request fails.
 */
package com.software.taobei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.software.taobei.AymActivity;
import com.software.taobei.MyActivity;
import com.software.taobei.R;
import com.software.taobei.adapter.IndexAdvertisingAdapter;
import com.software.taobei.adapter.ProductAdvertisListAdapter;
import com.software.taobei.util.getdata.LoginUtil;
import com.software.taobei.view.GridViewNoScroll;
import com.software.taobei.view.MyGallery;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

//广告区域中商品列表页面
public class ProductAdvertisListActivity extends AymActivity {
	// 广告区
	@ViewInject(id = R.id.i_g_guanggao)
	private MyGallery g_guanggao;
	@ViewInject(id = R.id.i_ll_guanggao_zhishiqi)
	private LinearLayout ll_guanggao;
	/**
	 * Ads now in the carousel; the indicator and the click handler index into it with the carousel
	 * position modulo its size.
	 */
	private List<JsonMap<String, Object>> data_guanggao;
	/**
	 * Screen width in pixels from the application object, passed to the ad adapter.
	 */
	private int widthPixels;
	@ViewInject(id = R.id.pull_refresh_scrollview_homeindex)
	private PullToRefreshScrollView refreshScrollView;
	/**
	 * 1-based number of the product page last asked for; page 1 replaces the grid's list, higher
	 * pages append to it.
	 */
	int currentPage = 1;

	private Timer timer;
	private MyActivity.FulstTimerTask timerTask;

	@ViewInject(id = R.id.rl_nodata)
	private RelativeLayout rlNoData;
	// 商品列表
	private List<JsonMap<String, Object>> data_pruductList;
	/**
	 * Recreated for each first page, then reused and notified when later pages are appended.
	 */
	private BaseAdapter adapter_pruductList;
	@ViewInject(id = R.id.productadvertis_newgoods_gv)
	private GridViewNoScroll productadvertis_newgoods_gv;

	private String plateInfoName;
	private String plateInfoId;
	private String type = "2";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_advertis_list);
		Intent intent = getIntent();
		plateInfoName = intent.getStringExtra("msg1");
		plateInfoId = intent.getStringExtra("msg2");
		// Overwrites the default, so type is null when the launcher sets no msg3 extra.
		type = intent.getStringExtra("msg3");
		initActivityTitle(plateInfoName, true);
		widthPixels = getMyApplication().getWidthpx();
		getShopInShopPageAdContentList();

		// Only pulling up at the bottom loads more; the pull-down handler is left empty.
		refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// The page number goes up before the request, so the new value is what
						// gets sent as PageIndex. Until a first page has arrived, page 1 is asked
						// for again.
						if (data_pruductList != null)
							currentPage++;
						getData_prductList();
					}
				});
		getData_prductList();
		productadvertis_newgoods_gv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent();
						intent.setClass(ProductAdvertisListActivity.this,
								MyProductInfoActivity.class);
						// Grid positions match indexes in data_pruductList because the adapter is
						// built on that same list; name and id go out under the msg1 and msg2 keys
						// this activity itself reads.
						intent.putExtra("msg1", data_pruductList.get(position)
								.getString("ProductName"));
						intent.putExtra("msg2", data_pruductList.get(position)
								.getString("ProductId"));
						startActivity(intent);
					}
				});
		getShopInShopPageAdContentList();
	}

	/*************************************
	 * 数据请求返回处理
	 ********************************/
	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {

		@Override
		public void resultReturn(int flag, Object tag, SingletEntity entity) {
			// These run first for every response, so the loading toast and the pull indicator are
			// cleared on success, server error and network failure alike.
			loadingToast.dismiss();
			refreshScrollView.onRefreshComplete();
			if (flag == 1) {
				// tag carries the request code passed as the last argument of doPostMap/doPost: 1
				// is the product list, 2 the ads, 3 sign-in.
				Integer what = (Integer) tag;
				String code = entity.getCode();
				String msg = entity.getMsg();
				// A code of "0" means success; anything else goes to the error branch with the
				// server's message.
				if ("0".equals(code)) {
					if (what == what_getPrductList) {
						List<JsonMap<String, Object>> data = JsonParseHelper
								.getList_JsonMap(entity.getInfo());
						// An empty later page is dropped so the grid keeps what it has, but an
						// empty first page is passed on so the no-data view can appear; null info
						// is skipped.
						if (data != null && (data.size() > 0 || currentPage == 1)) {
							setAdapter_ProductList(data);
						}
					} else if (what == what_getIndexHome) {
						List<JsonMap<String, Object>> data = JsonParseHelper
								.getList_JsonMap(entity.getInfo());
						if (data != null && data.size() > 0) {
							flushGuangGao(data);
						}
					} else if (what == what_UserSign) {
						// The reply text "ok" is replaced by the app's own success string; any
						// other text is shown as sent.
						if (msg.equals("ok")) {
							toast.showToast(getResources().getString(
									R.string.homepage_four_ok));
						} else {
							toast.showToast(msg);
						}
					}
				} else {
					// Errors from the ad request are not shown; other failures show the server
					// message. A failed later page is asked for again on the next pull-up.
					if (what != what_getIndexHome)
						toast.showToast(msg);
					if (what == what_getPrductList && currentPage > 1)
						currentPage--;
				}
			} else if (flag == -1) {
				toast.showToast(getString(R.string.neterror));
				if ((Integer) tag == what_getPrductList && currentPage > 1)
					currentPage--;
			}
		}
	};
	/**
	 * Request codes passed to GetDataUtil and handed back as the callback's tag.
	 */
	private final int what_getPrductList = 1;
	private final int what_getIndexHome = 2;
	private final int what_UserSign = 3;

	// 设置商品列表
	private void setAdapter_ProductList(List<JsonMap<String, Object>> newData) {
		// Page 1 swaps in a fresh list and adapter and toggles between the grid and the no-data
		// view by whether the list is empty.
		if (currentPage == 1) {
			if (newData.size() <= 0) {
				productadvertis_newgoods_gv.setVisibility(View.GONE);
				rlNoData.setVisibility(View.VISIBLE);
			} else {
				productadvertis_newgoods_gv.setVisibility(View.VISIBLE);
				rlNoData.setVisibility(View.GONE);
			}
			data_pruductList = newData;
			adapter_pruductList = new ProductAdvertisListAdapter(
					ProductAdvertisListActivity.this, data_pruductList,
					R.layout.item_product_goods_adapter, new String[] {
							"Title", "Path", "Price" }, new int[] {
							R.id.smallshop_goods_tx_item_icon,
							R.id.smallshop_goods_iv_item_pic,
							R.id.smallshop_goods_tx_item_price },
					R.drawable.default__product_zheng);
			productadvertis_newgoods_gv.setAdapter(adapter_pruductList);
		} else {
			// Needs data_pruductList from an earlier page 1; since the adapter holds that same
			// list, notifying it is enough to show the new rows.
			data_pruductList.addAll(newData);
			adapter_pruductList.notifyDataSetChanged();
		}
	}

	// 轮播广告
	private void flushGuangGao(List<JsonMap<String, Object>> data) {
		data_guanggao = data;
		if (data.size() != 0) {
			BaseAdapter adapter = new IndexAdvertisingAdapter(
					ProductAdvertisListActivity.this, data,
					R.layout.item_index_guanggao, new String[] { "Path" },
					new int[] { R.id.i_i_aiv_guanggao_pic },
					R.drawable.default_guanggap_img, 0, widthPixels);
			g_guanggao.setAdapter(adapter);
			// 广告商品默认选中
			int defSelect = Integer.MAX_VALUE / 2;
			// 无限滑动让最初选中的是 指示器中的：1
			if (defSelect % data.size() != 0) {
				// Rounds down to a multiple of the ad count so the start position maps to the
				// first ad. With 4 ads, 1073741823 % 4 = 3, so defSelect becomes 1073741820, index
				// 0, leaving about a billion positions on each side for endless swiping.
				defSelect = defSelect - (defSelect % data.size());
			}
			// Draws the dots for the start position before the listener and the selection are set,
			// so the indicator is right at once.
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
							fulshGuangGaoZhiShiQi(0);
						}
					});
			g_guanggao.setSelection(defSelect);
			g_guanggao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Maps the virtual position back to a real ad; with 4 ads, position 1073741821
					// gives index 1.
					int indexTrue = (position % data_guanggao.size());
					getMyApplication().intentPublicAll(
							data_guanggao.get(indexTrue).getStringNoNull(
									"Type"),
							data_guanggao.get(indexTrue).getStringNoNull(
									"ParamValue"),
							data_guanggao.get(indexTrue).getStringNoNull(
									"Title"), ProductAdvertisListActivity.this);
				}
			});
		}
	}

	// 广告指示器
	private void fulshGuangGaoZhiShiQi(int selectPposition) {
		// Cleared on every call so dots don't pile up; with zero or one ad the row stays empty.
		ll_guanggao.removeAllViews();
		if (data_guanggao != null && data_guanggao.size() > 1) {
			// ImageView为指示器
			int indexTrue = selectPposition % data_guanggao.size();
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// setMargins takes pixels, so each dot gets 4 px on its left and right.
			layoutParams.setMargins(4, 0, 4, 0);

			for (int i = 0; i < data_guanggao.size(); i++) {
				ImageView imageView = new ImageView(this, null, 0,
						R.style.defaultImgBG);
				if (i == indexTrue) {
					imageView.setImageResource(R.drawable.ind_selected);
				} else {
					imageView.setImageResource(R.drawable.ind_normal);
				}
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				ll_guanggao.addView(imageView, layoutParams);
			}
		}
	}

	// 根据板块请求商品数据
	private void getData_prductList() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("PlateInfoId", plateInfoId);
		// PageIndex goes as an Integer and PageSize as the string "10".
		params.put("PageIndex", currentPage);
		params.put("PageSize", "10");
		// A new GetDataUtil per request, all reporting to the same callback; the last argument
		// comes back as the tag that picks the branch.
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/ProudctWebService.asmx/GetAdContentByPlateInfoIdList",
				"data", params, what_getPrductList);
	}

	// 获取店铺中其他数据----广告区
	private void getShopInShopPageAdContentList() {
		loadingToast.show();
		Map<String, Object> map = new HashMap<String, Object>();
		// Sends only the plate id, with no paging; the reply is routed by code 2 to flushGuangGao.
		map.put("plateInfoId", plateInfoId);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/ProudctWebService.asmx/GetShopInShopPageAdContentList",
				"data", map, what_getIndexHome);
	}

	// 签到
	private void getSign() {
		loadingToast.show();
		HashMap<String, String> map = new HashMap<String, String>();
		// Sends the signed-in user's id from LoginUtil; the reply is handled under code 3.
		map.put("userid", LoginUtil.getUserId(ProductAdvertisListActivity.this));
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPost("/ProudctWebService.asmx/UserSignIn", "userid", map,
				what_UserSign);
	}
	
}
