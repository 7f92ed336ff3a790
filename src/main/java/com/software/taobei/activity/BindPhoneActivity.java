/*
 * Binds a phone number during a WeiXin login: the user asks for an SMS code, then confirms with
 * the code to post to the WeiXinLogin service. The send-code reply's msg holds the account state,
 * 0 or 1. State 0 shows the password, repeat-password and invite-code rows and makes the password
 * checks apply; state 1 hides them. One callback serves both requests, told apart by the tag. A
 * confirmed login saves the returned user fields through LoginUtil and finishes with RESULT_OK. A
 * Timer on a background thread posts a message to a main-thread Handler each second to count the
 * code button down from 60.
 */
package com.software.taobei.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.software.taobei.AymActivity;
import com.software.taobei.R;
import com.software.taobei.util.StringUtil;
import com.software.taobei.util.getdata.LoginUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.JsonMap;
import so.shanku.utilslibrary.httputils.JsonParseHelper;
import so.shanku.utilslibrary.httputils.SingletEntity;

public class BindPhoneActivity extends AymActivity {

    /**
     * Holds this activity, passed as the context to LoginUtil in the callback.
     */
    private BindPhoneActivity mContext;

    @ViewInject(id = R.id.bindphone_et_phone)
    private EditText bindphone_et_phone;/* 手机号 */
    @ViewInject(id = R.id.bindphone_et_code)
    private EditText bindphone_et_code;/* 验证码 */
    /**
     * The click attribute names the method called on tap, so getCode(View) and bindphoneSure(View)
     * must keep these names and signatures.
     */
    @ViewInject(click = "getCode", id = R.id.bindphone_btn_getcode)
    private TextView bindphone_btn_getcode;/* 获取验证码按钮 */
    @ViewInject(click = "bindphoneSure", id = R.id.bindphone_btn_sure)
    private Button bindphone_btn_sure;/* 绑定手机号 */

    /**
     * These rows start in the layout's default state and are switched only when a send-code reply
     * sets stateAccount.
     */
    @ViewInject(id = R.id.bindphone_ll_invatecode)
    private LinearLayout bindphone_ll_invatecode;
    @ViewInject(id = R.id.bindphone_ll_invatecode_iv)
    private ImageView bindphone_ll_invatecode_iv;
    @ViewInject(id = R.id.register_et_invicationcode)
    private EditText register_et_invicationcode;
    @ViewInject(id = R.id.bindphone_ll_pwd)
    private LinearLayout bindphone_ll_pwd;
    @ViewInject(id = R.id.bindphone_et_pwd)
    private EditText bindphone_et_pwd;
    @ViewInject(id = R.id.bindphone_ll_repwd)
    private LinearLayout bindphone_ll_repwd;
    @ViewInject(id = R.id.bindphone_ll_pwd_iv)
    private ImageView bindphone_ll_pwd_iv;
    @ViewInject(id = R.id.bindphone_et_repwd)
    private EditText bindphone_et_repwd;
    @ViewInject(id = R.id.bindphone_ll_repwd_iv)
    private ImageView bindphone_ll_repwd_iv;
    @ViewInject(id = R.id.bindphone_ll_codeinfo)
    private LinearLayout bindphone_ll_codeinfo;

