/*
 * Runs a phone-number registration screen: the user asks for an SMS code, enters and repeats a
 * password, optionally adds an invite code, and submits. getCode, nextStep and sureSubmit check
 * the input and post to the user web service. All three requests share callBackResult, which tells
 * the replies apart by the int tag passed as the last argument (what_sendMsg, what_checkCode,
 * what_submit). A successful code request starts a Timer whose ticks go through handler to count
 * the resend button down from 60 seconds. A successful registration stores the returned profile
 * through LoginUtil and finishes with RESULT_OK.
 */
package com.software.taobei.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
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

public class RegisterActivity extends AymActivity implements TextWatcher {

    /**
     * Two input panels; a successful code check in callBackResult hides step 1 and shows step 2.
     */
    @ViewInject(id = R.id.register_ll_step1)
    private LinearLayout llStep1;
    @ViewInject(id = R.id.register_ll_step2)
    private LinearLayout llStep2;

    @ViewInject(id = R.id.register_et_phone)
    private EditText etPhone;
    @ViewInject(id = R.id.register_et_code)
    private EditText etCode;
    @ViewInject(id = R.id.register_et_name)
    private EditText etName;

    @ViewInject(id = R.id.register_et_pwd)
    private EditText etPwd;

    @ViewInject(id = R.id.register_et_repwd)
    private EditText etRepwd;

    /**
     * The click attribute names the public View-taking method run on tap, so renaming one of these
     * methods means changing the matching annotation too.
     */
    @ViewInject(click = "sureSubmit", id = R.id.register_btn_sumit)
    private Button btnSureSubmit;

    @ViewInject(click = "getCode", id = R.id.register_btn_getcode)
    private TextView btnGetCode;
    @ViewInject(click = "clearText", id = R.id.iv_cleartext_phone)
    private ImageView ivCleartextPhone;

    @ViewInject(click = "clearText", id = R.id.iv_cleartext_uname)
    private ImageView ivClearUname;

    @ViewInject(click = "clearText", id = R.id.iv_cleartext_pwd)
    private ImageView ivClearPwd;

    @ViewInject(click = "clearText", id = R.id.iv_cleartext_repwd)
    private ImageView ivClearRePwd;

    @ViewInject(click = "goProtocol", id = R.id.register_tv_protocol)
    private TextView tvProtocol;

    @ViewInject(click = "setPwdVisible", id = R.id.iv_eye)
    private ImageView iv_eye;
    @ViewInject(click = "setPwdVisible", id = R.id.iv_pwd_eye)
    private ImageView iv_pwd_eye;
    /**
     * Created in onCreate, cancelled and set to null by handler when the countdown ends, recreated
     * by the send-code reply when null, and cancelled in onDestroy.
     */
    private Timer timer;
    /**
     * Seconds left before a new code can be requested; reset to 60 on each successful send and
     * lowered by one per timer tick.
     */
    private int yanzhenmakeyongmiao = 60;
    @ViewInject(id = R.id.register_et_invicationcode)
    private EditText register_et_invicationcode;

    //是否阅读
    private Boolean onoff=true;
    /**
     * Agreement state read by sureSubmit: "1" while onoff is true, "2" otherwise, and "2" blocks
     * registration. Both start in the agreed state.
     */
    private String isRead="1";
    @ViewInject(click = "setDefault",id = R.id.register_tv_yes)
    private TextView register_tv_yes;

    /**
     * Filled by sureSubmit from the trimmed field text.
     */
    private String name, pwd, repwd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initActivityTitle(getString(R.string.register_title), true);

