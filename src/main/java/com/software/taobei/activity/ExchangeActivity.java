/*
 * Lists the coupons the user can get for points and exchanges one when it is tapped. The list is
 * fetched on every resume and bound to a fresh adapter. The adapter reports the tapped position,
 * which selects the points value and id for the exchange post. After an exchange reply, the
 * message is shown and the list is fetched again. Both requests share one callback that picks a
 * branch from the tag.
 */
package com.software.taobei.activity;

import android.os.Bundle;
import android.widget.ListView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.software.taobei.AymActivity;
import com.software.taobei.R;
import com.software.taobei.adapter.ExchangeAdapter;
import com.software.taobei.util.getdata.LoginUtil;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

public class ExchangeActivity extends AymActivity {

	@ViewInject(id = R.id.exchange_lv_item)
	private ListView exchange_lv_item;

	private ExchangeAdapter exchangeAdapter;
	/**
	 * This is the same list handed to the adapter. The tap callback reads points and id from it by
	 * position, so it must match the rows on screen.
	 */
	private List<JsonMap<String, Object>> exchangeData;

	/**
	 * Tags passed to doPost and compared in the callback; they must stay distinct.
	 */
	private final int what_sendMsg = 1;
	private final int what_change = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange);
		initActivityTitle(getResources().getString(R.string.title_activity_exchange), true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate means the list is refetched every time the screen
		// returns to the foreground.
		getData();
	}

	public void setAdapter_List(List<JsonMap<String, Object>> listData) {
		exchangeData = listData;

		// Binds each row's "Name" value to the name TextView. A new adapter replaces the old one
		// on every load.
		exchangeAdapter = new ExchangeAdapter(this, exchangeData, R.layout.item_exchange, new String[] { "Name" },
				new int[] { R.id.exchange_tv_name }, 0, echangeItemCallBack);
		exchange_lv_item.setAdapter(exchangeAdapter);
	}

	private void getData() {
		loadingToast.show();
		HashMap<String, String> map = new HashMap<>();
		map.put("userName", LoginUtil.getUserName(this));
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPost("/UserWebService.asmx/SelectCouponCanPointChange", "couponItem", map, what_sendMsg);
	}

	/**
	 * 积分兑换优惠券
	 * 
	 * @param point
	 * @param couponId
	 */
	private void changeData(String point, String couponId) {
		loadingToast.show();
		HashMap<String, String> map = new HashMap<>();
		// Points and coupon id travel as one value joined by '/', so 100 points for coupon 7 sends
		// "100/7".
		map.put("point", point + "/" + couponId);
		map.put("userName", LoginUtil.getUserName(this));
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPost("/UserWebService.asmx/CouponBychangPoint", "couponItem", map, what_change);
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
				} else if (what == what_sendMsg) {
					if (code.equals("0")) {
						//优惠券数量列表
						List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper.getList_JsonMap(entity.getInfo());
						setAdapter_List(list_jsonMap);
					} else {
						toast.showToast(msg);
					}
				} else if (what == what_change) {
					// The returned message is shown whatever it says, and the list is then fetched
					// again so it reflects the exchange.
					toast.showToast(msg);
					getData();
				}
			} else if (flag == -1) {
				toast.showToast(getString(R.string.neterror));
			}
		}
	};

	private ExchangeAdapter.IEchangeItemCallBack echangeItemCallBack = new ExchangeAdapter.IEchangeItemCallBack() {

		@Override
		public void exchangeItem(int position, List<JsonMap<String, Object>> itemData) {
			// Reads from this activity's exchangeData by position and ignores the itemData
			// argument.
			changeData(exchangeData.get(position).getStringNoNull("ChangePoint"),
					exchangeData.get(position).getStringNoNull("Id"));//根据position 拿出点击条目的积分值和ID号
		}
	};
}
