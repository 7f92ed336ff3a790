/*
 * Runs a two-step phone-number change. Step one posts the stored phone and the typed password to a
 * login check, and a non-empty result swaps the step-one layout for step two. Step two requests a
 * verification code for the new number, then submits the number and code; on "ok" the new phone is
 * stored locally, and any success closes the screen. All three requests share one callback, which
 * picks a branch from the integer tag passed to doPost. After a code is sent, a Timer posts to the
 * Handler once a second, which counts down from 60 and re-enables the code button at zero.
 */
package com.software.taobei.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.software.taobei.AymActivity;
import com.software.taobei.R;
import com.software.taobei.util.StringUtil;
import com.software.taobei.util.getdata.LoginUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.JsonMap;
import so.shanku.utilslibrary.httputils.JsonParseHelper;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 修改手机号码
 *
 */
public class ChangePhoneActivity extends AymActivity {

    @ViewInject(id = R.id.changephone_tv_username)
    private TextView tvUserName;
    @ViewInject(id = R.id.changephone_et_pwd)
    private EditText etPwd;
    @ViewInject(id = R.id.changephone_et_phone)
    private EditText etPhone;
    @ViewInject(id = R.id.changephone_et_code)
    private EditText etCode;
    @ViewInject(click = "nextStep", id = R.id.changephone_btn_next)
    private Button btnNext;
    @ViewInject(click = "getCode", id = R.id.changephone_btn_getcode)
    private TextView btnGetCode;
    @ViewInject(click = "sureSubmit", id = R.id.changephone_btn_submit)
    private Button btnSureSubmit;
    @ViewInject(id = R.id.changephone_ll_step1)
    private LinearLayout llStep1;
    @ViewInject(id = R.id.changephone_ll_step2)
    private LinearLayout llStep2;

    /**
     * Seconds left before another code can be requested. A successful send resets it to 60, and
     * each handler message takes one off, so after three ticks the button reads "(57s)后重试".
     */
    private int yanzhenmakeyongmiao = 60;
    /**
     * Created in onCreate and set to null when the countdown ends, because a cancelled Timer
     * cannot schedule again; the send-success branch then creates a fresh one.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changephone);
        initActivityTitle(R.string.changephone_step1_title, true);
        // The account label shows the stored phone number, and step one sends that text as the
        // login account.
        tvUserName.setText(LoginUtil.getUserPhone(this));
        timer = new Timer();
    }

    /**
     * 第一步
     *
     * @param v
     */
    public void nextStep(View v) {
        // Only the password is checked before posting, since the account comes from the label
        // rather than from user input.
        if (TextUtils.isEmpty(etPwd.getText().toString())) {
            toast.showToast(R.string.changephone_step1_msg_notnull_pwd);
        } else {
            getData_userLogin(tvUserName.getText().toString(), etPwd.getText().toString());
        }
    }

    /**
     * 验证账号和密码
     *
     * @param uname
     * @param upwd
     */
    private void getData_userLogin(String uname, String upwd) {
        // Every result, including failures, dismisses this loading toast at the top of the shared
        // callback.
        loadingToast.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("UserAccount", uname);
        map.put("Password", upwd);
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        // The last argument comes back as the callback's tag, which is how resultReturn tells
        // which request answered.
        getDataUtil.doPost("/UserWebService.asmx/CheckLogin", "userInfo", map, what_checkLogin);
    }

    /**
     * 获取验证码
     *
     * @param v
     */
    public void getCode(View v) {
        // The empty check runs first, so the mobile-format check only ever sees non-empty text.
        if (TextUtils.isEmpty(etPhone.getText().toString())) {
            toast.showToast(R.string.u_f_p_alerm_infonull);
        } else if (!StringUtil.isMobileNO(etPhone.getText().toString())) {
            toast.showToast(R.string.telephoneformat);
        } else {
            getData_sendMsg(etPhone.getText().toString());//发送验证码
        }
    }

    /**
     * 申请发送验证码请求
     *
     * @param phone
     */
    private void getData_sendMsg(String phone) {
        loadingToast.show();
        HashMap<String, String> map = new HashMap<>();
        // The code request is tied to the logged-in user name, not to the phone shown in the
        // account label.
        map.put("userName", LoginUtil.getUserName(this));
        map.put("phone", phone);
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        getDataUtil.doPost("/UserWebService.asmx/SendMessagePhone", "userInfo", map, what_sendMsg);
    }

