/*
 * Lets a logged-in user transfer points. On create it shows the nickname, or the masked phone when
 * there is no nickname, and queries the available balance. The Sure button checks the typed amount
 * against that balance and a multiple-of-200 rule before posting the transfer. Both requests share
 * callBackResult and are told apart by the what_selectPoint and what_IntoPoint tags. point and
 * isChange are set only by a successful balance query with a non-empty canusePoint, so transfers
 * stay blocked until then.
 */
package com.software.taobei.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.software.taobei.AymActivity;
import com.software.taobei.R;
import com.software.taobei.util.StringUtil;
import com.software.taobei.util.getdata.LoginUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 
 * 转入积分
 * 
 */
public class IntoPointActivity extends AymActivity {

	@ViewInject(id = R.id.intopoint_tv_nickname)
	private TextView intopoint_tv_nickname;

	@ViewInject(id = R.id.intopoint_tv_point)
	private TextView intopoint_tv_point;

	@ViewInject(id = R.id.intopoint_et_intopoint)
	private EditText intopoint_et_intopoint;

	@ViewInject(id = R.id.intopoint_btn_sure, click = "Sure")
	private Button intopoint_btn_sure;

	/** 用户积分 */

	private double point;

	/** 是否可以转移积分 */
	private boolean isChange = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_into_point);

		initActivityTitle(getResources().getString(
				R.string.title_activity_into_point), true);

		// With no nickname, the phone number is shown as returned by StringUtil.encryptionPhone.
		if (TextUtils.isEmpty(LoginUtil.getNickName(this))) {
			intopoint_tv_nickname.setText(StringUtil
					.encryptionPhone(LoginUtil.getUserPhone(this)));
		} else {
			intopoint_tv_nickname.setText(LoginUtil.getNickName(this));
		}

		getSelectPoint();
	}

	/**
	 * 确定转移积分
	 * 
	 * @param view
	 */
	public void Sure(View view) {
		// Stays false until the balance query succeeds, so tapping Sure before then only shows a
		// toast.
		if (isChange) {
			if (TextUtils.isEmpty(intopoint_et_intopoint.getText().toString()
					.trim())) {
				toast.showToast(getResources().getString(
						R.string.into_point_et_point_notnull));
			} else if (!TextUtils.isEmpty(intopoint_et_intopoint.getText()
					.toString().trim())
					&& Double.parseDouble(intopoint_et_intopoint.getText()
							.toString().trim()) > point) {
				// Shown for amounts above the balance, e.g. balance 500 and input 600.
				toast.showToast("转入的桃蓓积分大于当前的公允积分哟");
			} else {
				if (!TextUtils.isEmpty(intopoint_et_intopoint.getText()
						.toString().trim())) {
					double value = Double.parseDouble(intopoint_et_intopoint
							.getText().toString().trim());
					// The amount must be positive and divisible by 200, e.g. 400 passes, 300
					// leaves remainder 100 and fails, 0 fails the positive check.
					if (!(value > 0 && value % 200 == 0)) {
						toast.showToast("转入积分必须是200的倍数");
						return;
					}
				}
				// Sends the trimmed text as typed, not the parsed double.
				getIntoPoint(intopoint_et_intopoint.getText().toString().trim());
			}
		} else {
			toast.showToast("当前用户不可转移积分");
		}
	}

	/**
	 * 查询公允积分
	 */
	private void getSelectPoint() {

		loadingToast.show();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("UserInfoId", LoginUtil.getUserId(this));
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/UserWebService.asmx/GetGongYunPoint", "data",
				map, what_selectPoint);
	}

	/**
	 * 转移积分
	 */
	private void getIntoPoint(String point) {

		loadingToast.show();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("UserInfoId", LoginUtil.getUserId(this));
		// Point goes as the trimmed input string.
		map.put("Point", point);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/UserWebService.asmx/ZhuanYiPoint", "data", map,
				what_IntoPoint);
	}

	/**
	 * 查询公允积分
	 */
	public final static int what_selectPoint = 1;
	/**
	 * 转移积分
	 */
	public final static int what_IntoPoint = 2;

	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {

		@SuppressWarnings("unchecked")
		@Override
		public void resultReturn(int flag, Object tag, SingletEntity entity) {
			loadingToast.dismiss();
			if (flag == 1) {
				Integer what = (Integer) tag;
				String code = entity.getCode();
				String msg = entity.getMsg();
				// Code "0" means success for both requests; otherwise the server message is shown.
				if ("0".equals(code)) {
					if (what == what_selectPoint) {
						List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper
								.getList_JsonMap(entity.getInfo());
						// Balance and isChange are set only when the list is non-empty and
						// canusePoint is not empty.
						if(list_jsonMap.size()>0&&!TextUtils.isEmpty(list_jsonMap.get(0).getStringNoNull("canusePoint"))){
							point = Double.parseDouble(list_jsonMap.get(0).getStringNoNull("canusePoint"));
							intopoint_tv_point.setText(list_jsonMap.get(0).getStringNoNull("canusePoint"));
							isChange = true;
						}
					} else if (what == what_IntoPoint) {
						toast.showToast(msg);
						// After a successful transfer the server message is shown and the screen
						// closes.
						IntoPointActivity.this.finish();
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
