/*
 * Runs a two-step password change for the logged-in user: step one requests an SMS code for the
 * account's fixed phone and has the server check the entered code, and step two submits the new
 * password. Each request goes through GetDataUtil with a what tag, and callBackResult uses that
 * tag to decide whether to start the resend countdown, swap the step panels, or toast and close.
 * After a code is sent, a Timer fires FulshTime every second, and FulshTime posts to handler,
 * which counts the button label down from 60 and re-enables it at zero.
 */
package com.software.taobei.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonParseHelper;

import com.software.taobei.AymActivity;
import com.software.taobei.R;
import com.software.taobei.util.getdata.LoginUtil;
import com.software.taobei.util.getdata.ShowGetDataError;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 修改登录密码
 */
public class UpdatePwdActivity extends AymActivity implements TextWatcher {

	/**
	 * Step one stays visible until the server accepts the code; then llStep1 is hidden and llStep2
	 * is shown.
	 */
	@ViewInject(id = R.id.updatepwd_ll_step1)
	private LinearLayout llStep1;
	@ViewInject(id = R.id.updatepwd_ll_step2)
	private LinearLayout llStep2;
	@ViewInject(id = R.id.udpatepwd_et_phone)
	private EditText etPhone;
	@ViewInject(id = R.id.updatepwd_et_code)
	private EditText etCode;
	@ViewInject(id = R.id.updatepwd_et_pwd)
	private EditText etPwd;
	@ViewInject(id = R.id.updatepwd_et_repwd)
	private EditText etRepwd;

	/**
	 * The click attributes name the methods the injection binds: getCode, nextStep and sureSubmit
	 * each take the clicked View.
	 */
	@ViewInject(click = "getCode", id = R.id.updatepwd_btn_getcode)
	private TextView btnGetCode;
	@ViewInject(click = "nextStep", id = R.id.updatepwd_btn_nextstep)
	private Button btnNextStep;
	@ViewInject(click = "sureSubmit", id = R.id.updatepwd_btn_sumit)
	private Button btnSureSubmit;