    /**
     * 确认更换
     *
     * @param v
     */
    public void sureSubmit(View v) {
        // Here the phone is trimmed before validation and submit, so surrounding spaces do not
        // fail the format check.
        if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
            toast.showToast(R.string.user_reg_phonenull);
        } else if (!StringUtil.isMobileNO(etPhone.getText().toString().trim())) {
            toast.showToast(R.string.telephoneformat);
        } else if (TextUtils.isEmpty(etCode.getText().toString())) {
            toast.showToast(R.string.user_reg_yanzhengnull);
        } else {
            goSubmit(etPhone.getText().toString().trim(), etCode.getText().toString().trim());
        }
    }

    /**
     * 改变手机号
     *
     * @param phone
     * @param code
     */
    private void goSubmit(String phone, String code) {
        loadingToast.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("userName", LoginUtil.getUserName(this));
        map.put("phone", phone);
        map.put("code", code);
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        getDataUtil.doPost("/UserWebService.asmx/SumitForgetphone", "userInfo", map, what_submit);
    }

    /**
     * Request and message tags. Their values must stay distinct, because the callback compares the
     * incoming tag against each one.
     */
    private final int what_flushTime = 1;
    private final int what_sendMsg = 2;
    private final int what_submit = 4;
    private final int what_checkLogin = 5;

    /**
     * Runs on the Timer's own thread, so it only posts a message and leaves the button updates to
     * the handler.
     */
    private class FulshTime extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(what_flushTime);
        }
    }

    /**
     * Each message removes one second whatever its what value is. At zero the handler restores the
     * label, re-enables the button and discards the timer.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            yanzhenmakeyongmiao--;
            if (yanzhenmakeyongmiao <= 0) {
                btnGetCode.setText(R.string.forgetpwd_btn_getcode);
                btnGetCode.setEnabled(true);
                timer.cancel();
                timer = null;
            } else {
                btnGetCode.setText("(" + yanzhenmakeyongmiao + "s)后重试");
            }
        }
    };

    /**
     * A flag of 1 means a response arrived and -1 means a network failure. Any code other than "0"
     * shows the server message and stops, so the branches below run only on success.
     */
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
                } else if (what == what_sendMsg) {//发送验证码
                    if (code.equals("0")) {
                        // The confirmation toast appears only when msg is "ok", but the countdown
                        // starts on any success code.
                        if("ok".equals(msg)){
                            toast.showToast(getString(R.string.forgetpwd_tv_code_msg));
                        }
                        if (timer == null) {
                            timer = new Timer();
                        }
                        // The first tick comes after one second and then repeats every second
                        // until the handler cancels the timer at zero.
                        timer.schedule(new FulshTime(), 1000, 1000);
                        yanzhenmakeyongmiao = 60;
                        btnGetCode.setText("(" + yanzhenmakeyongmiao + "s)后重试");
                        // The button stays disabled for the whole countdown, so no second code can
                        // be requested during it.
                        btnGetCode.setEnabled(false);
                    } else {
                        toast.showToast(msg);
                    }
                } else if (what == what_checkLogin) {//第一步验证密码是否正确
                    // A success code with an empty info list counts as a failed check and shows
                    // the network-error text. Any row at all moves the screen on to step two.
                    List<JsonMap<String, Object>> list = JsonParseHelper.getList_JsonMap(entity.getInfo());
                    if(list.size()==0){
                        toast.showToast(getString(R.string.neterror));
                    }else{
                        // Only the title and the visibility of the two layouts change. The
                        // step-one fields stay filled, just hidden.
                        initActivityTitle(R.string.changephone_title, true);
                        llStep1.setVisibility(View.GONE);
                        llStep2.setVisibility(View.VISIBLE);
                    }
                }else if(what==what_submit){
                    // The new phone is saved locally only when msg is "ok", yet the screen closes
                    // on any success code.
                    if("ok".equals(msg)){
                        LoginUtil.setUserPhone(ChangePhoneActivity.this,etPhone.getText().toString().trim());
                        toast.showToast(getString(R.string.changephone_success_msg));
                    }
                    finish();
                }
            } else if (flag == -1) {
                toast.showToast(getString(R.string.neterror));
            }
        }
    };

}