        timer = new Timer();
        // The same watcher is attached to all four fields, so any edit re-checks every clear icon.
        etPhone.addTextChangedListener(this);
        etName.addTextChangedListener(this);
        etPwd.addTextChangedListener(this);
        etRepwd.addTextChangedListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so no message reaches handler after the screen is gone; timer is
        // already null if the countdown had finished.
        if (timer != null) {
            timer.cancel();
        }
    }
    //设置点击阅读
    public void setDefault(View view){
        // Flip first, then redraw the icon and update isRead from the new value.
        onoff=!onoff;
        OnOff();
    }
    public void OnOff(){
        if(onoff){
            Drawable drawable=getResources().getDrawable(R.mipmap.newshoppingselect);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // to its minimum size first.
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            register_tv_yes.setCompoundDrawables(drawable,null,null,null);
            isRead="1";
        }else{
            Drawable drawable=getResources().getDrawable(R.mipmap.register_nocheck);
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            register_tv_yes.setCompoundDrawables(drawable,null,null,null);
            isRead="2";
        }
    }

    public void goProtocol(View v){
        Intent intent = new Intent(this, RegisterProtocolActivity.class);
        startActivity(intent);
    }
    public void getCode(View v) {
        // Checks run in order, empty first, then format through StringUtil.isMobileNO; only a
        // phone that passes both is sent.
        if (TextUtils.isEmpty(etPhone.getText().toString())) {
            toast.showToast(R.string.u_f_p_alerm_infonull);
        } else if (!StringUtil.isMobileNO(etPhone.getText().toString())) {
            toast.showToast(R.string.telephoneformat);
        } else {
            getData_sendMsg(etPhone.getText().toString());
        }

    }

    /**
     * 发送验证码
     */
    private void getData_sendMsg(String phone) {
        // Dismissed in callBackResult whatever flag comes back.
        loadingToast.show();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("phone", phone);
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        // The last argument comes back as requestTag in callBackResult.
        getDataUtil.doPostMap("/UserWebService.asmx/SendRegisterCode", "data", map,what_sendMsg);
    }
    /**
     * Needs both phone and code, then has the server verify them; on success callBackResult swaps
     * to step 2. Here the code-empty check comes before the format check, unlike in sureSubmit.
     */
    public void nextStep(View v) {

        if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
            toast.showToast(R.string.u_f_p_alerm_infonull);
            return;
        }
        if (TextUtils.isEmpty(etCode.getText().toString().trim())) {
            toast.showToast(R.string.u_f_p_alerm_yanzhengnull);
            return;
        }
        if (!StringUtil.isMobileNO(etPhone.getText().toString().trim())) {
            toast.showToast(R.string.telephoneformat);
        } else {
            checkCode(etPhone.getText().toString().trim(), etCode.getText().toString().trim());
        }
    }

    /**
     *  验证手机/和验证码
     */
    private void checkCode(String phone, String code) {
        loadingToast.show();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Phone", phone);
        map.put("Code", code);
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        // Sends string values with doPost, while the other two requests use doPostMap;
        // what_checkCode routes the reply to the panel switch.
        getDataUtil.doPost("/UserWebService.asmx/SumitForgetRegistPhone", "data", map,what_checkCode);
    }

    /**
     * Stops at the first failure in this order: empty phone, bad phone format, empty code, short
     * password, mismatch, agreement unticked. Lengths are taken after trim, so " abc12 " becomes
     * "abc12" (5 characters) and is rejected as too short.
     */
    public void sureSubmit(View v) {
        name = etName.getText().toString().trim();
        pwd = etPwd.getText().toString().trim();
        repwd = etRepwd.getText().toString().trim();
        if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
            toast.showToast(R.string.u_f_p_alerm_infonull);
            return;
        }
        if (!StringUtil.isMobileNO(etPhone.getText().toString().trim())) {
            toast.showToast(R.string.telephoneformat);
            return;
        }
        if (TextUtils.isEmpty(etCode.getText().toString().trim())) {
            toast.showToast(R.string.u_f_p_alerm_yanzhengnull);
            return;
        }

        // Both entries must reach 6 characters, so the length message wins over the mismatch
        // message.
        if (pwd.length() < 6 || repwd.length() < 6 ) {
            toast.showToast("密码" + getString(R.string.user_reg_numbershort));
        } else if (!pwd.equals(repwd)) {
            toast.showToast(R.string.user_reg_renpwdfalse);
        } else {
            // "2" means the agreement was unticked through setDefault.
            if(isRead.equals("2")){
                toast.showToast(getString(R.string.user_reg_send_infoisnull3));
                return;
            }else {
                goRegister(pwd, etPhone.getText().toString().trim(), etCode.getText().toString().trim());
            }
        }
    }

    /**
     * 完成注册信息
     */
    private void goRegister(String password, String mobile, String code) {
        loadingToast.show();
        Map<String, Object> map = new HashMap<>();
        // UserName is always sent as an empty string; etName's text is not part of this request.
        map.put("UserName", "");
        map.put("Password", password);
        map.put("Phone", mobile);
        map.put("Code", code);
        // 推荐码可为空
        if(TextUtils.isEmpty(register_et_invicationcode.getText().toString().trim())){
            map.put("InviteCode", "");
        }else{
            map.put("InviteCode", register_et_invicationcode.getText().toString().trim());
        }
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        getDataUtil.doPostMap("/UserWebService.asmx/CheckRegister", "data", map,what_submit);
    }

    public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {
        @Override
        public void resultReturn(int flag, Object requestTag, SingletEntity singletEntity) {
            // Runs for every outcome, so the loading dialog never stays open. flag 1 is a
            // reply and -1 is a network failure. Any other code only closes the dialog.
            loadingToast.dismiss();
            if (flag == 1) {
                // requestTag is the int given as the last doPost or doPostMap argument, boxed; the
                // comparisons below unbox it back to int.
                Integer what = (Integer) requestTag;
                String code = singletEntity.getCode();
                String msg = singletEntity.getMsg();
                // Any code other than "0" shows the server's msg, whichever request the reply
                // answers.
                if(!"0".equals(code)){
                    toast.showToast(msg);
                }else{
                    if (what == what_sendMsg) {
                        if(code.equals("0")){
                            // The success toast appears only when msg is exactly "ok"; the
                            // countdown starts either way.
                            if("ok".equals(msg)){
                                toast.showToast(getString(R.string.forgetpwd_tv_code_msg));
                            }
                            // timer is null after a finished countdown, and a cancelled Timer
                            // throws on schedule, so a fresh one is made first.
                            if (timer == null) {
                                timer = new Timer();
                            }
                            // First tick after 1 s, then every 1 s. The button already reads
                            // (60s), so the 60th tick brings the count to 0 and re-enables it.
                            timer.schedule(new FulshTime(), 1000, 1000);
                            yanzhenmakeyongmiao = 60;
                            btnGetCode.setText("(" + yanzhenmakeyongmiao + "s)后重试");
                            // Disabled so no second code request, and no second timer task, can
                            // start during the countdown.
                            btnGetCode.setEnabled(false);
                        }else{
                            toast.showToast(msg);
                        }

                    } else if (what == what_checkCode) {
                        llStep1.setVisibility(View.GONE);
                        llStep2.setVisibility(View.VISIBLE);
                    }else if(what == what_submit){
                        // Only the first parsed entry is read; an empty list is reported as a
                        // network error and the screen stays open.
                        List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper.getList_JsonMap(singletEntity.getInfo());
                        if(list_jsonMap.size()==0){
                            toast.showToast(getString(R.string.neterror));
                        }else {
                            JsonMap<String, Object> info = list_jsonMap.get(0);
                            LoginUtil.setUserId(RegisterActivity.this, info.getStringNoNull("userId"));
                            LoginUtil.setLoginPhone(RegisterActivity.this, info.getStringNoNull("Phone"));
                            // The returned Phone value is saved both as the login phone and as the
                            // user phone.
                            LoginUtil.setUserPhone(RegisterActivity.this, info.getStringNoNull("Phone"));
                            LoginUtil.setUserName(RegisterActivity.this, info.getStringNoNull("UserName"));
                            LoginUtil.setRealName(RegisterActivity.this, info.getStringNoNull("realName"));
                            LoginUtil.setUserPhoto(RegisterActivity.this, info.getStringNoNull("Photo"));
                            LoginUtil.setUserBirthday(RegisterActivity.this, info.getStringNoNull("StrBirthday"));
                            LoginUtil.setUserCode(RegisterActivity.this, info.getStringNoNull("InviteCode"));
                        toast.showToast(msg);
                        // Tells the activity that started this screen that registration succeeded.
                        setResult(RESULT_OK);
                        finish();
                        }
                    }
                }
            } else if (flag == -1) {
                toast.showToast(getString(R.string.neterror));
            }
        }

    };

    private final int what_flushTime = 1;
    private final int what_sendMsg = 2;
    private final int what_checkCode = 3;
    private final int what_submit = 4;

    /**
     * Built on the thread that constructs the activity, so its messages run there and may touch
     * views, which the TimerTask thread must not; FulshTime therefore only posts a message.
     * msg.what is not checked: every message counts one second.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // From 60, the first tick shows (59s); the 60th reaches 0, restores the button text,
            // enables it and drops the timer.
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

    private class FulshTime extends TimerTask {

        @Override
        public void run() {
            handler.sendEmptyMessage(what_flushTime);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Runs for an edit in any of the four watched fields, so all four icons are recomputed each
     * time. An icon shows only when its field's trimmed text is non-empty, so a field of spaces
     * keeps it hidden; INVISIBLE keeps the icon's layout space.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!TextUtils.isEmpty(etPhone.getText().toString().trim())) {
            ivCleartextPhone.setVisibility(View.VISIBLE);
        } else {
            ivCleartextPhone.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(etName.getText().toString().trim())) {
            ivClearUname.setVisibility(View.VISIBLE);
        } else {
            ivClearUname.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(etPwd.getText().toString().trim())) {
            ivClearPwd.setVisibility(View.VISIBLE);
        } else {
            ivClearPwd.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(etRepwd.getText().toString().trim())) {
            ivClearRePwd.setVisibility(View.VISIBLE);
        } else {
            ivClearRePwd.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Tells the four clear icons apart by the view passed in; clearing a field fires
     * onTextChanged, which then hides that icon.
     */
    public void clearText(View v) {
        if (v.equals(ivCleartextPhone)) {
            etPhone.setText("");
        } else if (v.equals(ivClearUname)) {
            etName.setText("");
        } else if (v.equals(ivClearPwd)) {
            etPwd.setText("");
        } else if (v.equals(ivClearRePwd)) {
            etRepwd.setText("");
        }
    }
    /**
     * The first tap on each eye switches its field to the visible-password type and sets the flag
     * to false; the next tap restores the masked text-password type.
     */
    private boolean pwdVisible = true;
    private boolean rePwdVisible = true;
    public void setPwdVisible(View view) {
        // iv_pwd_eye controls etPwd and iv_eye controls etRepwd.
        if (view.equals(iv_pwd_eye)) {
            if (pwdVisible) {
                pwdVisible = false;
                etPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                pwdVisible = true;
                etPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            }
        } else if (view.equals(iv_eye)) {
            if (rePwdVisible) {
                rePwdVisible = false;
                etRepwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                rePwdVisible = true;
                etRepwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            }
        }
    }
    private View.OnClickListener loginClick = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent(RegisterActivity.this, UserLoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

    };
}
