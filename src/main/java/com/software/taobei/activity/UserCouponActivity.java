/*
 * Shows the user's coupons under three tabs whose clicks set type to 1, 2 or 3, and fetches the
 * list for the current type from the coupon web service. When offline, onCreate opens a no-network
 * screen for result and still requests the first tab. The shared callback passes the reply list to
 * setAdatper2List, which switches between the list and the empty-state layout and rebuilds the
 * adapter with the current type.
 */
package com.software.taobei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.software.taobei.AymActivity;
import com.software.taobei.R;
import com.software.taobei.adapter.MyCouponAdapter;
import com.software.taobei.util.getdata.LoginUtil;
import com.software.taobei.view.ListViewNoScroll;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.GetDataUtil.ICallBackResult;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * TODO<优惠卷>
 * 
 */
public class UserCouponActivity extends AymActivity {
	@ViewInject(id = R.id.rl_nodata)
	private RelativeLayout rlNoData;
	@ViewInject(id = R.id.mycoupon_tv_nouse, click = "typeClick")
	private TextView tvNoUse;
	@ViewInject(id = R.id.mycoupon_tv_used, click = "typeClick")
	private TextView tvUsed;
	@ViewInject(id = R.id.mycoupon_tv_overdue, click = "typeClick")
	private TextView tvOverdue;
	@ViewInject(id = R.id.mycoupon_list_lvns)
	private ListViewNoScroll lvnsCouponList;
	/**
	 * Tracks the highlighted tab so that clicking it again does not refetch; it starts as tvNoUse
	 * to match the initial type of 1.
	 */
	private TextView tv_current;
	private BaseAdapter adapter;
	private List<JsonMap<String, Object>> data;
	private UserCouponActivity mContext;
	/**
	 * Sent as "num" in the request and passed to MyCouponAdapter, so it must be set before
	 * getDataList runs.
	 */
	private int type = 1;
	private final int what_getdatalist = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usercoupon);
		initActivityTitle(R.string.myuser_tv_fun_coupon, true);
		tv_current = tvNoUse;
		mContext = this;
		if(!isNetworkConnected(mContext)){
			Intent intent = new Intent(this, NoNetWorkActivity.class);
			// Request code 404 lets onActivityResult reload the list once the network screen
			// returns RESULT_OK.
			startActivityForResult(intent, 404);
		}
		getDataList();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK reloads only for request 404, while result code 2 closes this screen whatever
		// the request code.
		if(resultCode==RESULT_OK){
			if (requestCode==404){
				getDataList();
			}
		}else if (resultCode==2) {
			mContext.finish();
		}
	}

	public void typeClick(View v) {
		// All three tabs are reset to grey first, so exactly one ends up highlighted after the
		// switch.
		tvNoUse.setBackgroundResource(R.drawable.layer_list_comment_bg_gray);
		tvNoUse.setTextColor(getResources().getColor(R.color.comment_text_gray));
		tvUsed.setBackgroundResource(R.drawable.layer_list_comment_bg_gray);
		tvUsed.setTextColor(getResources().getColor(R.color.comment_text_gray));
		tvOverdue.setBackgroundResource(R.drawable.layer_list_comment_bg_gray);
		tvOverdue.setTextColor(getResources().getColor(R.color.comment_text_gray));
		
		switch (v.getId()) {
		case R.id.mycoupon_tv_nouse:
			// A fetch happens only when the tab changes; the highlight is reapplied in either
			// case.
			if (!v.equals(tv_current)) {
				tv_current = tvNoUse;
				type = 1;
				getDataList();
			}
			tvNoUse.setBackgroundResource(R.drawable.layer_list_comment_bg_red);
			tvNoUse.setTextColor(getResources().getColor(R.color.AppMainColor));
			break;

		case R.id.mycoupon_tv_used:
			if (!v.equals(tv_current)) {
				tv_current = tvUsed;
				type = 2;
				getDataList();
			}
			tvUsed.setBackgroundResource(R.drawable.layer_list_comment_bg_red);
			tvUsed.setTextColor(getResources().getColor(R.color.AppMainColor));
			break;

		case R.id.mycoupon_tv_overdue:
			if (!v.equals(tv_current)) {
				tv_current = tvOverdue;
				type = 3;
				getDataList();
			}
			tvOverdue.setBackgroundResource(R.drawable.layer_list_comment_bg_red);
			tvOverdue.setTextColor(getResources().getColor(R.color.AppMainColor));
			break;

		default:
			break;
		}
	}
	private void setAdatper2List(List<JsonMap<String, Object>> data) {
		this.data = data;
		// An empty list hides the list view and shows the no-data layout; a new adapter is still
		// set, so old rows never linger.
		if (data.size() <= 0) {
			lvnsCouponList.setVisibility(View.GONE);
			rlNoData.setVisibility(View.VISIBLE);
		} else {
			lvnsCouponList.setVisibility(View.VISIBLE);
			rlNoData.setVisibility(View.GONE);
		}

		// The five keys map in order onto the five text views, and type is passed on with them.
		adapter = new MyCouponAdapter(
				UserCouponActivity.this,
				this.data,
				R.layout.item_coupon_list ,
				new String[] { "CouponName", "DiscountTypeName",
						"StrValidateStart", "StrValidateEnd",
						"CouponDesc" },
				new int[] { R.id.item_coupon_list_tv_couponname,R.id.item_coupon_list_tv_money,
						R.id.item_coupon_list_tv_start, R.id.item_coupon_list_tv_end,R.id.item_coupon_list_tv_desc }, 0, type);

		lvnsCouponList.setAdapter(adapter);
	}

	private void getDataList() {

		loadingToast.show();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userName", LoginUtil.getUserName(this));
		map.put("num", type + "");
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		// Sends userName and num under the "data" key; the reply is tagged what_getdatalist.
		getDataUtil.doPost("/UserWebService.asmx/SelectCouponItem", "data", map,	what_getdatalist);
	}
	
	public ICallBackResult callBackResult = new ICallBackResult() {

		@SuppressWarnings("unchecked")
		@Override
		public void resultReturn(int state, Object tag, SingletEntity result) {
			loadingToast.dismiss();
			if (state == 1) {

				Integer what = (Integer) tag;
				String code = result.getCode();// 错误码
				String msg = result.getMsg();// 描述数据
				// Any non-"0" code shows the returned message, and the list is left unchanged.
				if (!"0".equals(code)) {
					toast.showToast(msg);
				} else if (what == what_getdatalist) {
					List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper
							.getList_JsonMap(result.getInfo());
					setAdatper2List(list_jsonMap);
				}
			} else if (state == -1) {
				toast.showToast(getString(R.string.neterror));
			}
		}
	};
}
