/*
 * Collects feedback text and a contact, then posts them as a user opinion. confirm validates both
 * fields locally and calls getData_userconfirm to send them. The shared callback shows the
 * returned message, clears the fields and closes the screen on success.
 */
package com.software.taobei.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.software.taobei.AymActivity;
import com.software.taobei.R;
import com.software.taobei.util.StringUtil;
import com.software.taobei.util.getdata.LoginUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.GetDataUtil.ICallBackResult;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * TODO<反馈>
 * 
 */
public class UserFeedBackActivity extends AymActivity {
	/**
	 * The click attribute binds confirm by name, so that method must keep this name and its View
	 * parameter.
	 */
	@ViewInject(id = R.id.etcontent)
	private EditText ed_feed_backcontact;
	@ViewInject(id = R.id.u_m_f_et_phones)
	private EditText ed_feed_contact;

	@ViewInject(id = R.id.u_f_b_a_btnconfirm, click = "confirm")
	private Button bt_feed_confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_feed_back);
		initActivityTitle(R.string.user_idea, true);

	}

	/**
	 * TODO<确定>
	 * 
	 */
	public void confirm(View v) {

		// The check runs on untrimmed text, so content made only of spaces passes.
		if (TextUtils.isEmpty(ed_feed_backcontact.getText().toString())) {
			toast.showToast(R.string.user_idea_content_notnull);
			return;
		}
		if (TextUtils.isEmpty(ed_feed_contact.getText().toString())) {
			toast.showToast(R.string.user_more_feed_contact_notnull);
			return;
		}else {
			String contact = ed_feed_contact.getText().toString().trim();
			// A contact that contains "@" is checked with StringUtil.getEmail, and any other
			// contact with StringUtil.isMobileNO; the same message is shown when either check
			// fails.
			if (contact.contains("@")) {

				if (!StringUtil.getEmail(contact)) {
					toast.showToast(R.string.user_more_feed_contact_nopass);
					return;
				}
			}else {

				if (!StringUtil.isMobileNO(contact)) {
					toast.showToast(R.string.user_more_feed_contact_nopass);
					return;
				}
			}
		}
		// The content is sent as typed, while the contact is trimmed.
		getData_userconfirm(ed_feed_backcontact.getText().toString(),
				ed_feed_contact.getText().toString().trim());

	}

	/**
	 * Tag echoed back to callBackResult to identify the submit reply.
	 */
	private static final int what_commitInfo = 1;

	public ICallBackResult callBackResult = new ICallBackResult() {

		@SuppressWarnings("unchecked")
		@Override
		public void resultReturn(int state, Object tag, SingletEntity result) {
			loadingToast.dismiss();
			if (state == 1) {

				Integer what = (Integer) tag;
				String code = result.getCode();// 错误码
				String msg = result.getMsg();// 描述数据
				// On code "0", the returned message is shown, the fields are cleared and the
				// screen is closed; any other code shows the message and leaves the input in
				// place.
				if ("0".equals(code)) {
					if (what == what_commitInfo) {
						toast.showToast(msg);
						ed_feed_backcontact.setText("");
						ed_feed_contact.setText("");
						UserFeedBackActivity.this.finish();
					}
				} else {

					toast.showToast(msg);
				}
			} else if (state == -1) {
				toast.showToast(getString(R.string.neterror));
			}

		}
	};

	private void getData_userconfirm(String feedcontact, String contact) {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userName", LoginUtil.getUserName(this));
		params.put("contentInfo", feedcontact);
		// The source field is always sent as "1".
		params.put("source", "1");
		params.put("contactInfo", contact);

		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		// The parameters go under the "userOpinion" key, and the reply is tagged what_commitInfo.
		getDataUtil.doPostMap("/UserWebService.asmx/AddUserOpinion", "userOpinion",
				params, what_commitInfo);
	}

}
