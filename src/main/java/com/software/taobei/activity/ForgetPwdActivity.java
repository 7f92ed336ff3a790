/*
 * Runs a two-step password reset: step one takes a phone number and an SMS code, and step two
 * takes a new password entered twice. The text watcher enables buttons once the inputs reach the
 * required lengths. Each button handler validates its input, then posts to the user web service
 * through GetDataUtil, tagging the request with a what code. One shared callback switches on that
 * tag to start the resend countdown, reveal step two, or close the screen. The timer, the
 * FulshTime task and the handler share the countdown counter, which ticks once per second until
 * the code button is re-enabled.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.software.taobei.AymActivity;
import com.software.taobei.R;
import com.software.taobei.util.StringUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * Implemented so that this activity itself receives edit events from both the phone field and the
 * code field.
 */
public class ForgetPwdActivity extends AymActivity implements TextWatcher {

    @ViewInject(id = R.id.forgetpwd_et_phone)
    private EditText etPhone;
    @ViewInject(id = R.id.forgetpwd_et_code)
    private EditText etCode;
    @ViewInject(id = R.id.forgetpwd_et_pwd)
    private EditText etPwd;
    @ViewInject(id = R.id.forgetpwd_et_repwd)
    private EditText etRepwd;

    @ViewInject(id = R.id.forgetpwd_ll_step1)
    private LinearLayout llStep1;
    @ViewInject(id = R.id.forgetpwd_ll_step2)
    private LinearLayout llStep2;

    @ViewInject(id = R.id.forgetpwd_btn_getcode, click = "getCode")
    private TextView btnGetCode;
    @ViewInject(id = R.id.forgetpwd_btn_nextstep, click = "nextStep")
    private Button btnNextStep;
    @ViewInject(id = R.id.forgetpwd_btn_sumit, click = "sureSubmit")
    private Button btnSureSubmit;

    /**
     * Created in onCreate and nulled by the handler when a countdown ends, so the callback
     * recreates it before scheduling again, because a cancelled Timer cannot accept new tasks.
     */
    private Timer timer;
    // 重新获取验证码前的倒计时秒数
    private int yanzhenmakeyongmiao = 60;

    @ViewInject(id = R.id.rl_nodata)
    private RelativeLayout rlNoData;

    /**
     * The what codes are passed as the request tag and come back in the callback to identify which
     * request answered; what_flushTime is sent by the timer task.
     */
    private final int what_flushTime = 1;
    private final int what_sendMsg = 2;
    private final int what_checkCode = 3;
    private final int what_submit = 4;

    /**
     * Ignores msg.what and decrements on every message. After a reset to 60, the first tick shows
     * 59s and the sixtieth reaches 0, which restores the label, enables the button and stops the
     * timer.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            yanzhenmakeyongmiao--;
            if (yanzhenmakeyongmiao <= 0) {
                btnGetCode.setText(R.string.forgetpwd_btn_getcode);
                btnGetCode.setEnabled(true);
                timer.cancel();
                // Nulled so the next successful send builds a fresh Timer instead of scheduling on
                // a cancelled one.
                timer = null;
            } else {
                btnGetCode.setText("(" + yanzhenmakeyongmiao + "s)后重试");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpwd);
        initActivityTitle(R.string.forgetpwd_title, true);

        etPhone.addTextChangedListener(this);
        etCode.addTextChangedListener(this);
        // Both buttons start disabled until onTextChanged sees valid lengths.
        timer = new Timer();
        btnGetCode.setEnabled(false);
        btnNextStep.setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer thread so no further ticks reach the handler after the activity is gone;
        // it can already be null if a countdown finished.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
    @Override
    public void afterTextChanged(Editable s) {

    }
    /**
     * Runs on every edit in either field and rereads both fields rather than using s. For example,
     * an 11-character phone with code "12345" enables only the get-code button, while next step
     * stays gray and disabled until the code has 6 characters.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 判断按钮背景色
        if (!TextUtils.isEmpty(etPhone.getText().toString().trim())
                && etPhone.getText().toString().trim().length() == 11) {
            btnGetCode.setEnabled(true);
        }else {
            btnGetCode.setEnabled(false);
        }
        if (!TextUtils.isEmpty(etPhone.getText().toString().trim())
                && etPhone.getText().toString().trim().length() == 11
                && !TextUtils.isEmpty(etCode.getText().toString().trim())
                && etCode.getText().toString().trim().length() == 6) {
            btnNextStep.setBackgroundResource(R.drawable.red_round_corner_bg);
            btnNextStep.setEnabled(true);
        } else {
            btnNextStep.setBackgroundResource(R.drawable.round_corner_bg_gray);
            btnNextStep.setEnabled(false);
        }
    }

    /** 获取验证码 */
    public void getCode(View v) {
        // Checks the untrimmed text, unlike nextStep; StringUtil.isMobileNO decides whether the
        // format is valid.
        if (TextUtils.isEmpty(etPhone.getText().toString())) {//判断是否为空
            toast.showToast(R.string.u_f_p_alerm_infonull);
        } else if (!StringUtil.isMobileNO(etPhone.getText().toString())) {//判断号码格式
            toast.showToast(R.string.telephoneformat);
        } else
            //发送验证码
            getData_sendMsg(etPhone.getText().toString());
    }

