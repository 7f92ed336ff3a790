/*
 * Lets the user pick a payment type from the list fetched from GetPayType and returns the choice
 * to the caller. The starting position comes from extra msg1, tapping a row replaces it and
 * finishes, and finish() turns the position into the Name, Id and position extras. The shared
 * callback keeps the list only when the code is "0" and the list is non-empty.
 */
package com.software.taobei.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.software.taobei.AymActivity;
import com.software.taobei.R;
import com.software.taobei.adapter.PaymentListAdapter;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 支付方式
 */
public class ShoppingZhifuPeisongWayActivity1 extends AymActivity {
	private final String TAG = getClass().getSimpleName();

	@ViewInject(id = R.id.payway_lvns, itemClick = "list_mlv")
	private ListView payway_lvns;

	private List<JsonMap<String, Object>> data_peisong;
	private PaymentListAdapter adapter;

	private int selectPosition;

	private static final int what_getInfo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_zhifu_peisong_way1);
		initActivityTitle(R.string.shopping_zhifu_peisong_way_text_title, true);

		// A missing msg1 gives 0, so backing out without a tap returns the first item, not
		// necessarily the one marked IsDefault.
		selectPosition = getIntent().getIntExtra("msg1", 0);
		getData();
		// Applies the incoming position only if the list and adapter already exist at this point;
		// otherwise the adapter's marking comes from the IsDefault flags in setAdapter_zhifu.
		if (selectPosition >= 0 && data_peisong != null && adapter != null) {
			adapter.setSelected(selectPosition);
		}
	}

	/**
	 * Tap target named in the ViewInject itemClick; the tapped position becomes the returned one.
	 */
	public void list_mlv(AdapterView<?> parent, View view, int position, long id) {
		selectPosition = position;
		adapter.setSelected(position);
		finish();
	}

	/**
	 * Returns Name as msg1, Id as msg2 and the position as msg3. Without loaded data, or with a
	 * position past the loaded list, no result is set, so the caller gets a cancelled result.
	 */
	@Override
	public void finish() {
		if (selectPosition >= 0 && data_peisong != null && selectPosition < data_peisong.size()) {
			JsonMap<String, Object> selectInfo = data_peisong.get(selectPosition);
			Intent intent = getIntent();
			intent.putExtra("msg1", selectInfo.getStringNoNull("Name"));
			intent.putExtra("msg2", selectInfo.getStringNoNull("Id"));
			intent.putExtra("msg3", selectPosition);

			setResult(Activity.RESULT_OK, intent);
		}
		super.finish();
	}

	private void setAdapter_zhifu(List<JsonMap<String, Object>> data) {
		if (data != null) {
			adapter = new PaymentListAdapter(this, data, R.layout.item_shopping_zhifu_peisong_way1,
					new String[] { "Name" },
					new int[] { R.id.payway_tv_name },
					0);
			payway_lvns.setAdapter(adapter);
			// Marks each entry whose IsDefault is true; selectPosition is left unchanged, so the
			// returned item still follows msg1 or the tap.
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).getBoolean("IsDefault")) {
					adapter.setSelected(i);
				}
			}
		}
	}

	private void getData() {
		loadingToast.show();
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPost("/ShoppingCartWebService.asmx/GetPayType", what_getInfo);
	}

	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {

		public void resultReturn(int flag, Object tag, SingletEntity entity) {
			loadingToast.dismiss();
			if (flag == 1) {
				Integer what = (Integer) tag;
				String code = entity.getCode();
				String msg = entity.getMsg();
				entity.getInfo();

				if (what == what_getInfo) {
					if ("0".equals(code)) {
						List<JsonMap<String, Object>> data = JsonParseHelper.getList_JsonMap(entity.getInfo());
						// An empty list leaves data_peisong null, so finish() sets no result and
						// the caller sees a cancel.
						if (data.size() > 0) {
							data_peisong = data;
							setAdapter_zhifu(data);
						}
					} else {
						toast.showToast(msg);
					}
				}
			} else if (flag == -1) {
				toast.showToast(getString(R.string.neterror));
			}
		}

	};
}
