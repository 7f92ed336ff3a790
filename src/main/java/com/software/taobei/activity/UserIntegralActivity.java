/*
 * Shows the user's point total and a paged history of point changes, filtered to the last one or
 * three months. onResume sets up the load-more list and sends two requests through GetDataUtil.
 * Both replies come back to the single callBackResult, which tells them apart by the integer tag.
 * List replies go to setAdatper_pointList. The tab handlers and the load-more hook both call
 * getData_pointList, which reads tv_current to pick the period, so tv_current must be set before
 * any list request.
 */
package com.software.taobei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.software.taobei.AymActivity;
import com.software.taobei.R;
import com.software.taobei.adapter.UserIntegralListAdapter;
import com.software.taobei.util.getdata.LoginUtil;
import com.software.taobei.view.MyLoadMoreListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 我的积分
 * 
 */
public class UserIntegralActivity extends AymActivity {
	/**
	 * Shows the "TotalPoint" value of the first item in the total reply, or "0" when that reply's
	 * info list is empty.
	 */
	@ViewInject(id = R.id.i_c_y_tv_integral)
	private TextView et_usable;
	@ViewInject(id = R.id.s_o_a_o_l_lmlv_myintegrallist)
	private MyLoadMoreListView lmlv_mymoneyList;

	/**
	 * The click value names a handler method of this class, so the string and the method must be
	 * renamed together.
	 */
	@ViewInject(click = "oneMonthOrders", id = R.id.s_o_a_o_l_tv_onemonth)
	private TextView l_tv_onemonth;
	@ViewInject(click = "threeMonthOrders", id = R.id.s_o_a_o_l_tv_threemonth)
	private TextView l_tv_threemonth;

	// 数据集合
	private List<JsonMap<String, Object>> data_moneylist;

	// 适配器
	private BaseAdapter adapter_moneylist;

	// 记录当前被点击的布局的TextView
	private TextView tv_current;
	/**
	 * Request tags. The callback casts the tag back to Integer and compares it with these three,
	 * so the values must stay distinct.
	 */
	private final int what_money = 0;

	private final int what_oneMonth = 1;
	private final int what_threeMonth = 2;

