/*
 * Lists the shops the user follows, page by page, and lets the user unfollow one. Resuming, or a
 * RESULT_OK return from the no-network screen, reloads from page 0 through getData_userLikeShops.
 * The load-more hook asks for later pages without clearing. A long press or the adapter's cancel
 * button opens cancelAttention, whose confirm button stores the row's VendorId and posts
 * CancelStore. callBackResult routes both replies by tag and rebuilds the list after a
 * cancellation.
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
import com.software.taobei.adapter.ShopLikeListAdapter;
import com.software.taobei.util.getdata.LoginUtil;
import com.software.taobei.view.MyLoadMoreListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 用户店铺关注列表
 * 
 * 
 */
public class UserLikeShopListActivity extends AymActivity {
	/**
	 * The itemClick and itemLongClick strings must match the handler method names below.
	 */
	@ViewInject(id = R.id.u_l_p_l_lmlv_shoplist, itemClick = "shopItemClick", itemLongClick = "shopItemLongClick")
	private MyLoadMoreListView lmlv_shopList;

	// 缺省页面
	@ViewInject(id = R.id.rl_nodata)
	private RelativeLayout rlNoData;

	/**
	 * Set to this in onCreate; used for the network check and to finish the screen.
	 */
	private UserLikeShopListActivity mContext;

	/**
	 * Set to the chosen row's VendorId by the confirm button, then read by getData_deleteUserLike.
	 */
	private String Id;

	// 数据集合
	private List<JsonMap<String, Object>> data_shoplist;
	// 适配器
	private BaseAdapter adapter_shoplist;
	// 请求码
	public static final int what_guangzhu = 1;
	/**
	 * Evaluates to 2, distinct from the list tag.
	 */
	public static final int what_deleteUserLike = what_guangzhu + 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_like_shop_list);
		initActivityTitle(R.string.like_shop_title, true);
		mContext = this;
		lmlv_shopList.setAutoLoadMore(true);
		lmlv_shopList.openAutoCorrectCurrentPage(10);
		lmlv_shopList.setLoadMoreDataListener(loadMoreDataListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When offline, NoNetWorkActivity opens with request code 404, and the list request below
		// is still sent.
		if (!isNetworkConnected(mContext)) {
			Intent noNetworkIntent = new Intent(this, NoNetWorkActivity.class);
			startActivityForResult(noNetworkIntent, 404);
		}
		getData_userLikeShops(true);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK for request 404 reloads. A result code of 2 from any request finishes this
		// screen.
		if (resultCode == RESULT_OK) {
			if (requestCode == 404) {
				getData_userLikeShops(true);
			}
		} else if (resultCode == 2) {
			mContext.finish();
		}
	}

	/**
	 * Opens the shop screen with VendorName as msg1 and VendorId as msg2, read from the row at
	 * position.
	 */
	public void shopItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ProductInfoShopInfoActivity.class);
		intent.putExtra("msg1", data_shoplist.get(position).getString("VendorName"));
		intent.putExtra("msg2", data_shoplist.get(position).getString("VendorId"));
		startActivity(intent);
	}

	/*
	 * 店铺列表
	 */
	private void setAdatper_userLikeShops(List<JsonMap<String, Object>> data) {
		int currentPage = lmlv_shopList.getCurrentPage();
		if (currentPage == 0) {
			// On page 0 the reply becomes the whole list even when it is empty, so data_shoplist
			// is never left null after a list reply.
			data_shoplist = data;
			// Only the first page toggles between the list and the no-data view; later pages leave
			// visibility unchanged.
			if (data.size() <= 0) {
				lmlv_shopList.setVisibility(View.GONE);
				rlNoData.setVisibility(View.VISIBLE);
			} else {
				lmlv_shopList.setVisibility(View.VISIBLE);
				rlNoData.setVisibility(View.GONE);
			}
			// Binds VendorLogo to the picture and VendorName to the name view.
			// btnCancelLikeCallBack lets the row's cancel button open the confirm dialog.
			adapter_shoplist = new ShopLikeListAdapter(this, data_shoplist, R.layout.item_like_shop_list,
					new String[] { "VendorLogo", "VendorName" },
					new int[] { R.id.i_p_l_aiv_pic, R.id.i_p_l_tv_name },
					R.drawable.default__product_zheng, 10,null,btnCancelLikeCallBack);
			lmlv_shopList.setAdapter(adapter_shoplist);
		} else {
			// Later pages append to the stored list and notify the adapter.
			data_shoplist.addAll(data);
			adapter_shoplist.notifyDataSetChanged();
		}
	}

	public boolean shopItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		cancelAttention(position);
		// true consumes the long press, so no item click follows it.
		return true;
	}

	private void cancelAttention(final int position) {
		final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
		// An outside touch does not close the dialog; the back key and the cancel button do.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_cancelattention_shop, null);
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
				// The row is read at confirm time, so position must still match the same shop in
				// data_shoplist.
				Id = data_shoplist.get(position).getStringNoNull("VendorId");
				getData_deleteUserLike();
			}
		});

		dialog.show();
	}

	/**
	 * 取消关注点击按钮
	 */
	private ShopLikeListAdapter.BtnCancelLikeCallBack btnCancelLikeCallBack =
			new ShopLikeListAdapter.BtnCancelLikeCallBack() {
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
				// List replies pass whatever their code. A cancel reply needs code "0", otherwise
				// its message is shown.
				if ("0".equals(code) || what == what_guangzhu) {
					if (what == what_guangzhu) {
						List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper
								.getList_JsonMap(entity.getInfo());
						setAdatper_userLikeShops(list_jsonMap);
					} else if (what == what_deleteUserLike) {
						// A message of "ok" is replaced by the local success text. Any other
						// message is shown as sent, and the list then reloads from page 0.
						if ("ok".equals(msg)) {
							toast.showToast(getString(R.string.like_shop_cancellike_success));
						} else {
							toast.showToast(msg);
						}
						getData_userLikeShops(true);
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
			getData_userLikeShops(false);
		}

	};

	/**
	 * 获取用户店铺列表
	 */
	private void getData_userLikeShops(boolean chearAllData) {
		//开启加载框
		loadingToast.show();
		if (chearAllData) {
			lmlv_shopList.setAdapter(null);
			adapter_shoplist = null;
			data_shoplist = null;
		}

		// An Object map lets doPostMap send the page numbers without turning them into strings.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userName", LoginUtil.getUserName(this));
		map.put("currentPage", lmlv_shopList.getNextPage());
		map.put("pageSize", lmlv_shopList.getPageSize());

		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/UserWebService.asmx/GetCollectVendor",
				"data", map, what_guangzhu);
	}

	/**
	 * 取消店铺关注
	 */
	private void getData_deleteUserLike() {
		//开启加载框
		loadingToast.show();
		HashMap<String, String> map = new HashMap<String, String>();
		// The cancellation names both the logged-in user's id and the vendor taken from the tapped
		// row.
		map.put("UserId", LoginUtil.getUserId(this));
		map.put("VendorId", Id);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPost("/UserWebService.asmx/CancelStore",
				"data", map, what_deleteUserLike);
	}
}
