/*
 * Form for adding or editing a delivery address, with a four-level area picker (province, city,
 * district, street) driven by lists from the server. Each request carries its what code as the
 * tag, and the shared callback routes the reply by that code. Area lists fill the picker, the
 * address detail supplies the street id when editing, and a successful save closes the screen with
 * RESULT_OK. Picking an item at one level loads the next level for the chosen id, until a street
 * is picked.
 */
package com.software.taobei.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.software.taobei.AymActivity;
import com.software.taobei.R;
import com.software.taobei.adapter.AddressSelectAdapter;
import com.software.taobei.util.StringUtil;
import com.software.taobei.util.getdata.GetDataConfing;
import com.software.taobei.util.getdata.LoginUtil;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 新增/编辑收货地址。msg1 为地址 id（为空时新增），msg2 地区文字，msg3 详细地址，msg4 是否默认，
 * msg5 收货人，msg6 电话，msg7 省 id，msg8 市 id，msg9 区 id。保存成功后 setResult(RESULT_OK)。
 */
public class MyAddressEditActivity extends AymActivity {
	/** 地区列表：省 市 区 街道（what 减 1 即级别） */
	private static final int what_province = 1;
	private static final int what_city = 2;
	private static final int what_district = 3;
	private static final int what_street = 4;
	/** 保存 */
	private static final int what_save = 5;
	/** 地址详情（编辑时取街道） */
	private static final int what_address = 6;

	@ViewInject(id = R.id.myaddress_et_consignee)
	private EditText et_consignee;
	@ViewInject(id = R.id.myaddress_et_phone)
	private EditText et_phone;
	@ViewInject(id = R.id.myaddress_tv_area, click = "selectArea")
	private TextView tv_area;
	@ViewInject(id = R.id.myaddress_et_detail)
	private EditText et_detail;
	@ViewInject(id = R.id.myaddress_cb_default)
	private CheckBox cb_default;
	@ViewInject(id = R.id.myaddress_btn_save, click = "save")
	private Button btn_save;
	@ViewInject(id = R.id.myaddress_lv_area, itemClick = "areaItemClick")
	private ListView lv_area;