    /**
     * Seconds left before another code can be asked for; set to 60 after each successful send and
     * lowered by one on each tick.
     */
    private int yanzhenmakeyongmiao = 60;// 验证码可以用的时间
    private String password = "";
    private String invateCode = "";
    /**
     * Starts at 1, so until a send-code reply returns 0 the password checks in bindphoneSure are
     * skipped.
     */
    private int stateAccount = 1;// 1 老账户 0 新账户
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        initActivityTitle(getResources().getString(R.string.title_activity_bind_phone), true);
        mContext = this;
    }

    public void getCode(View v) {
        // The untrimmed text is both checked and sent, so surrounding spaces make
        // StringUtil.isMobileNO reject the number.
        if (TextUtils.isEmpty(bindphone_et_phone.getText().toString())) {
            toast.showToast(getResources().getString(R.string.login_tv_notmsg_phone));
            return;
        } else if (!StringUtil.isMobileNO(bindphone_et_phone.getText().toString())) {
            toast.showToast(getResources().getString(R.string.login_tv_phone_match));
            return;
        }
        getData_sendMsg(bindphone_et_phone.getText().toString());
    }

    public void bindphoneSure(View view) {
        if (TextUtils.isEmpty(bindphone_et_phone.getText().toString().trim())) {
            toast.showToast(getResources().getString(R.string.login_tv_notmsg_phone));
            return;
        }
        if (TextUtils.isEmpty(bindphone_et_code.getText().toString().trim())) {
            toast.showToast(getResources().getString(R.string.forget_et_notmsg_code));
            return;
        }

        // Password and its repeat are required only for a new account, and must match after
        // trimming.
        if (stateAccount == 0) {
            if (TextUtils.isEmpty(bindphone_et_pwd.getText().toString().trim())) {
                toast.showToast(getResources().getString(R.string.login_tv_notmsg_pwd));
                return;
            }
            if (TextUtils.isEmpty(bindphone_et_repwd.getText().toString().trim())) {
                toast.showToast(getResources().getString(R.string.login_tv_notmsg_pwd2));
                return;
            }
            if (!bindphone_et_pwd.getText().toString().trim().equals(bindphone_et_repwd.getText().toString().trim())) {
                toast.showToast(R.string.user_reg_renpwdfalse1);
                return;
            }
        }

        // Read even when the rows are hidden for an existing account, so whatever text they hold,
        // often empty, is still posted.
        password = bindphone_et_pwd.getText().toString().trim();
        invateCode = register_et_invicationcode.getText().toString().trim();
        otherLogin(bindphone_et_phone.getText().toString().trim(), bindphone_et_code.getText().toString().trim());
    }

    /** 1 发送验证码 */
    private final int what_sendMsg = 1;
    /** 2 提交 */
    private final int what_submit = 2;
    /** 3 验证码倒计时 */
    private final int what_flushTime = 3;

    /**
     * The phone is sent to SendCode with tag what_sendMsg, which routes the reply to the send-code
     * branch of the callback.
     */
    private void getData_sendMsg(String phone) {
        loadingToast.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        getDataUtil.doPost("/UserWebService.asmx/SendCode", "data", map, what_sendMsg);
    }

    public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {

        @Override
        public void resultReturn(int flag, Object tag, SingletEntity entity) {
            loadingToast.dismiss();
            if (flag == 1) {
                Integer what = (Integer) tag;
                String code = entity.getCode();
                String msg = entity.getMsg();
                // Any nonzero code shows the server's msg for either request, leaving the form and
                // countdown unchanged.
                if (!"0".equals(code)) {
                    toast.showToast(msg);
                } else if (what == what_sendMsg) {
                    if (code.equals("0")) {

                        // A msg that is not an integer makes parseInt throw NumberFormatException.
                        stateAccount = Integer.parseInt(msg);
                        if (stateAccount == 0) {
                            bindphone_ll_invatecode.setVisibility(View.VISIBLE);
                            bindphone_ll_invatecode_iv.setVisibility(View.VISIBLE);
                            bindphone_ll_pwd.setVisibility(View.VISIBLE);
                            bindphone_ll_repwd.setVisibility(View.VISIBLE);
                            bindphone_ll_pwd_iv.setVisibility(View.VISIBLE);
                            bindphone_ll_repwd_iv.setVisibility(View.VISIBLE);
                            // The code-info row is hidden for both account states.
                            bindphone_ll_codeinfo.setVisibility(View.GONE);
                        } else if (stateAccount ==1){/* 老用户绑定 */
                            bindphone_ll_invatecode.setVisibility(View.GONE);
                            bindphone_ll_invatecode_iv.setVisibility(View.GONE);
                            bindphone_ll_pwd.setVisibility(View.GONE);
                            bindphone_ll_repwd.setVisibility(View.GONE);
                            bindphone_ll_pwd_iv.setVisibility(View.GONE);
                            bindphone_ll_repwd_iv.setVisibility(View.GONE);
                            bindphone_ll_codeinfo.setVisibility(View.GONE);
                        }
                        /* 倒计时 */
                        toast.showToast(getString(R.string.forgetpwd_tv_code_msg));
                        // The timer is nulled when a countdown ends, so a new one is built here; a
                        // cancelled Timer cannot be scheduled again.
                        if (timer == null) {
                            timer = new Timer();
                        }
                        timer.schedule(new FulshTime(), 1000, 1000);
                        // Reset after scheduling; the first tick, one second later, lowers it to
                        // 59.
                        yanzhenmakeyongmiao = 60;
                        // The button stays disabled until the handler sees the count reach zero.
                        bindphone_btn_getcode.setEnabled(false);
                    } else {
                        toast.showToast(msg);
                    }
                } else if (what == what_submit) {
                    // Handles the WeiXinLogin reply; an empty user list returns without saving or
                    // closing.
                    List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper.getList_JsonMap(entity.getInfo());
                    if (list_jsonMap.size()==0)return;
                    JsonMap<String, Object> userMap = list_jsonMap.get(0);
                    LoginUtil.setUserId(mContext, userMap.getStringNoNull("userId"));// 用户id
                    // Phone is saved both as the login phone and as the user phone.
                    LoginUtil.setLoginPhone(mContext, userMap.getStringNoNull("Phone"));
                    LoginUtil.setUserPhone(mContext,userMap.getStringNoNull("Phone"));// 用户电话
                    LoginUtil.setUserName(mContext, userMap.getStringNoNull("UserName"));// 用户账户
                    LoginUtil.setNickName(mContext, userMap.getStringNoNull("realName"));// 用户昵称
                    LoginUtil.setUserPhoto(mContext, userMap.getStringNoNull("Photo"));// 用户头像
                    LoginUtil.setUserBirthday(mContext, userMap.getStringNoNull("StrBirthday"));// 用户生日
                    LoginUtil.setUserCode(mContext, userMap.getStringNoNull("InviteCode"));// 用户邀请码
                    // Tells the starting activity the binding succeeded before this screen closes.
                    setResult(RESULT_OK);
                    finish();

                }
            } else if (flag == -1) {
                toast.showToast(getString(R.string.neterror));
            }

        }
    };
    private Timer timer;
    /**
     * Created on the thread that builds the activity, so handleMessage runs there and may touch
     * views; the Timer thread only posts messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            yanzhenmakeyongmiao--;
            // Counting down from 60, the 60th tick brings the count to zero, which restores the
            // button and stops and nulls the timer.
            if (yanzhenmakeyongmiao <= 0) {
                bindphone_btn_getcode.setText(R.string.register_btn_getcode);
                bindphone_btn_getcode.setClickable(true);
                bindphone_btn_getcode.setEnabled(true);
                timer.cancel();
                timer = null;
            } else {
                // Example: when the count is 59 the button reads "(59s)后重试".
                bindphone_btn_getcode.setText("(" + yanzhenmakeyongmiao + "s)后重试");
            }
        }

    };
    private class FulshTime extends TimerTask {
        @Override
        public void run() {
            // The handler does not check what, so each message counts as one second.
            handler.sendEmptyMessage(what_flushTime);
        }
    }
    // 三方登陆
    private void otherLogin(String phone, String code) {
        // The keys are put into the application's threadParams map itself, so they stay in that
        // map after this call.
        Map<String, Object> params = getMyApplication().threadParams;
        params.put("phone", phone);
        params.put("code", code);

        params.put("password", password);
        params.put("InviteCode", invateCode);


        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        // Tag what_submit sends the reply to the submit branch, which saves the user fields and
        // finishes.
        getDataUtil.doPostMap("/UserWebService.asmx/WeiXinLogin", "data", params, what_submit);

    }
}
