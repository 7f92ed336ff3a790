/*
 * Shows a paged product list for one of four query modes chosen by msg4. onCreate maps the extras
 * into KeyWords, ShopId and ShopTypeId, sets up the load-more list with pages of 10 and fetches
 * the first page. getData_product posts a SearchProduct or a ShopTypeSearchProduct request for the
 * list's next page. The callback unwraps the reply and hands it to setAdapter_Product, which
 * builds a new adapter for page 0 and appends for later pages. The load-more listener calls
 * getData_product again, so the list's own page counter is the only paging state.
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
import com.software.taobei.adapter.SearchResultAdapter;
import com.software.taobei.view.MyLoadMoreListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 商品搜索结果，每页10条，滑到底部加载下一页。msg4 决定查询方式，msg5 为标题：
 * "mysearch" 全站按关键字 msg5 搜索；"search" 店铺 msg3 内按关键字 msg2 搜索（SearchProduct）；
 * "alltype" 店铺 msg1 的全部商品；"type" 店铺 msg1 中店铺分类 msg3 的商品（ShopTypeSearchProduct）。
 */
public class SeachResultActivity extends AymActivity {
	@ViewInject(id = R.id.seachresult_lmlv_product, itemClick = "productItemClick")
	private MyLoadMoreListView lmlv_product;
	@ViewInject(id = R.id.rl_nodata)
	private RelativeLayout rlNoData;

	private BaseAdapter adapter_product;
	private List<JsonMap<String, Object>> data_product;
	private final int what_getProduct = 1;
	/**
	 * The msg4 mode; any value other than "mysearch" or "search", null included, takes the
	 * shop/category branch in onCreate, in the request and in the callback.
	 */
	private String type;
	private String ShopId;
	private String KeyWords;
	private String ShopTypeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seach_result);
		Intent intent = getIntent();
		type = intent.getStringExtra("msg4");
		// msg5 is the title in every mode, and for "mysearch" it is also the keyword.
		initActivityTitle(intent.getStringExtra("msg5"), true);
		if ("mysearch".equals(type)) {
			KeyWords = intent.getStringExtra("msg5");
			ShopId = "";
			ShopTypeId = "";
		} else if ("search".equals(type)) {
			KeyWords = intent.getStringExtra("msg2");
			ShopId = intent.getStringExtra("msg3");
			ShopTypeId = "";
		} else {
			// alltype 的 msg3 为空，type 的 msg3 为店铺分类id
			KeyWords = "";
			ShopId = intent.getStringExtra("msg1");
			ShopTypeId = intent.getStringExtra("msg3");
		}
		lmlv_product.setAutoLoadMore(true);
		// 开启自动纠正当前页，每页10条数据
		lmlv_product.openAutoCorrectCurrentPage(10);
		lmlv_product.setLoadMoreDataListener(loadMoreDataListener);
		getData_product();
	}

	// **************数据处理**************
	private void setAdapter_Product(List<JsonMap<String, Object>> newData) {
		// 第一页
		if (lmlv_product.getCurrentPage() == 0) {
			// On page 0 an empty result swaps the list for the no-data view, and a non-empty one
			// shows the list again and hides the no-data view.
			if (newData.size() <= 0) {
				lmlv_product.setVisibility(View.GONE);
				rlNoData.setVisibility(View.VISIBLE);
			} else {
				lmlv_product.setVisibility(View.VISIBLE);
				rlNoData.setVisibility(View.GONE);
			}
			// Page 0 replaces data_product and the adapter, so later pages append to this list and
			// notify this adapter.
			data_product = newData;
			adapter_product = new SearchResultAdapter(this, data_product, R.layout.item_seach_result,
					new String[] { "SalesName" }, new int[] { R.id.i_p_l_tv_name }, R.drawable.default__product_zheng);
			lmlv_product.setAdapter(adapter_product);
			return;
		}
		// 加载更多：空页说明没有更多数据，列表随之停止加载
		if (newData.size() <= 0) {
			toast.showToast(getResources().getString(R.string.getdata_msg));
		}
		// data_product is the adapter's backing list, so addAll followed by notifyDataSetChanged
		// is enough to show the new rows.
		data_product.addAll(newData);
		adapter_product.notifyDataSetChanged();
	}

	public void productItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, MyProductInfoActivity.class);
		// position indexes data_product directly; the product name and id go to the detail screen
		// as msg1 and msg2.
		intent.putExtra("msg1", data_product.get(position).getStringNoNull("SalesName"));
		intent.putExtra("msg2", data_product.get(position).getStringNoNull("ProductId"));
		startActivity(intent);
	}

	// **************网络请求**************
	private void getData_product() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		// Both keyword modes use the same endpoint and differ only in keyword and VendorId, which
		// is empty for "mysearch".
		if ("mysearch".equals(type) || "search".equals(type)) {
			// Page index and size come from the list, so the same call serves the first load and
			// every load-more.
			params.put("pageIndex", lmlv_product.getNextPage());
			params.put("PageSize", lmlv_product.getPageSize());
			params.put("keywords", KeyWords);
			params.put("VendorId", ShopId);
			// 商品
			params.put("keys", "1");
			getDataUtil.doPostMap("/ProudctWebService.asmx/SearchProduct", "data", params, what_getProduct);
		} else {
			// Shop browsing: StrCategoryIds is empty for "alltype" and holds the shop category id
			// for "type"; KeyWords is always empty here.
			params.put("Params_key", "conditions");
			params.put("OrderType", 2);
			params.put("Sequence", false);
			params.put("PageIndex", lmlv_product.getNextPage());
			params.put("KeyWords", KeyWords);
			params.put("StrCategoryIds", ShopTypeId);
			params.put("PageSize", lmlv_product.getPageSize());
			params.put("VendorId", ShopId);
			getDataUtil.doPostMap("/ShopWebService.asmx/ShopTypeSearchProduct", "ShopVendorID", params, what_getProduct);
		}
	}

	// **************回调处理**************
	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {
		@Override
		public void resultReturn(int flag, Object tag, SingletEntity result) {
			// Dismissed first so the loading indicator closes on every outcome, errors included.
			loadingToast.dismiss();
			if (flag == 1) {
				// A non-zero code shows the server message and reports the failed load to the
				// list.
				if (!"0".equals(result.getCode())) {
					toast.showToast(result.getMsg());
					lmlv_product.loadDataError();
					return;
				}
				if ((Integer) tag == what_getProduct) {
					List<JsonMap<String, Object>> data = JsonParseHelper.getList_JsonMap(result.getInfo());
					// SearchProduct 的商品在返回列表第一项的 "Products" 下
					if ("mysearch".equals(type) || "search".equals(type)) {
						// The ShopTypeSearchProduct reply is used as the product list directly,
						// without this unwrapping.
						data = data.get(0).getList_JsonMap("Products");
					}
					setAdapter_Product(data);
				}
			} else if (flag == -1) {
				toast.showToast(getString(R.string.neterror));
				lmlv_product.loadDataError();
			}
		}
	};

	// 加载更多数据时请求下一页
	private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {
		@Override
		public void loadMore() {
			// Each load-more asks for getNextPage, so paging advances by the list's own counter.
			getData_product();
		}
	};
}