	/** 地址 id，为空时新增 */
	private String addressId;
	/** 已选的省、市、区、街道，下标即级别；选了一级，它下面的级别清空 */
	private String[] areaIds = new String[4];
	private String[] areaNames = new String[4];
	/** 地区列表当前的级别 */
	private int level;
	private List<JsonMap<String, Object>> data_area;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaddress_edit);

		Intent intent = getIntent();
		// A missing msg1 means add mode. In edit mode the province, city and district ids come
		// from the extras, and the street id arrives only with the address-detail reply.
		addressId = intent.getStringExtra("msg1");
		if (addressId == null) {
			initActivityTitle(R.string.myaddress_edit_title_add, true);
		} else {
			initActivityTitle(R.string.myaddress_edit_title_edit, true);
			tv_area.setText(intent.getStringExtra("msg2"));
			et_detail.setText(intent.getStringExtra("msg3"));
			cb_default.setChecked(intent.getBooleanExtra("msg4", false));
			et_consignee.setText(intent.getStringExtra("msg5"));
			et_phone.setText(intent.getStringExtra("msg6"));
			areaIds[0] = intent.getStringExtra("msg7");
			areaIds[1] = intent.getStringExtra("msg8");
			areaIds[2] = intent.getStringExtra("msg9");
			// 列表不带街道，取地址详情补上
			getData_address();
		}
	}

	/**
	 * 选择地区：从省开始
	 */
	public void selectArea(View v) {
		// Always restarts from the province list. The current picks stay stored until an item is
		// tapped.
		getData_area(what_province, null);
	}

	public void areaItemClick(AdapterView<?> parent, View view, int position, long id) {
		// level is the list currently shown, so the tapped item fills that slot.
		areaIds[level] = data_area.get(position).getStringNoNull("Id");
		areaNames[level] = data_area.get(position).getStringNoNull("Name");
		String area = "";
		// Slots above the chosen level are cleared, and the text is rebuilt from the remaining
		// names, skipping names not picked in this session. Picking a city at level 1, for
		// example, clears district and street and shows the province name followed by the city
		// name.
		for (int i = 0; i < areaIds.length; i++) {
			if (i > level) {
				areaIds[i] = null;
				areaNames[i] = null;
			} else if (areaNames[i] != null) {
				area += areaNames[i];
			}
		}
		tv_area.setText(area);
		// Levels 0 to 2 request the next list with what = level + 2, because what is one more than
		// the level. A province picked at level 0, for example, asks for cities (what 2) by the
		// province id. At the street level the list is hidden instead.
		if (level < what_street - 1) {
			getData_area(level + 2, areaIds[level]);
		} else {
			lv_area.setVisibility(View.GONE);
		}
	}

	/**
	 * 保存
	 */
	public void save(View v) {
		String consignee = et_consignee.getText().toString().trim();
		String phone = et_phone.getText().toString().trim();
		String detail = et_detail.getText().toString().trim();
		// Checks run in order and stop at the first failure: consignee, phone format, a picked
		// street (which needs all four levels), then detail.
		if (TextUtils.isEmpty(consignee)) {
			toast.showToast(R.string.myaddress_edit_consignee_null);
			return;
		}
		if (!StringUtil.isMobileNO(phone)) {
			toast.showToast(R.string.myaddress_edit_phone_error);
			return;
		}
		if (TextUtils.isEmpty(areaIds[3])) {
			toast.showToast(R.string.myaddress_edit_area_null);
			return;
		}
		if (TextUtils.isEmpty(detail)) {
			toast.showToast(R.string.myaddress_edit_detail_null);
			return;
		}
		getData_save(consignee, phone, detail);
	}

	private void setAdapter_area(List<JsonMap<String, Object>> data) {
		data_area = data;
		for (int i = 0; i < data_area.size(); i++) {
			// Marks the entry whose Id matches the stored id at this level as selected. The
			// callback must set level before this runs.
			data_area.get(i).put("select", data_area.get(i).getStringNoNull("Id").equals(areaIds[level]));
		}
		AddressSelectAdapter adapter = new AddressSelectAdapter(this, data_area, R.layout.item_address_select,
				new String[] { "Name" }, new int[] { R.id.i_tv_select_address_name }, 0, 0, null);
		lv_area.setAdapter(adapter);
		lv_area.setVisibility(View.VISIBLE);
	}

	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {
		public void resultReturn(int flag, Object tag, SingletEntity entity) {
			loadingToast.dismiss();
			// flag 1 means a reply arrived. Code "0" means success; any other code shows the
			// server message. flag -1 is a network error. The loading indicator is dismissed for
			// every reply.
			if (flag == 1) {
				Integer what = (Integer) tag;
				String code = entity.getCode();
				String msg = entity.getMsg();
				if ("0".equals(code)) {
					if (what == what_save) {
						toast.showToast(msg);
						setResult(Activity.RESULT_OK);
						finish();
					} else if (what == what_address) {
						List<JsonMap<String, Object>> list = JsonParseHelper.getList_JsonMap(entity.getInfo());
						if (list.size() > 0) {
							// Only the street id is taken from the detail reply. Until it arrives,
							// save rejects the form for a missing area.
							areaIds[3] = list.get(0).getStringNoNull("street");
						}
					} else {
						// The remaining codes are the four area lists, so the shown level is
						// derived from the reply's what code.
						level = what - 1;
						setAdapter_area(JsonParseHelper.getList_JsonMap(entity.getInfo()));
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
	 * 地区列表：省不带参数，市、区、街道按上一级的 id 取
	 */
	private void getData_area(int what, String parentId) {
		loadingToast.show();
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		HashMap<String, String> map = new HashMap<String, String>();
		// The province list takes no parameters. Each other level posts the parent id under its
		// own key, and any what other than 1 to 3 is treated as the street list.
		if (what == what_province) {
			getDataUtil.doPost(GetDataConfing.Action_userGetProvince, Integer.valueOf(what));
		} else if (what == what_city) {
			map.put("ProvinceID", parentId);
			getDataUtil.doPost(GetDataConfing.Action_userGetCityByProvinceID, GetDataConfing.Key_userGetCityByProvinceID, map,
					Integer.valueOf(what));
		} else if (what == what_district) {
			map.put("CityID", parentId);
			getDataUtil.doPost(GetDataConfing.Action_userGetDistrictByCityID, GetDataConfing.Key_userGetDistrictByCityID, map,
					Integer.valueOf(what));
		} else {
			map.put("DistrictId", parentId);
			getDataUtil.doPost(GetDataConfing.Action_SubDistrictByDistrictId, GetDataConfing.Key_SubDistrictByDistrictId, map,
					Integer.valueOf(what));
		}
	}

	private void getData_address() {
		// Posted without showing the loading indicator; the reply still goes through
		// callBackResult under what_address.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Id", addressId);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPost(GetDataConfing.Action_userAddressById, GetDataConfing.Key_userAddressById, map,
				Integer.valueOf(what_address));
	}

	/**
	 * 新增（InserAddressById）或修改（UpdateAddressById，带 Id）
	 */
	private void getData_save(String consignee, String phone, String detail) {
		loadingToast.show();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userName", LoginUtil.getUserName(this));
		map.put("consignee", consignee);
		map.put("phone", phone);
		map.put("province", areaIds[0]);
		map.put("city", areaIds[1]);
		map.put("district", areaIds[2]);
		map.put("street", areaIds[3]);
		map.put("detail", detail);
		// isDefault is sent as the string "true" or "false".
		map.put("isDefault", "" + cb_default.isChecked());
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		// A null addressId inserts a new address; otherwise the same fields plus Id update the
		// existing one.
		if (addressId == null) {
			getDataUtil.doPost(GetDataConfing.Action_userInserAddress, GetDataConfing.Key_userInserAddress, map,
					Integer.valueOf(what_save));
		} else {
			map.put("Id", addressId);
			getDataUtil.doPost(GetDataConfing.Action_userUpdateAddressById, GetDataConfing.Key_userUpdateAddressById, map,
					Integer.valueOf(what_save));
		}
	}
}
