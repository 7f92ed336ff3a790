/*
 * Lists the products the user follows, page by page, and lets the user unfollow one. Each resume,
 * and a RESULT_OK return from the no-network screen, reloads the list from page 0 through
 * getData_userLikeProducts. The load-more hook asks for later pages without clearing. A long press
 * and the adapter's cancel button both open cancelAttention, whose confirm button stores the row's
 * Id and posts the delete. Both replies reach callBackResult, which routes them by tag and reloads
 * the whole list after a delete.
 */
package com.software.taobei.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.software.taobei.AymActivity;
import com.software.taobei.R;
import com.software.taobei.adapter.ProductLikeCollectAdapter;
import com.software.taobei.util.getdata.LoginUtil;
import com.software.taobei.view.MyLoadMoreListView;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 用户产品关注列表
 * 
 *
 */
public class UserLikeProductListActivity extends AymActivity {
	/**
	 * itemClick and itemLongClick name the handler methods of this class, so renames must keep
	 * these strings in step.
	 */
	@ViewInject(id = R.id.u_l_p_l_lmlv_productlist, itemClick = "pruductItemClick", itemLongClick = "pruductItemLongClick")
	private MyLoadMoreListView lmlv_productList;

	// 缺省页面
	@ViewInject(id = R.id.rl_nodata)
	private RelativeLayout rlNoData;

	/**
	 * Set to this in onCreate; used for the network check and to finish the screen.
	 */
	private UserLikeProductListActivity mContext;

	/**
	 * Written by the confirm button just before getData_deleteUserLike reads it. Holds the row's
	 * "Id" field, not its ProductId.
	 */
	private String Id;

