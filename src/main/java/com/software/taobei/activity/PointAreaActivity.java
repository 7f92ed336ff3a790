/*
 * Shows an ad carousel and a grid of products that loads further pages on a pull-up. onCreate
 * reads the title from "msg1" and the plate id from "msg2", requests the ads, sets up paging and
 * grid clicks, and then requests page 1. Every request reports to callBackResult, which routes by
 * request code: product pages go to setAdapter_ProductList, ad lists to flushGuangGao, and sign-in
 * results to a toast. currentPage is shared by request building, the pull-up listener and the
 * callback. The carousel starts near Integer.MAX_VALUE / 2 and maps positions back to ads by
 * modulo, redrawing the indicator dots on each selection.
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
import com.software.taobei.adapter.PointAreaAdapter;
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

public class PointAreaActivity extends AymActivity {
	@ViewInject(id = R.id.productadvertis_newgoods_gv)
	private GridViewNoScroll productadvertis_newgoods_gv;
	private BaseAdapter adapter_pruductList;
	private List<JsonMap<String, Object>> data_pruductList;

	/**
	 * Sent only with the ad request; the product request does not include it.
	 */
	private String plateInfoId;
	private String plateInfoName;

	@ViewInject(id = R.id.i_ll_guanggao_zhishiqi)
	private LinearLayout ll_guanggao;
	@ViewInject(id = R.id.i_g_guanggao)
	private MyGallery g_guanggao;
	private List<JsonMap<String, Object>> data_guanggao;
	/**
	 * Screen width from the application, passed to IndexAdvertisingAdapter.
	 */
	private int widthPixels;
	@ViewInject(id = R.id.pull_refresh_scrollview_homeindex)
	private PullToRefreshScrollView refreshScrollView;

	private Timer timer;
	private MyActivity.FulstTimerTask timerTask;

	@ViewInject(id = R.id.rl_nodata)
	private RelativeLayout rlNoData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_point_area);
		initActivityTitle(getIntent().getStringExtra("msg1"), true);
		plateInfoId = getIntent().getStringExtra("msg2");
		// Read before the ad request because flushGuangGao uses it.
		widthPixels = getMyApplication().getWidthpx();

		getShopInShopPageAdContentList();

		// Only pulling from the bottom is enabled. A pull-up advances currentPage and fetches the
		// next page (page 1 again until a first page has arrived), so the pull-down callback stays
		// empty.
		refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A null list means no first page has arrived yet, so the page stays at 1.
				if (data_pruductList != null) {
					currentPage++;
				}
				getData_prductList();
			}
		});

		getData_prductList();

		productadvertis_newgoods_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// position indexes data_pruductList, which is the list the grid adapter shows.
				Intent intent = new Intent(PointAreaActivity.this, MyProductInfoActivity.class);
				intent.putExtra("msg1", data_pruductList.get(position).getString("SalesName"));
				intent.putExtra("msg2", data_pruductList.get(position).getString("ProductId"));
				startActivity(intent);
			}
		});

		getShopInShopPageAdContentList();

	}



	/**
	 * The 1-based page sent as PageIndex. Page 1 replaces the grid contents; higher pages are
	 * appended.
	 */
	int currentPage=1;
	/**
	 * Request codes are passed to doPostMap and returned as tag, so the shared callback can
	 * route each response.
	 */
	private final int what_getPrductList = 1;
	private final int what_getIndexHome = 2;
	private final int what_UserSign = 3;

	// 请求结果
	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {
		@Override
		public void resultReturn(int httpState, Object tag, SingletEntity entity) {
			loadingToast.dismiss();
			// The pull indicator is ended on every response, including ad responses and failures.
			refreshScrollView.onRefreshComplete();
			// 联网成功
			if (httpState == 1) {

				Integer what = (Integer) tag;
				String code = entity.getCode();
				String msg = entity.getMsg();
				if ("0".equals(code)) {
					switch (what) {
					// 获取商品列表
					case what_getPrductList:
						if (code.equals("0")) {
                            List<JsonMap<String, Object>> data = JsonParseHelper.getList_JsonMap(entity.getInfo());
							// For example, an empty page 3 is ignored and the grid keeps its rows,
							// while an empty page 1 shows the no-data view.
							if ((data.size() > 0 || currentPage == 1) && data != null) {
								setAdapter_ProductList(data);
							}
						}
						break;
					case what_getIndexHome:
                        List<JsonMap<String, Object>> info = JsonParseHelper.getList_JsonMap(entity.getInfo());
                        // An empty ad list leaves the carousel as it was.
                        if(info.size()>0 && info != null){
                            flushGuangGao(info);
                        }
                        break;
					case what_UserSign:
						// A msg of "ok" shows the localized success text; any other msg is shown
						// as it came.
						if (msg.equals("ok")) {
							toast.showToast(getResources().getString(R.string.homepage_four_ok));
						} else {
							toast.showToast(msg);
						}
						break;
					}
				} else {
					// 如果是请求首页
					if (what != what_getIndexHome) {
						toast.showToast(msg);
					}
					// A failed later page is asked for again on the next pull-up.
					if (what == what_getPrductList && currentPage > 1) {
						currentPage--;
					}
				}
			} else if (httpState == -1) {
				toast.showToast(getString(R.string.neterror));
				// A network failure rolls the page back in the same way as a server failure.
				if ((Integer) tag == what_getPrductList && currentPage > 1) {
					currentPage--;
				}
			}
		}
	};

	/**
	 * On page 1 this builds a new adapter and switches between the grid and the no-data view. On
	 * later pages it appends to the existing list and refreshes the adapter.
	 */
	private void setAdapter_ProductList(List<JsonMap<String, Object>> newData) {
		if (currentPage == 1) {
			if (newData.size() <= 0) {
				productadvertis_newgoods_gv.setVisibility(View.GONE);
				rlNoData.setVisibility(View.VISIBLE);
			} else {
				productadvertis_newgoods_gv.setVisibility(View.VISIBLE);
				rlNoData.setVisibility(View.GONE);
			}
			data_pruductList = newData;
			// The keys map in order onto the views: SalesName, ProductPic and Price.
			adapter_pruductList = new PointAreaAdapter(this, data_pruductList, R.layout.item_product_goods_adapter,
					new String[] { "SalesName", "ProductPic", "Price" },
					new int[] { R.id.smallshop_goods_tx_item_icon, R.id.smallshop_goods_iv_item_pic,
							R.id.smallshop_goods_tx_item_price },
					R.drawable.default__product_zheng);
			productadvertis_newgoods_gv.setAdapter(adapter_pruductList);

		} else {
			data_pruductList.addAll(newData);
			adapter_pruductList.notifyDataSetChanged();
		}
	}

	public void pruductItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, MyProductInfoActivity.class);
		intent.putExtra("msg1", data_pruductList.get(position).getString("SalesName"));
		intent.putExtra("msg2", data_pruductList.get(position).getString("ProductId"));
		startActivity(intent);
	}

	/**
	 * 刷新广告
	 */
	private void flushGuangGao(List<JsonMap<String, Object>> data) {
		// Kept so that clicks and indicator redraws can map gallery positions back to ads.
		data_guanggao = data;
		if (data.size() != 0) {
			BaseAdapter adapter = new IndexAdvertisingAdapter(this, data, R.layout.item_index_guanggao,
					new String[] { "Path" }, new int[] { R.id.i_i_aiv_guanggao_pic }, R.drawable.default_guanggap_img,
					0, widthPixels);

			g_guanggao.setAdapter(adapter);

			// Rounds down to a multiple of the ad count so that the start maps to ad 0. With 4
			// ads, 1073741823 % 4 = 3, giving 1073741820.
			int defSelect = Integer.MAX_VALUE / 2;
			if (defSelect % data.size() != 0) {
				defSelect = defSelect - (defSelect % data.size());
			}
			// Draws the dots for the starting ad directly, because the selection listener is
			// attached only below.
			fulshGuangGaoZhiShiQi(defSelect);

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

			// Set after the listener is attached, so onItemSelected also redraws the dots.
			g_guanggao.setSelection(defSelect);

			g_guanggao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Maps the gallery position to an ad. For example, 1073741821 % 4 = 1 selects
					// the second ad.
					int i = position % data_guanggao.size();
					getMyApplication().intentPublicAll(data_guanggao.get(i).getStringNoNull("Type"),
							data_guanggao.get(i).getStringNoNull("ParamValue"),
							data_guanggao.get(i).getStringNoNull("Title"), PointAreaActivity.this);
				}
			});

		}
	}

	/**
	 * 广告指示刷新
	 */
	private void fulshGuangGaoZhiShiQi(int selectPposition) {
		// Clearing first means each call rebuilds the dots. With zero or one ad, the row stays
		// empty.
		ll_guanggao.removeAllViews();
		if (data_guanggao != null && data_guanggao.size() > 1) {
			// For example, position 1073741822 with 4 ads gives 2, so the third dot is drawn as
			// selected.
			int showPosition = selectPposition % data_guanggao.size();
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(4, 0, 4, 0);
			for (int i = 0; i < data_guanggao.size(); i++) {
				// One ImageView per ad; only the one at showPosition gets the selected drawable.
				ImageView iv = new ImageView(this, null, 0, R.style.defaultImgBG);
				if (i == showPosition) {
					iv.setImageResource(R.drawable.ind_selected);
				} else {
					iv.setImageResource(R.drawable.ind_normal);
				}
				iv.setScaleType(ImageView.ScaleType.FIT_XY);

				ll_guanggao.addView(iv, lp);
			}
		}
	}

	private void getData_prductList() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("PageIndex", currentPage);
		// PageSize is sent as the string "10", while PageIndex is sent as an int.
		params.put("PageSize", "10");
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		// Only the page number and size are sent; the response is routed as what_getPrductList.
		getDataUtil.doPostMap("/ProudctWebService.asmx/AreaToPoint", "data", params, what_getPrductList);
	}

	// 获取首页广告 ※加载※
	private void getShopInShopPageAdContentList() {
		loadingToast.show();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("plateInfoId", plateInfoId);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/ProudctWebService.asmx/GetShopInShopPageAdContentList", "data", map,what_getIndexHome);
	}

	// 签到
	private void getSign() {
		loadingToast.show();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userid", LoginUtil.getUserId(this));
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		// Uses doPost with a String map and the user id from LoginUtil; the result is handled
		// under what_UserSign.
		getDataUtil.doPost("/ProudctWebService.asmx/UserSignIn", "userid", map, what_UserSign);
	}
}
