/*
 * Lists shops page by page for an id passed in, and opens a shop's page when one is tapped.
 * onCreate takes the title from "msg1" and the id from "msg2", sets the MyLoadMoreListView to load
 * more on its own, and requests the first page with old data cleared. Later pages are asked for
 * through loadMoreDataListener. Every reply comes back through callBackResult to
 * setAdapter_shopList, which builds a new adapter when the list view's current page is 0 and
 * otherwise appends rows to data_shopList.
 */
package com.software.taobei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.software.taobei.AymActivity;
import com.software.taobei.R;
import com.software.taobei.adapter.ShopListAdapter;
import com.software.taobei.view.MyLoadMoreListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

public class ShopListActivity extends AymActivity {

	@ViewInject(id = R.id.rl_nodata)
	private RelativeLayout rlNoData;
	private BaseAdapter adapter_shopList;
	private List<JsonMap<String, Object>> data_shopList;
	/**
	 * Replaced in onCreate by the "msg2" extra and sent as "Id" with every page request.
	 */
	private String shopId = "";
	@ViewInject(itemClick = "shopItemClick", id = R.id.shoplist_lmlv_myshop)
	private MyLoadMoreListView shoplist_lmlv_myshop;
	private final int what_getShopList = 1;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_list);
		initActivityTitle(getIntent().getStringExtra("msg1"), true);
		shoplist_lmlv_myshop.setAutoLoadMore(true);
		shoplist_lmlv_myshop.openAutoCorrectCurrentPage(10);
		shoplist_lmlv_myshop.setLoadMoreDataListener(loadMoreDataListener);

		shopId = getIntent().getStringExtra("msg2");
		getData_shopList(true);

	}

	private void setAdapter_shopList(List<JsonMap<String, Object>> newData) {
		// Page 0 is handled as a fresh list: the rows replace data_shopList, and an empty result
		// swaps the list for the no-data view.
		if (shoplist_lmlv_myshop.getCurrentPage() == 0) {
			if (newData.size() <= 0) {
				shoplist_lmlv_myshop.setVisibility(View.GONE);
				rlNoData.setVisibility(View.VISIBLE);
			} else {
				shoplist_lmlv_myshop.setVisibility(View.VISIBLE);
				rlNoData.setVisibility(View.GONE);
			}
			data_shopList = newData;
			adapter_shopList = new ShopListAdapter(this, data_shopList, R.layout.item_shoplist_shop, new String[] { "ShopName" }, new int[] { R.id.shoplist_tv_shopname }, R.drawable.default__product_zheng, 1);
			shoplist_lmlv_myshop.setAdapter(adapter_shopList);
		} else {
			// Rows are appended to the same list the adapter holds, so notifyDataSetChanged is
			// enough to show them.
			data_shopList.addAll(newData);
			adapter_shopList.notifyDataSetChanged();
		}
	}


	/**
	 * position indexes data_shopList directly, and the shop's name and id are passed on as "msg1"
	 * and "msg2".
	 */
	public void shopItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ProductInfoShopInfoActivity.class);
		intent.putExtra("msg1", data_shopList.get(position).getStringNoNull("ShopName"));
		intent.putExtra("msg2", data_shopList.get(position).getStringNoNull("ShopId"));
		startActivity(intent);
	}

	/********************************************* get数据 Start ****************************************/
	// 产品列表
	private void getData_shopList(boolean chearAllData) {
		loadingToast.show();
		// Clearing detaches the adapter and drops the list, so the next reply is laid out from
		// scratch instead of appended.
		if (chearAllData) {
			// 清空旧的资料
			shoplist_lmlv_myshop.setAdapter(null);
			adapter_shopList = null;
			data_shopList = null;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Id", shopId);
		// The page number and page size come from the list view, so paging state lives there and
		// not in this activity.
		params.put("currentPage", shoplist_lmlv_myshop.getNextPage());
		params.put("pageSize", shoplist_lmlv_myshop.getPageSize());

		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/VendorWebService.asmx/GetActivityVendor", "data", params, what_getShopList);
	}

	// 加载更多
	private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {

		@Override public void loadMore() {
			getData_shopList(false);
		}

	};

	/********************************************* get数据 END ****************************************/
	// CallBackResule Start---------------------------
	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {

		@Override public void resultReturn(int flag, Object tag, SingletEntity entity) {
			loadingToast.dismiss();
			// Only flags 1 and -1 are handled; any other value just dismisses the loading toast.
			if (flag == 1) {// 请求成功
				Integer what = (Integer) tag;
				String code = entity.getCode();
				String msg = entity.getMsg();
				if (!"0".equals(code)) {
					toast.showToast(msg);
				} else {
					// get店铺列表
					if (what == what_getShopList) {
						List<JsonMap<String, Object>> data = JsonParseHelper.getList_JsonMap(entity.getInfo());
						// An empty later page is reported to the list view through loadDataError; an
						// empty first page goes to setAdapter_shopList, which shows the no-data view.
						if (data.size() > 0 || shoplist_lmlv_myshop.getCurrentPage() == 0) {
							setAdapter_shopList(data);
						} else {
							shoplist_lmlv_myshop.loadDataError();
						}
					}
				}

			} else if (flag == -1) {// 网络访问失败
				toast.showToast(getString(R.string.neterror));
			}
		}
	};
	// CallBackResult END ---------------------------------------------

}