	// 数据集合
	private List<JsonMap<String, Object>> data_productlist;
	// 适配器
	private BaseAdapter adapter_productlist;
	// 请求码
	public static final int what_guangzhu = 1;
	/**
	 * Evaluates to 2, so the two tags stay distinct.
	 */
	public static final int what_deleteUserLike = what_guangzhu + 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_like_product_list);
		initActivityTitle(R.string.user_like_product_title, true);
		mContext = this;
		// Configured once in onCreate. The listener fetches the next page without clearing.
		lmlv_productList.setAutoLoadMore(true);
		lmlv_productList.openAutoCorrectCurrentPage(10);
		lmlv_productList.setLoadMoreDataListener(loadMoreDataListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When offline, NoNetWorkActivity opens with request code 404, but the load on the next
		// lines is still sent.
		if (!isNetworkConnected(mContext)) {
			Intent noNetworkIntent = new Intent(this, NoNetWorkActivity.class);
			startActivityForResult(noNetworkIntent, 404);
		}
		getData_userLikeProducts(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK for request 404 reloads the list. A result code of 2 from any request closes
		// this screen.
		if (resultCode == RESULT_OK) {
			if (requestCode == 404) {
				getData_userLikeProducts(true);
			}
		} else if (resultCode == 2) {
			mContext.finish();
		}
	}

	/**
	 * position indexes data_productlist directly. The product name goes as msg1 and ProductId as
	 * msg2.
	 */
	public void pruductItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, MyProductInfoActivity.class);
		intent.putExtra("msg1", data_productlist.get(position).getString("ProductName"));
		intent.putExtra("msg2", data_productlist.get(position).getString("ProductId"));
		startActivity(intent);
	}

	/*
	 * 产品列表
	 */
	private void setAdatper_userLikeProducts(List<JsonMap<String, Object>> data) {
		int currentPage = lmlv_productList.getCurrentPage();
		if (currentPage == 0) {
			// Only page 0 switches between the list and the no-data view. An empty first page
			// hides the list and shows rlNoData; later pages leave visibility unchanged.
			if (data.size() <= 0) {
				lmlv_productList.setVisibility(View.GONE);
				rlNoData.setVisibility(View.VISIBLE);
			} else {
				lmlv_productList.setVisibility(View.VISIBLE);
				rlNoData.setVisibility(View.GONE);
			}
			data_productlist = data;
			// Maps Path, ProductName and price onto the picture, name and price views. It also
			// hands the adapter btnCancelLikeCallBack, so its cancel button reaches
			// cancelAttention.
			adapter_productlist = new ProductLikeCollectAdapter(this, data_productlist, R.layout.item_like_product_list,
					new String[] { "Path", "ProductName", "price" },
					new int[] { R.id.i_p_l_aiv_pic, R.id.i_p_l_tv_name, R.id.i_p_l_tv_price },
					R.drawable.default__product_zheng, 10,null,btnCancelLikeCallBack);
			lmlv_productList.setAdapter(adapter_productlist);
		} else {
			// Later pages append to the list the first page stored, then notify the adapter.
			data_productlist.addAll(data);
			adapter_productlist.notifyDataSetChanged();
		}
	}

	public boolean pruductItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		cancelAttention(position);
		// Returning true marks the long press as consumed, so it does not also count as an item
		// click.
		return true;
	}

	private void cancelAttention(final int position) {
		final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
		// A touch outside does not close the dialog, but the back key does, because it is
		// cancelable.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_cancelattention, null);
		TextView tvCancel = (TextView) view.findViewById(R.id.exit_cancel);
		TextView tvSure = (TextView) view.findViewById(R.id.exit_sure);

		dialog.setContentView(view);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});

		tvSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
				// The row is read when confirm is tapped, so position must still point at the same
				// item in data_productlist.
				Id = data_productlist.get(position).getStringNoNull("Id");
				getData_deleteUserLike();
			}
		});

		dialog.show();
	}

	/**
	 * 返回取消关注按钮点击
	 */
	private ProductLikeCollectAdapter.BtnCancelLikeCallBack btnCancelLikeCallBack =
			new ProductLikeCollectAdapter.BtnCancelLikeCallBack() {
				@Override
				public void cancelLikeClick(int position, JsonMap<String, Object> itemData) {
					cancelAttention(position);
				}
			};

	/**
	 * 获取数据
	 */
	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {
		@Override
		public void resultReturn(int flag, Object tag, SingletEntity entity) {
			loadingToast.dismiss();
			if (flag == 1) {
				Integer what = (Integer) tag;
				String code = entity.getCode();
				String msg = entity.getMsg();
				// A list reply is handled whatever its code, so a non-"0" list reply still reaches
				// the adapter. A delete reply needs code "0", or only its message is shown.
				if ("0".equals(code) || what == what_guangzhu) {
					if (what == what_guangzhu) {
						List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper
								.getList_JsonMap(entity.getInfo());
						setAdatper_userLikeProducts(list_jsonMap);
					} else if (what == what_deleteUserLike) {
							// Shows the server's message as sent, then reloads from page 0 so the
							// removed product disappears.
							toast.showToast(msg);
							getData_userLikeProducts(true);
					}
				} else {
					toast.showToast(msg);
				}
			} else if (flag == -1) {
				toast.showToast(getString(R.string.neterror));
			}
		}
	};

	/**
	 * 加载更多监听器
	 */
	private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {
		@Override
		public void loadMore() {
			getData_userLikeProducts(false);
		}

	};

	/**
	 * 获取产品列表
	 */
	private void getData_userLikeProducts(boolean chearAllData) {
		//开启加载框
		loadingToast.show();
		if (chearAllData) {
			lmlv_productList.setAdapter(null);
			adapter_productlist = null;
			data_productlist = null;
		}

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userName", LoginUtil.getUserName(this));
		// doPost takes a String map, so the page numbers are turned into strings here.
		map.put("currentPage", lmlv_productList.getNextPage() + "");
		map.put("pageSize", lmlv_productList.getPageSize() + "");

		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPost("/UserWebService.asmx/GetUserAttention",
				"data", map, what_guangzhu);
	}

	/**
	 * 删除产品关注
	 */
	private void getData_deleteUserLike() {
		//开启加载框
		loadingToast.show();
		HashMap<String, String> map = new HashMap<String, String>();
		// Only the row Id is sent to identify the entry being deleted.
		map.put("Id", Id);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPost("/UserWebService.asmx/DeleteUserAttentionById",
				"data", map,
				what_deleteUserLike);
	}
}