    /** 下一步 */
    public void nextStep(View v) {

        if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
            toast.showToast(R.string.u_f_p_alerm_infonull);
        } else if (TextUtils.isEmpty(etCode.getText().toString().trim())) {
            toast.showToast(R.string.u_f_p_alerm_yanzhengnull);
        } else {
            // Only emptiness is checked here, because the watcher enables this button only at the
            // exact phone and code lengths.
            checkCode(etPhone.getText().toString().trim(), etCode.getText().toString().trim());
        }

    }

    /**
     * 确定提交
     */
    public void sureSubmit(View v) {

        if (TextUtils.isEmpty(etPwd.getText().toString().trim())
                || TextUtils.isEmpty(etRepwd.getText().toString().trim())) {
            toast.showToast(R.string.u_p_u_alerm_pwd);
        } else if (!etPwd.getText().toString().trim()
                .equals(etRepwd.getText().toString().trim())) {
            toast.showToast(R.string.u_p_u_alerm_renpwd);
        } else if (etPwd.getText().toString().trim().length() < 6 || etRepwd.getText().toString().trim().length() < 6) {
            toast.showToast("密码" + getString(R.string.user_reg_numbershort));
        } else {
            // The phone is sent as typed, while the password is trimmed.
            setNewPwd(etPhone.getText().toString(), etPwd.getText().toString().trim());// 设置新密码

        }
    }


    /**
     * Each request shows the loading toast, builds a form map and posts with its what tag; the
     * shared callback dismisses the loading toast.
     */
    private void getData_sendMsg(String phone) {
        loadingToast.show();
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("phone", phone);

        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);

        getDataUtil.doPost("/UserWebService.asmx/SendMessage", "userInfo", hashMap, what_sendMsg);

    }

    // 修改密码
    private void setNewPwd(String phone, String pwd) {
        loadingToast.show();
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("phone", phone);
        hashMap.put("passWrod", pwd);

        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);

        getDataUtil.doPost("/UserWebService.asmx/UpdatepasswordByphotoanduserName", "data", hashMap, what_submit);

    }

    // 验证验证码
    private void checkCode(String phone, String code) {
        loadingToast.show();
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("phone", phone);
        hashMap.put("code", code);

        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);

        getDataUtil.doPost("/UserWebService.asmx/YanzhengCode", "userInfo", hashMap, what_checkCode);

    }

    /**
     * Runs on the Timer's own thread, so it only posts a message and leaves view updates to the
     * handler.
     */
    private class FulshTime extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(what_flushTime);
        }
    }

    /**
     * Shared by all three requests, and the tag decides which step completed.
     */
    public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {
        @Override
        public void resultReturn(int flag, Object tag, SingletEntity singletEntity) {

            // Dismissed before any branch, so network errors also clear the loading state.
            loadingToast.dismiss();
            // 1: 请求成功, -1: 网络错误
            if (flag == 1) {
                Integer what = (Integer) tag;
                String code = singletEntity.getCode();
                String msg = singletEntity.getMsg();

                // Any non-"0" server code shows the server message and ends handling, so the
                // branches below run only on success.
                if (!"0".equals(code)) {
                    toast.showToast(msg);
                } else {

                    if (what == what_sendMsg) {
                        if (code.equals("0")) {
                            if ("发送成功".equals(msg))
                                toast.showToast(getString(R.string.forgetpwd_tv_code_msg));
                            if (timer == null) {
                                timer = new Timer();
                            }
                            // The first tick comes one second after scheduling, so the label shows
                            // 60s until then; the counter is reset for each new send.
                            timer.schedule(new FulshTime(), 1000, 1000);// 定时作用
                            yanzhenmakeyongmiao = 60;
                            btnGetCode.setText("(" + yanzhenmakeyongmiao + "s)后重试");
                            btnGetCode.setEnabled(false);
                        } else {
                            toast.showToast(msg);
                        }
                    } else if (what == what_checkCode) {//验证码验证成功
                        // Swaps panels so the password fields appear only after the server accepts
                        // the code.
                        llStep1.setVisibility(View.GONE);
                        llStep2.setVisibility(View.VISIBLE);
                    } else if (what == what_submit) {
                        toast.showToast(msg);
                        // Shows the server's message, then closes the screen.
                        finish();
                    }

                }
            } else {
                // Flags other than 1 and -1 show nothing.
                if (flag == -1) {
                    toast.showToast(getString(R.string.neterror));
                }
            }


        }
    };
}
