/*
 * Shows a paged product list for the plate id passed as extra "msg2", with the title taken from
 * "msg1". onCreate sets up the load-more list view and asks for the first page with the reset flag
 * set. The loadMore listener asks for each later page without resetting. Every response arrives in
 * callBackResult, which routes it by request code and passes the parsed rows to
 * setAdapter_ProductList. Server and network failures show a toast and call loadDataError on the
 * list view.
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
import com.software.taobei.adapter.NewBagAdapter;
import com.software.taobei.view.MyLoadMoreListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

public class NewBagActivity extends AymActivity {
	/**
	 * The itemClick value names pruductItemClick, so renaming that method stops row clicks from
	 * reaching it.
	 */
	@ViewInject(id = R.id.p_a_l_lmlv_productlist, itemClick = "pruductItemClick")
	private MyLoadMoreListView lmlv_pruductList;
	@ViewInject(id = R.id.rl_nodata)
	private RelativeLayout rlNoData;
	private BaseAdapter adapter_pruductList;
	/**
	 * The adapter is built on this same list, so later pages are appended here. It is null after a
	 * reset until a first page arrives.
	 */
	private List<JsonMap<String, Object>> data_pruductList;

	/**
	 * Read from extra "msg2" and sent as PlateInfoId with every page request.
	 */
	private String plateInfoId = "";
	private final int what_getPrductList = 101;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_bag);
		initActivityTitle(getIntent().getStringExtra("msg1"), true);


		lmlv_pruductList.setAutoLoadMore(true);
		lmlv_pruductList.openAutoCorrectCurrentPage(10);
		lmlv_pruductList.setLoadMoreDataListener(loadMoreDataListener);

		// This must be read before getData_prductList, because the request parameters include it.
		plateInfoId = getIntent().getStringExtra("msg2");
		getData_prductList(true);
	}

	// 商品列表-请求结果
	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {
		@Override
		public void resultReturn(int httpState, Object tag, SingletEntity entity) {
			// The loading toast is dismissed for every outcome, including failures.
			loadingToast.dismiss();
			// 联网成功
			if (httpState == 1) {

				// tag carries the request code given to doPostMap and is used to route the
				// response.
				Integer what = (Integer) tag;
				String code = entity.getCode();
				String msg = entity.getMsg();
				if ("0".equals(code)) {
					switch (what) {
					case what_getPrductList:
						if (code.equals("0")) {
                            List<JsonMap<String, Object>> data = JsonParseHelper.getList_JsonMap(entity.getInfo());
							// An empty later page is ignored, so the list keeps what it shows; an
							// empty first page shows the no-data view.
							if (data.size() > 0 || lmlv_pruductList.getCurrentPage() == 0) {
								setAdapter_ProductList(data);
							}
						} else {
							lmlv_pruductList.loadDataError();
						}
						break;
					}
				} else {
					// A non-"0" code shows the server's message and marks the page load as failed.
					toast.showToast(msg);
					lmlv_pruductList.loadDataError();
				}
			} else if (httpState == -1) {
				toast.showToast(getString(R.string.neterror));
				lmlv_pruductList.loadDataError();
			}
		}
	};

	/**
	 * When the list view reports page 0, this builds a new adapter and switches between the list
	 * and the no-data view. Any other page is appended in place.
	 */
	private void setAdapter_ProductList(List<JsonMap<String, Object>> newData) {
		if (lmlv_pruductList.getCurrentPage() == 0) {
			if (newData.size() <= 0) {
				lmlv_pruductList.setVisibility(View.GONE);
				rlNoData.setVisibility(View.VISIBLE);
			} else {
				lmlv_pruductList.setVisibility(View.VISIBLE);
				rlNoData.setVisibility(View.GONE);
			}
			data_pruductList = newData;
			// The keys map in order onto the views: Path to the picture, Title to the name and
			// ShowPrice to the price.
			adapter_pruductList = new NewBagAdapter(this, data_pruductList, R.layout.item_product_list,
					new String[] { "Path", "Title", "ShowPrice" },
					new int[] { R.id.i_p_l_aiv_pic, R.id.i_p_l_tv_name, R.id.i_p_l_tv_price },
					R.drawable.default__product_zheng);
			lmlv_pruductList.setAdapter(adapter_pruductList);

		} else {
			// This relies on data_pruductList having been set by an earlier page-0 response.
			data_pruductList.addAll(newData);
			adapter_pruductList.notifyDataSetChanged();
		}
	}

	public void pruductItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, MyProductInfoActivity.class);
		// position indexes data_pruductList directly, which is the list the adapter shows.
		intent.putExtra("msg1", data_pruductList.get(position).getString("SalesName"));
		intent.putExtra("msg2", data_pruductList.get(position).getString("ProductId"));
		startActivity(intent);
	}

	// 加载更多數據獲取
	private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {
		@Override
		public void loadMore() {
			getData_prductList(false);
		}
	};

	/**
	 * With chearAllData true, this detaches the adapter and drops the list before asking. With
	 * false, both are kept so the response can be appended. PageIndex and PageSize come from the
	 * list view.
	 */
	private void getData_prductList(boolean chearAllData) {
		loadingToast.show();
		if(chearAllData){
			lmlv_pruductList.setAdapter(null);
			adapter_pruductList = null;
			data_pruductList = null;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("PageIndex", lmlv_pruductList.getNextPage());
		params.put("PageSize", lmlv_pruductList.getPageSize());
		params.put("PlateInfoId", plateInfoId);
		// A new GetDataUtil is made for each request, and all of them report to callBackResult
		// with what_getPrductList as the tag.
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/ProudctWebService.asmx/GetAdContentByPlateInfoIdList", "data", params,
				what_getPrductList);
	}

}
