/*
 * Lists a product's comments page by page in a load-more list, each row showing the user's photo,
 * name, time, text and star score. The first request and every load-more call go through
 * getData_comments, which asks for the list's next page. Each reply either builds the adapter from
 * the first page or appends to it.
 */
package com.software.taobei.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.view.listview.SimpleAsyImgAdapter;

import com.software.taobei.AymActivity;
import com.software.taobei.R;
import com.software.taobei.view.LayoutProductCommentStartView;
import com.software.taobei.view.MyLoadMoreListView;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 商品评价列表（msg1 商品id）
 */
public class ProductEvaluateActivity extends AymActivity {

	@ViewInject(id = R.id.p_e_lmlv_comments)
	private MyLoadMoreListView lmlv_comments;
	// 缺省页面
	@ViewInject(id = R.id.rl_nodata)
	private RelativeLayout rlNoData;

	private String productId;
	private List<JsonMap<String, Object>> data_comments;
	private SimpleAsyImgAdapter adapter_comments;

	public static final int what_getComments = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_evaluate);
		initActivityTitle(R.string.product_evaluate_title, true);
		productId = getIntent().getStringExtra("msg1");
		// Auto load-more fetches each later page through the same request method as the first
		// page.
		lmlv_comments.setAutoLoadMore(true);
		lmlv_comments.openAutoCorrectCurrentPage(10);
		lmlv_comments.setLoadMoreDataListener(new MyLoadMoreListView.LoadMoreDataListener() {
			@Override
			public void loadMore() {
				getData_comments();
			}
		});
		getData_comments();
	}

	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {
		@Override
		public void resultReturn(int flag, Object tag, SingletEntity entity) {
			loadingToast.dismiss();
			if (flag == 1) {
				// On a non-zero code or a network failure, the list is told that the load failed
				// and a toast gives the reason.
				if (!"0".equals(entity.getCode())) {
					lmlv_comments.loadDataError();
					toast.showToast(entity.getMsg());
					return;
				}
				setAdapter_comments(JsonParseHelper.getList_JsonMap(entity.getInfo()));
			} else if (flag == -1) {
				lmlv_comments.loadDataError();
				toast.showToast(getString(R.string.neterror));
			}
		}
	};

	private void setAdapter_comments(List<JsonMap<String, Object>> data) {
		// data_comments stays null until the first non-empty page arrives, so an empty first page
		// shows the no-data view and hides the list.
		if (data_comments == null) {
			// 没有评论
			if (data.size() == 0) {
				toast.showToast(R.string.product_evaluate_none);
				lmlv_comments.setVisibility(View.GONE);
				rlNoData.setVisibility(View.VISIBLE);
				return;
			}
			data_comments = data;
			adapter_comments = new SimpleAsyImgAdapter(this, data_comments, R.layout.item_product_evaluate,
					new String[] { "Photo", "NickName", "CreateTime", "Content" },
					new int[] { R.id.i_p_e_aiv_photo, R.id.i_p_e_tv_name, R.id.i_p_e_tv_time, R.id.i_p_e_tv_content },
					R.drawable.def_user_pic) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// The star view is not among the bound keys, so it is set by hand from Score
					// for each row.
					View v = super.getView(position, convertView, parent);
					// 评分星级
					((LayoutProductCommentStartView) v.findViewById(R.id.i_p_e_star)).setStartNum(data_comments.get(
							position).getInt("Score"));
					return v;
				}
			};
			lmlv_comments.setAdapter(adapter_comments);
		} else {
			// Later pages are appended to the same list the adapter holds; an empty page adds
			// nothing.
			data_comments.addAll(data);
			adapter_comments.notifyDataSetChanged();
		}
	}

	/**
	 * 获取评论列表
	 */
	private void getData_comments() {
		loadingToast.show();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("productId", productId);
		// pageIndex and pageSize come from the list itself, which tracks which page is next.
		map.put("pageIndex", lmlv_comments.getNextPage() + "");
		map.put("pageSize", lmlv_comments.getPageSize() + "");
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPost("/ProudctWebService.asmx/GetProductCommentList", "productId", map, what_getComments);
	}
}
