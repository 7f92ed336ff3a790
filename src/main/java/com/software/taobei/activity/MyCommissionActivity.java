/*
 * Shows the signed-in user's commission records in a paged list that loads more on its own, and
 * shows their total commission in a header text view. onCreate sets up the list, then sends two
 * separate POST requests. Both replies arrive in callBackResult, which tells them apart by the
 * integer tag what_oneData or what_money. A page reply goes through setAdatper_cashList, which
 * builds a new adapter when the list's current page is 0 and otherwise appends to the shared
 * data_moneylist. Scrolling triggers loadMoreDataListener, which asks for the next page without
 * clearing.
 */
package com.software.taobei.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.software.taobei.AymActivity;
import com.software.taobei.R;
import com.software.taobei.adapter.UserCashListAdapter;
import com.software.taobei.util.StringUtil;
import com.software.taobei.util.getdata.LoginUtil;
import com.software.taobei.view.MyLoadMoreListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

public class MyCommissionActivity extends AymActivity {

	/**
	 * Request tags passed to doPostMap and read back in callBackResult to send each reply down the
	 * right branch.
	 */
	private final int what_oneData = 1;
	private final int what_money = 2;

	@ViewInject(id = R.id.s_o_a_o_l_lmlv_myorderlist)
	private MyLoadMoreListView lmlv_mymoneyList;
	@ViewInject(id = R.id.rl_nodata)
	private RelativeLayout rlNoData;

	private BaseAdapter adapter_moneylist;
	private List<JsonMap<String, Object>> data_moneylist;
	/**
	 * Called by the list when it wants more rows; it passes false, so the current rows and adapter
	 * stay and the new page is appended to them.
	 */
	private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {

		@Override
		public void loadMore() {
			getData_cashList(false);
		}
	};

	@ViewInject(id = R.id.mycommssion_tv_all)
	private TextView mycommssion_tv_all;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_commission);
		initActivityTitle(
				getResources().getString(R.string.title_activity_my_commission),
				true);

		lmlv_mymoneyList.setAutoLoadMore(true);
		lmlv_mymoneyList.openAutoCorrectCurrentPage(10);
		lmlv_mymoneyList.setLoadMoreDataListener(loadMoreDataListener);
		// Only the list request shows the loading toast; the total request runs alongside it, and
		// whichever reply comes back first dismisses the toast.
		getData_cashList(true);
		getData_AllCommssion();

	}

	/**
	 * Page 0 decides visibility: an empty first page hides the list and shows rlNoData. Later
	 * pages are added to the same list object the adapter holds, so notifyDataSetChanged is
	 * enough; this relies on an earlier page-0 call having set data_moneylist.
	 */
	private void setAdatper_cashList(List<JsonMap<String, Object>> data) {
		if (lmlv_mymoneyList.getCurrentPage() == 0) {
			if (data.size() <= 0) {
				lmlv_mymoneyList.setVisibility(View.GONE);
				rlNoData.setVisibility(View.VISIBLE);
			} else {
				lmlv_mymoneyList.setVisibility(View.VISIBLE);
				rlNoData.setVisibility(View.GONE);
			}

			data_moneylist = data;
			adapter_moneylist = new UserCashListAdapter(this, data_moneylist,
					R.layout.item_cash_account,

					new String[] { "StrCreatetime" },
					new int[] { R.id.i_s_o_a_o_tv_time }, 0);

			lmlv_mymoneyList.setAdapter(adapter_moneylist);
		} else {
			data_moneylist.addAll(data);
			adapter_moneylist.notifyDataSetChanged();
		}
	}

	/**
	 * 获取佣金数据
	 */
	private void getData_cashList(boolean chearAllData) {
		loadingToast.show();
		// With true, the adapter and its backing list are dropped, so no stale rows show while the
		// request is in flight; they are rebuilt when the page-0 reply arrives.
		if (chearAllData) {
			lmlv_mymoneyList.setAdapter(null);
			adapter_moneylist = null;
			data_moneylist = null;
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userName", LoginUtil.getUserName(this));
		// Page number and size are read from the list view, which keeps track of paging.
		map.put("currentPage", lmlv_mymoneyList.getNextPage());
		map.put("pageSize", lmlv_mymoneyList.getPageSize());
		// num and reason are sent as fixed values on every page request.
		map.put("num", "1");
		map.put("reason", "BONUSPAYMENT");

		GetDataUtil getDataUtil = new GetDataUtil(this.callBackResult);
		getDataUtil.doPostMap("/UserWebService.asmx/SelectUserCashAccount",
				"selectMemberInfo", map, what_oneData);
	}

	/**
	 * 获得全部佣金
	 */
	private void getData_AllCommssion() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userName", LoginUtil.getUserName(this));
		map.put("isNew", true);
		GetDataUtil getDataUtil = new GetDataUtil(this.callBackResult);
		getDataUtil.doPostMap(
				"/UserWebService.asmx/UserInfoUserCashAccountByUsername",
				"UserName", map, what_money);
	}

	/**
	 * Shared by both requests. Flag 1 carries a server reply, -1 means a network failure, and any
	 * other flag only dismisses the toast.
	 */
	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {

		@Override
		public void resultReturn(int flag, Object tag, SingletEntity entity) {
			loadingToast.dismiss();
			if (flag == 1) {
				Integer what = (Integer) tag;
				String code = entity.getCode();
				String msg = entity.getMsg();

				// A non-zero code shows the server message.
				if ("0".equals(code)) {
					if (what == what_oneData) {
						if (code.equals("0")) {
							List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper
									.getList_JsonMap(entity.getInfo());

							// An empty first page shows the no-data view; a later empty page
							// leaves the list and adapter as they were.
							if (list_jsonMap.size() > 0 || lmlv_mymoneyList.getCurrentPage() == 0) {
								setAdatper_cashList(list_jsonMap);
							}
						}
					} else if (what == what_money) {
						List<JsonMap<String, Object>> info = JsonParseHelper
								.getList_JsonMap(entity.getInfo());

						// Only the first element of the returned list is read, and its TotalCash
						// string goes through StringUtil.StringTodouble before display; an empty
						// list leaves the text unchanged.
						if (info.size() > 0) {
							JsonMap<String, Object> data = info.get(0);
							mycommssion_tv_all.setText(StringUtil
									.StringTodouble(data
											.getStringNoNull("TotalCash")));
						}
					}
				} else {
					toast.showToast(msg);
				}
			} else if (flag == -1) {
				toast.showToast(getString(R.string.neterror));
			}
		}
	};
}
