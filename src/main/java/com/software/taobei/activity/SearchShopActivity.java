/*
 * Searches shops by a keyword passed in the launching intent and shows them in a list that loads
 * more pages as the user scrolls. onCreate sets up the list, takes the keyword and requests the
 * first page. callBackResult parses the response and passes the first element's "Vendors" list to
 * setAdapter_shopList. On page 0 that method builds a fresh adapter and switches between the list
 * and the no-data view; on later pages it appends rows. The load-more listener requests further
 * pages without clearing, and tapping a row opens the shop's detail screen.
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

public class SearchShopActivity extends AymActivity {
	/**
	 * itemClick binds row clicks by method name, so renaming shopItemClick silently breaks the
	 * click handling.
	 */
	@ViewInject(id = R.id.l_p_lmlv_shopshow, itemClick = "shopItemClick")
	private MyLoadMoreListView shoplist_lmlv_myshop;

	@ViewInject(id = R.id.rl_nodata)
	private RelativeLayout rlNoData;

	private BaseAdapter adapter_shopList;
	/**
	 * Request id passed to doPostMap; it comes back as the callback tag and routes the response.
	 */
	private final int what_getShopList = 1;
	private List<JsonMap<String, Object>> data_shopList;
	private String KeyWords = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_shop);
		String title = getIntent().getStringExtra("msg1");
		initActivityTitle(title, true);

		shoplist_lmlv_myshop.setAutoLoadMore(true);
		// 开启自动纠正当前页，每页10条数据
		shoplist_lmlv_myshop.openAutoCorrectCurrentPage(10);
		shoplist_lmlv_myshop.setLoadMoreDataListener(loadMoreDataListener);
		KeyWords = getIntent().getStringExtra("msg1");
		// Passing true drops any earlier adapter and list before the first request.
		getData_shopList(true);
	}

	// **************数据处理**************
	private void setAdapter_shopList(List<JsonMap<String, Object>> newData) {
		// 第一页
		if (shoplist_lmlv_myshop.getCurrentPage() == 0) {
			// An empty first page hides the list and shows rl_nodata instead.
			if (newData.size() <= 0) {
				shoplist_lmlv_myshop.setVisibility(View.GONE);
				rlNoData.setVisibility(View.VISIBLE);
			} else {
				shoplist_lmlv_myshop.setVisibility(View.VISIBLE);
				rlNoData.setVisibility(View.GONE);
			}
			// The adapter holds this same list object, so a later addAll followed by
			// notifyDataSetChanged shows the appended rows.
			data_shopList = newData;
			adapter_shopList = new ShopListAdapter(this, data_shopList, R.layout.item_shoplist_shop, new String[] { "ShopName" },
					new int[] { R.id.shoplist_tv_shopname },
					R.drawable.default__product_zheng, 2);
			shoplist_lmlv_myshop.setAdapter(adapter_shopList);
			return;
		}
		// 加载更多
		data_shopList.addAll(newData);
		adapter_shopList.notifyDataSetChanged();
	}

	public void shopItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ProductInfoShopInfoActivity.class);
		// position indexes data_shopList directly; the shop name goes in "msg1" and its Id in
		// "msg2".
		intent.putExtra("msg1", data_shopList.get(position).getStringNoNull("ShopName"));
		intent.putExtra("msg2", data_shopList.get(position).getStringNoNull("Id"));
		startActivity(intent);
	}

	// **************网络请求**************
	private void getData_shopList(boolean chearAllData) {
		loadingToast.show();
		if (chearAllData) {
			shoplist_lmlv_myshop.setAdapter(null);
			adapter_shopList = null;
			data_shopList = null;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageIndex", shoplist_lmlv_myshop.getNextPage());
		params.put("PageSize", shoplist_lmlv_myshop.getPageSize());
		// 搜索关键字
		params.put("keywords", KeyWords);
		// 商店
		params.put("keys", "2");
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/ProudctWebService.asmx/SearchProduct", "data", params, what_getShopList);
	}

	// **************回调处理**************
	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {
		@Override
		public void resultReturn(int flag, Object tag, SingletEntity result) {
			// Dismissed before any branch, so the loading toast closes on success, server error
			// and network failure alike.
			loadingToast.dismiss();
			if (flag == 1) {
				// This value is compared with the id passed to doPostMap.
				int what = (int) tag;
				String code = result.getCode();
				String msg = result.getMsg();
				// Any code other than "0" shows the server message and skips parsing.
				if (!"0".equals(code)) {
					toast.showToast(msg);
					return;
				}

				if (what == what_getShopList) {
					List<JsonMap<String, Object>> data = JsonParseHelper.getList_JsonMap(result.getInfo());
					if (data.size() > 0) {
						// Only the first element of info is used, and its "Vendors" list supplies
						// the rows.
						setAdapter_shopList(data.get(0).getList_JsonMap("Vendors"));
					} else {
						// An empty info list is reported to the list view as a failed load.
						shoplist_lmlv_myshop.loadDataError();
					}
				}
			} else if (flag == -1) {
				// flag -1 shows the network error text; any other flag value is ignored.
				toast.showToast(getString(R.string.neterror));
			}
		}
	};

	// 加载更多数据时请求下一页
	private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {
		@Override
		public void loadMore() {
			// false keeps the current rows so the next page is appended to them.
			getData_shopList(false);
		}
	};
}
