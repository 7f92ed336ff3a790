/*
 * Collects a bank name, account holder and card number, checks that none is empty, and passes the
 * number to CheckBankNumber.luhmCheck before posting it to AddUserAccountBank for the logged-in
 * user. The reply is handled in callBackResult, which closes the screen on success, and the list
 * screen reloads its cards when this screen returns.
 */
package com.software.taobei.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.software.taobei.AymActivity;
import com.software.taobei.R;
import com.software.taobei.util.CheckBankNumber;
import com.software.taobei.util.getdata.LoginUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 绑定银行卡
 */
public class UserBandBankCardActivity extends AymActivity {

	@ViewInject(id = R.id.user_bandcard_et_bank)
	private EditText etBank;
	@ViewInject(id = R.id.user_bandcard_et_user)
	private EditText etUser;
	@ViewInject(id = R.id.user_bandcard_et_number)
	private EditText etNo;
	@ViewInject(click = "goSubmit", id = R.id.user_bandcard_btn_sure)
	private Button btnSure;

	/**
	 * Tag passed to doPostMap and read back in callBackResult to identify the reply.
	 */
	public final static int what_gosubmit = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_bandbankcard);
		initActivityTitle(R.string.user_bankcard_list_title, true);

	}

	/**
	 * The fields are checked in the order bank, holder, number, and only the first empty one is
	 * reported.
	 */
	public void goSubmit(View v) {
		if (TextUtils.isEmpty(etBank.getText().toString().trim())) {
			toast.showToast(R.string.bandcard_msg_notnull_openbank);
		} else if (TextUtils.isEmpty(etUser.getText().toString().trim())) {
			toast.showToast(R.string.bandcard_msg_notnull_openuser);
		} else if (TextUtils.isEmpty(etNo.getText().toString().trim())) {
			toast.showToast(R.string.bandcard_msg_notnull_bankno);
		} else {
			/*** 判断银行卡号格式是否正确 **/
			String bankCard = etNo.getText().toString().trim();
			// The code treats the string "true" as a valid number. An empty string shows the
			// generic invalid-number message, and any other text is shown as the error itself.
			String vali = CheckBankNumber.luhmCheck(bankCard);
			if (!"true".equals(vali)) {
				if ("".equals(vali)) {
					toast.showToast(getResources().getString(R.string.bandcard_msg_false_bankno));
				} else {
					toast.showToast(vali);
				}
			} else {
				goBandingBankCard(etBank.getText().toString().trim(), etNo.getText().toString().trim(),
						etUser.getText().toString().trim());
			}
		}
	}

	/**
	 * The parameters go in a Map of Objects and are sent with doPostMap under "data". The account
	 * is the logged-in user name.
	 */
	private void goBandingBankCard(String bankName, String bankNo, String bankAccountName) {

		loadingToast.show();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("UserAccount", LoginUtil.getUserName(this));
		paramMap.put("BankName", bankName);
		paramMap.put("BankNo", bankNo);
		paramMap.put("BankAccountName", bankAccountName);
		GetDataUtil getDataUtil=new GetDataUtil(callBackResult);
		//调用
		getDataUtil.doPostMap("/UserWebService.asmx/AddUserAccountBank", "data", paramMap, what_gosubmit);
	}

	/**
	 * A code other than "0" shows the server message. A code of "0" counts as success only when
	 * msg is "ok"; any other msg just dismisses the loading toast and leaves the screen open.
	 */
	public GetDataUtil.ICallBackResult callBackResult=new GetDataUtil.ICallBackResult() {
		
		@Override
		public void resultReturn(int flag, Object tag, SingletEntity info) {
			loadingToast.dismiss();
			if(flag==1){
				//与服务器请求成功
				/************** 如果是成功获取到数据 **************/
				int what=(Integer) tag;//what值判断请求
				String  code=info.getCode();
				String msg=info.getMsg();
			if(!"0".equals(code)){
					toast.showToast(msg);
			}else {
				if(what==what_gosubmit){
					if ("ok".equals(msg)) {
						toast.showToast(R.string.bandcard_msg_success);
						// Finishing returns to UserBankCardListActivity, whose onActivityResult
						// reloads the list.
						finish();
					}
				}
			}
			}else if (flag==-1) {
				//没连接上
				toast.showToast(getString(R.string.neterror));
			}
		}
	};
	
}