	/**
	 * Seconds left before another code may be requested. It is reset to 60 when a send succeeds
	 * and lowered by one on each handler message.
	 */
	private int yanzhenmakeyongmiao = 60;
	/**
	 * The what values are passed to doPost and come back as the tag, so the callback can tell
	 * which request answered; what_flushTime is only used for the timer's handler message.
	 */
	private final int what_flushTime = 1, what_sendMsg = 2, what_checkCode = 3, what_submit = 4;
	/**
	 * A cancelled java.util.Timer rejects new tasks, so after a countdown ends the field is nulled
	 * and a fresh Timer is created on the next successful send.
	 */
	private Timer timer;
	/**
	 * Handles a GetServicesDataQueue reply the same way callBackResult does: when the entity is OK
	 * and passes ShowGetDataError, it reads Msg and branches on entity.what. Otherwise it shows
	 * the network error, and it dismisses the loading toast in both cases.
	 */
	private GetServicesDataUtil.IGetServicesDataCallBack callBack_getData = new GetServicesDataUtil.IGetServicesDataCallBack() {

		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			String jsonString = "", msg = "";
			if (entity.isOk()) {
				jsonString = entity.getInfo();
				if (ShowGetDataError.isOkAndCodeIsNot1(UpdatePwdActivity.this, jsonString)) {
					msg = JsonParseHelper.getAttribute(jsonString, new String[] { "Msg" });
					if (entity.what == what_sendMsg) {
						if ("ok".equals(msg)) {
							toast.showToast(getString(R.string.forgetpwd_tv_code_msg));
						}
						if (timer == null) {
							timer = new Timer();
						}
						// The first tick comes one second after scheduling and later ticks come
						// every second after that.
						timer.schedule(new FulshTime(), 1000, 1000);
						yanzhenmakeyongmiao = 60;
						btnGetCode.setText("(" + yanzhenmakeyongmiao + "s)后重试");
						btnGetCode.setEnabled(false);
					} else if (entity.what == what_checkCode) {
						llStep1.setVisibility(View.GONE);
						llStep2.setVisibility(View.VISIBLE);
					} else if (entity.what == what_submit) {
						toast.showToast(msg);
						finish();
					}
				}
			} else {
				ShowGetDataError.showNetError(UpdatePwdActivity.this);
			}
			loadingToast.dismiss();

		}
	};

	/**
	 * 倒计时
	 */
	private class FulshTime extends TimerTask {

		@Override
		public void run() {
			// TimerTask runs on the Timer's own thread, so it posts to handler rather than
			// touching the button from here.
			handler.sendEmptyMessage(what_flushTime);
		}

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Worked count: after a reset to 60 the first tick shows "(59s)", and the sixtieth
			// tick reaches 0, restores the label, re-enables the button and stops the timer.
			yanzhenmakeyongmiao--;
			if (yanzhenmakeyongmiao <= 0) {
				btnGetCode.setText(R.string.forgetpwd_btn_getcode);
				btnGetCode.setEnabled(true);
				timer.cancel();
				// Nulling lets the null check at the next successful send build a new Timer
				// instead of scheduling on the cancelled one.
				timer = null;
			} else {
				btnGetCode.setText("(" + yanzhenmakeyongmiao + "s)后重试");
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatepwd);
		initActivityTitle(R.string.updatepwd_title, true);
		// The phone comes from the login data and is locked, so code requests and the final update
		// use the account's own number.
		etPhone.setText(LoginUtil.getUserPhone(this));
		etPhone.setEnabled(false);
		etCode.addTextChangedListener(this);
		timer = new Timer();
		// Next stays disabled until onTextChanged sees a six-character code.
		btnNextStep.setEnabled(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops pending ticks, so handler does not update views after the screen is
		// gone.
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 验证码为6位时才可进行下一步
		if (TextUtils.isEmpty(etCode.getText().toString().trim()) || etCode.getText().toString().trim().length() != 6) {
			// The check is on the trimmed text. For example, "12345 " trims to five characters and
			// stays disabled, while "123456" enables the button.
			btnNextStep.setBackgroundResource(R.drawable.round_corner_bg_gray);
			btnNextStep.setEnabled(false);
		} else {
			btnNextStep.setBackgroundResource(R.drawable.red_round_corner_bg);
			btnNextStep.setEnabled(true);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	public void getCode(View v) {
		// Sends the logged-in user name together with the locked phone field.
		getData_sendMsg(LoginUtil.getUserName(this), etPhone.getText().toString());
	}
 /**
  * 获取验证码
  * @param uname
  * @param phone
  */
		
	private void getData_sendMsg(String uname,String phone) {
		
		// The loading toast is dismissed in callBackResult when the reply or a connection failure
		// arrives.
		loadingToast.show();
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("phone", phone);
		map.put("userName", uname);
	    GetDataUtil getDataUtil=new GetDataUtil(callBackResult);
	    //调用
	    getDataUtil.doPost("/UserWebService.asmx/SendMessagePasswrod","data", map, what_sendMsg);
		
	}
	
	public void nextStep(View v) {
		// Only emptiness is checked here; the six-character rule is enforced by Next being
		// disabled until then.
		if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
			toast.showToast(R.string.u_f_p_alerm_infonull);
		}else if(TextUtils.isEmpty(etCode.getText().toString().trim())){
			toast.showToast(R.string.u_f_p_alerm_yanzhengnull);
		}else {
			checkCode(etPhone.getText().toString().trim(),etCode.getText().toString().trim());
		}
	}
	
	/**
	 * Posts the phone, the code and the logged-in user name under "userInfo", tagged
	 * what_checkCode. Success reveals the password step.
	 */
	private void checkCode(String phone, String code) {
		loadingToast.show();
		HashMap<String, String> map_data=new HashMap<String, String>();
		map_data.put("phone", phone);
		map_data.put("code", code);
		map_data.put("userName", LoginUtil.getUserName(this));
	    GetDataUtil getDataUtil=new GetDataUtil(callBackResult);
	  //调用
	    getDataUtil.doPost("/UserWebService.asmx/SubmitPassWrod", "userInfo", map_data, what_checkCode);	
	}
	

	public void sureSubmit(View v) {
		// The checks run in order (either field empty, then a mismatch, then length), and only the
		// first failure is shown. For example, "abc12" typed twice passes the first two checks and
		// fails the six-character minimum.
		if(TextUtils.isEmpty(etPwd.getText().toString().trim()) || TextUtils.isEmpty(etRepwd.getText().toString().trim())){
			toast.showToast(R.string.u_p_u_alerm_pwd);
		}else if (!etPwd.getText().toString().trim().equals(etRepwd.getText().toString().trim())) {
			toast.showToast(R.string.u_p_u_alerm_renpwd);
		}else if(etPwd.getText().toString().trim().length()<6||etRepwd.getText().toString().trim().length()<6){
			toast.showToast("密码"+getString(R.string.user_reg_numbershort));
			}else {
				// The untrimmed phone and the trimmed password are sent.
				setNewPwd(etPhone.getText().toString(), etPwd.getText().toString().trim());
		}
		
	}
	
	/**
	 * Only the phone and the new password are posted, tagged what_submit.
	 */
	private void setNewPwd(String phone, String pwd) {
		loadingToast.show();
		HashMap<String, String> map_data=new HashMap<String, String>();
		map_data.put("phone", phone);
		map_data.put("passWrod", pwd);
		
	    GetDataUtil getDataUtil=new GetDataUtil(callBackResult);
	    //调用
	    getDataUtil.doPost("/UserWebService.asmx/UpdatepasswordByphotoanduserName", "data", map_data, what_submit);
	}
	
	/**
	 * A flag of 1 means the server answered, and -1 means no connection. For any other flag, only
	 * the loading toast is dismissed. A code other than "0" shows the server message; otherwise
	 * the tag selects the action for that request.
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
				}else{
				if(what==what_sendMsg){
					if (code.equals("0")) {
						if ("ok".equals(msg)) {
						toast.showToast(getString(R.string.forgetpwd_tv_code_msg));
							}
						if (timer == null) {
							timer = new Timer();
							}
						// Starts the same 60-second countdown as callBack_getData does and
						// disables the button until it ends.
						timer.schedule(new FulshTime(), 1000, 1000);
						yanzhenmakeyongmiao = 60;
						btnGetCode.setText("(" + yanzhenmakeyongmiao + "s)后重试");
						btnGetCode.setEnabled(false);
					}else {
						toast.showToast(msg);
					}
				}else if(what==what_checkCode){
					llStep1.setVisibility(View.GONE);
					llStep2.setVisibility(View.VISIBLE);
				}else if(what==what_submit){
					toast.showToast(msg);
					// The screen closes after the server message is shown.
					finish();
				}
				
				
			  }
			}else if (flag==-1) {
				//没连接上
				toast.showToast(getString(R.string.neterror));
			}
		}
	};
	
	
}