	/**
	 * Bound to the title bar's right-hand button in onCreate; opens ExchangeActivity.
	 */
	private View.OnClickListener exchangeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(UserIntegralActivity.this, ExchangeActivity.class));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myintegral);
		initActivityTitle(R.string.user_tv_myjifen, true,
				R.drawable.u_intengral_exchange1, exchangeClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		lmlv_mymoneyList.setAutoLoadMore(true);
		lmlv_mymoneyList.openAutoCorrectCurrentPage(10);
		// Runs on every resume. The listener asks for the next page without clearing the current
		// list.
		lmlv_mymoneyList.setLoadMoreDataListener(loadMoreDataListener);
		// Every resume reloads the selected tab's history (one month at first) from page 0 and
		// refetches the point total. Both requests share loadingToast, so the first reply to
		// arrive dismisses it.
		if (tv_current == null) {
			// tv_current is null only on the first resume, so later resumes keep whichever tab the
			// user last chose.
			tv_current = l_tv_onemonth;
		}
		getData_pointList(true);
		getData_moneyInfo();// 获取当前可用积分
	}

	/**
	 * 获取数据
	 */
	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {

		@Override
		public void resultReturn(int flag, Object tag, SingletEntity entity) {
			//关闭加载框
			loadingToast.dismiss();
			// A flag of 1 carries a server reply and -1 shows the network error text. Any other
			// flag only dismisses the loading toast.
			if (flag == 1) {
				Integer what = (Integer) tag;
				String code = entity.getCode();
				String msg = entity.getMsg();
				// For every tag, a code other than "0" shows the server message instead of the
				// data.
				if ("0".equals(code)) {
					if (what == what_oneMonth) {
						if (code.equals("0")) {
							List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper
									.getList_JsonMap(entity.getInfo());
							// An empty page is not passed on. After a full reload, where
							// getData_pointList already removed the adapter, the list is then left
							// without one.
							if (list_jsonMap.size() > 0) {
								setAdatper_pointList(list_jsonMap);
							}
						}
					} else if (what == what_threeMonth) {
						List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper
								.getList_JsonMap(entity.getInfo());
						if (list_jsonMap.size() > 0) {
							setAdatper_pointList(list_jsonMap);
						}
					} else if (what == what_money && code.equals("0")) {
						List<JsonMap<String, Object>> info = JsonParseHelper
								.getList_JsonMap(entity.getInfo());
						if (info.size() > 0) {
							// Only the first element of the info list is read.
							JsonMap<String, Object> data = info.get(0);
							et_usable.setText(data
									.getStringNoNull("TotalPoint"));
						} else {
							et_usable.setText("0");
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

	/**
	 * 设置Adapter
	 * 
	 * @param data
	 */
	private void setAdatper_pointList(List<JsonMap<String, Object>> data) {
		// The list's current page selects the path. On page 0 the reply replaces the data and a
		// new adapter maps StrCreatetime to the time view and Type to the reason view. On any
		// later page the rows are appended to data_moneylist and the adapter is notified.
		int currentPage = lmlv_mymoneyList.getCurrentPage();
		if (currentPage == 0) {
			data_moneylist = data;
			adapter_moneylist = new UserIntegralListAdapter(this,
					data_moneylist, R.layout.item_user_integral, new String[] {
							"StrCreatetime", "Type" }, new int[] {
							R.id.i_s_o_a_o_tv_time, R.id.i_s_o_a_o_tv_why }, 0);
			lmlv_mymoneyList.setAdapter(adapter_moneylist);
		} else {
			data_moneylist.addAll(data);
			adapter_moneylist.notifyDataSetChanged();
		}
	}

	/*
	 * 最近一个月订单
	 */
	public void oneMonthOrders(View v) {
		// Tapping the tab that is already active does nothing. Otherwise the backgrounds swap, the
		// tab is recorded and the history reloads from scratch.
		if (!v.equals(tv_current)) {
			l_tv_onemonth
					.setBackgroundResource(R.drawable.order_all_select);
			l_tv_threemonth
					.setBackgroundResource(R.drawable.order_all_unselect);
			tv_current = l_tv_onemonth;
			getData_pointList(true);
		}
	}

	/*
	 * 三个月订单
	 */
	public void threeMonthOrders(View v) {
		if (!v.equals(tv_current)) {
			l_tv_onemonth
					.setBackgroundResource(R.drawable.order_all_unselect);
			l_tv_threemonth
					.setBackgroundResource(R.drawable.order_all_select);
			tv_current = l_tv_threemonth;
			getData_pointList(true);
		}
	}

	/**
	 * 加载更多监听器
	 */
	private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {
		@Override
		public void loadMore() {
			getData_pointList(false);
		}
	};

	/**
	 * 获取可用积分
	 */
	private void getData_moneyInfo() {
		//开启加载框
		loadingToast.show();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userName", LoginUtil.getUserName(this));

		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		// Posts only the user name and tags the reply what_money.
		getDataUtil.doPost(
				"/UserWebService.asmx/UserInfoPointTotalCashrealName",
				"UserName", map,
				what_money);
	}

	/**
	 * 获取积分明细列表
	 */
	private void getData_pointList(boolean chearAllData) {
		//开启加载框
		loadingToast.show();
		// A full reload drops the adapter and data first. The next reply must then arrive as page
		// 0, or the append branch in setAdatper_pointList has no list to add to.
		if (chearAllData) {
			lmlv_mymoneyList.setAdapter(null);
			adapter_moneylist = null;
			data_moneylist = null;
		}

		// Values are kept as Objects, so page numbers go to doPostMap without being turned into
		// strings.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userName", LoginUtil.getUserName(this));
		params.put("currentPage", lmlv_mymoneyList.getNextPage());
		params.put("pageSize", lmlv_mymoneyList.getPageSize());
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		// num "1" requests one month and "2" three months. If tv_current matches neither tab, no
		// request is sent.
		if (tv_current.equals(l_tv_onemonth)) {
			params.put("num", "1");
			getDataUtil.doPostMap(
					"/UserWebService.asmx/SelectMemberInfoCredit",
					"selectMemberInfo",
					params, what_oneMonth);
		} else if (tv_current.equals(l_tv_threemonth)) {
			params.put("num", "2");
			getDataUtil.doPostMap(
					"/UserWebService.asmx/SelectMemberInfoCredit",
					"selectMemberInfo",
					params, what_threeMonth);
		}
	}
}
