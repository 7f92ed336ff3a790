/*
 * Lists the coupons usable for an order and returns the chosen coupon id to the caller. The
 * address id and the selected cart items arrive as the intent extras msg1 and msg2, the latter a
 * JSON list. Both are posted to the server in getDataList, and the reply fills the list through
 * setAdatper2List. Tapping a row stores that row's Id and finishes. The overridden finish always
 * sets RESULT_OK with couponId in msg1, so leaving by the back key also returns a result, with a
 * null id if no row was picked.
 */
package com.software.taobei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.software.taobei.AymActivity;
import com.software.taobei.R;
import com.software.taobei.adapter.MyCouponAdapter;
import com.software.taobei.util.getdata.LoginUtil;
import com.software.taobei.view.ListViewNoScroll;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/*
 * 我的优惠券
 */
public class MyCouponActivity extends AymActivity {
	private final int what_getdatalist = 1; // 初始化优惠券列表信息

	/**
	 * itemClick names the method called by name for row taps, so myItemClick must keep this public
	 * signature.
	 */
	@ViewInject(id = R.id.mycoupon_list_lvns, itemClick = "myItemClick")
	private ListViewNoScroll lvnsCouponList;

	private List<JsonMap<String, Object>> data;
	private BaseAdapter adapter;
	private List<JsonMap<String, Object>> selectProduct;
	private String addressId;
	private String couponId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycoupon);
		initActivityTitle(R.string.user_favorable_gathers, true);
		Intent intent = getIntent();
		addressId = intent.getStringExtra("msg1");
		selectProduct = JsonParseHelper.getList_JsonMap(intent
				.getStringExtra("msg2"));
		try {
			unregisterReceiver(goShoppingCartBroadcastReceiver);
		} catch (Exception e) {
		}
		getDataList();
	}

	/**
	 * Replaces the stored list and builds a new adapter on each call; the five keys map in order
	 * onto the five text view ids.
	 */
	private void setAdatper2List(List<JsonMap<String, Object>> data) {
		this.data = data;
		adapter = new MyCouponAdapter(this, this.data,
				R.layout.item_coupon_list, new String[] { "CouponName",
						"DiscountTypeName", "StrValidateStart",
						"StrValidateEnd", "CouponDesc" }, new int[] {
						R.id.item_coupon_list_tv_couponname,
						R.id.item_coupon_list_tv_money,
						R.id.item_coupon_list_tv_start,
						R.id.item_coupon_list_tv_end,
						R.id.item_coupon_list_tv_desc }, 0, 1);
		lvnsCouponList.setAdapter(adapter);

	}

	public void myItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes data directly, which lines up because the adapter was built over this
		// same list.
		couponId = data.get(position).getStringNoNull("Id");
		finish();
	}

	private void getDataList() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("addressId", addressId);
		params.put("userAccount", LoginUtil.getUserName(this));
		// The cart items are sent as the parsed JsonMap list, not as the raw msg2 string.
		params.put("ShoppingCartList", selectProduct);

		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap(
				"/ShoppingCartWebService.asmx/GetShoppingCartCouponInfoVO",
				"addorder", params, what_getdatalist);
	}

	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {

		@Override
		public void resultReturn(int flag, Object tag, SingletEntity entity) {

			loadingToast.dismiss();
			if (flag == 1) {
				Integer what = (Integer) tag;
				String code = entity.getCode();
				String msg = entity.getMsg();

				if (!"0".equals(code)) {
					toast.showToast(msg);
				} else {

					if (what == what_getdatalist) {

						if (code.equals("0")) {
							List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper
									.getList_JsonMap(entity.getInfo());

							// An empty reply leaves the list without an adapter, so no rows appear
							// and none can be tapped.
							if (list_jsonMap.size() > 0) {
								setAdatper2List(list_jsonMap);
							}
						} else {
							toast.showToast(msg);

						}
					}
				}
			} else if (flag == -1) {
				toast.showToast(getString(R.string.neterror));
			}
		}
	};

	/**
	 * The launching intent is reused as the result, so its msg1 extra, which held the address id
	 * on entry, is overwritten with couponId.
	 */
	@Override
	public void finish() {
		Intent intent = getIntent();
		intent.putExtra("msg1", couponId);
		setResult(RESULT_OK, intent);
		super.finish();
	}
}
