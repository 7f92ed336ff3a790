/*
 * Signs a user in, either with an account and password posted to a CheckLogin web service, or
 * through QQ or WeChat authorization with UMShareAPI, followed by a profile fetch and a post to a
 * WeiXinLogin service. A text watcher on both fields keeps the clear icons and the login button in
 * step with what is typed. Both request paths report to the shared callBackResult. On success it
 * hands the first returned record to LoginAfter, which stores it through LoginUtil and closes with
 * RESULT_OK; a social reply saying the phone is missing opens BindPhoneActivity instead.
 * onActivityResult passes results on to mShareAPI so the social SDK can finish authorization.
 */
package com.software.taobei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.software.taobei.AymActivity;
import com.software.taobei.R;
import com.software.taobei.util.getdata.LoginUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.JsonMap;
import so.shanku.utilslibrary.httputils.JsonParseHelper;
import so.shanku.utilslibrary.httputils.SingletEntity;

public class UserLoginActivity extends AymActivity implements TextWatcher  {

    /**
     * Request tag for the password login; callBackResult compares the returned tag against it to
     * choose the branch.
     */
    public static final int TAG_LOGIN = 1;
    @ViewInject(id = R.id.u_l_et_uname)
    private EditText et_uname;
    @ViewInject(id = R.id.u_l_et_upwd)
    private EditText et_upwd;
    @ViewInject(click = "login", id = R.id.u_l_ib_login)
    private Button bt_login;
    @ViewInject(click = "reg", id = R.id.u_l_ib_reg)
    private TextView bt_reg;
    @ViewInject(click = "forgetpwd", id = R.id.u_l_tv_login_forgetpwd)
    private TextView tv_login_forgetpwd;

    @ViewInject(id = R.id.iv_eye, click = "setPwdVisible")
    private ImageView iv_eye;
    /**
     * Tracks whether the password is masked; setPwdVisible flips it together with the input type,
     * and because it starts true the first tap reveals the text.
     */
    private boolean pwdVisible = true;
    @ViewInject(id = R.id.iv_cleartext_uname, click = "clearText")
    private ImageView ivClearUname;
    @ViewInject(id = R.id.iv_cleartext_pwd, click = "clearText")
    private ImageView ivClearPwd;
    @ViewInject(id = R.id.iv_wechat_login, click = "wechatLogin")
    private ImageView iv_wechat_login;
    @ViewInject(id = R.id.iv_qq_login, click = "qqLogin")
    private ImageView iv_qq_login;
    private UMShareAPI mShareAPI;
    /**
     * Same object as this, kept so the anonymous WeChat listener can pass the activity as context,
     * because inside that class `this` is the listener.
     */
    private UserLoginActivity mContext;
    /**
     * Open id of the last fetched social profile; both profile listeners write it before calling
     * otherLogin.
     */
    private String openId="";
    /**
     * Request tag for the social login reply, and the value callBackResult uses to allow the
     * missing-phone case through.
     */
    public static final int what_getOtherLoginInfo = 2;
    /**
     * QQ authorization stage: success goes on to fetch the QQ profile through getqqInfoListener,
     * and every outcome dismisses the loading toast shown in qqLogin.
     */
    private UMAuthListener qqumAuthListener = new UMAuthListener() {
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            loadingToast.dismiss();
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            loadingToast.dismiss();
            mShareAPI.getPlatformInfo(UserLoginActivity.this,platform,getqqInfoListener);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            loadingToast.dismiss();
        }
    };

    /**
     * Receives the QQ profile and logs in with type "1"; gender "男" is sent as "1" and any other
     * value as "0". An empty openid shows a failure toast and finishes the activity.
     */
    private UMAuthListener getqqInfoListener=new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            loadingToast.dismiss();

            if(map!=null){
                openId=map.get("openid").toString();
                //头像
                String profile_image_url = map.get("profile_image_url").toString();
                String sex = map.get("gender").toString();
                //昵称
                String nickName = map.get("screen_name").toString();
                if(!TextUtils.isEmpty(openId)){
                    if("男".equals(sex)){
                        otherLogin("1",nickName,profile_image_url,"1",openId);
                    }else{
                        otherLogin("1",nickName,profile_image_url,"0",openId);
                    }

                }else{
                    toast.showToast(getResources().getString(R.string.qq_login_failure));
                    UserLoginActivity.super.finish();
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            loadingToast.dismiss();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            loadingToast.dismiss();
        }
    };

    /**
     * WeChat authorization stage: every outcome re-enables the WeChat icon that wechatLogin
     * disabled, and success fetches the profile through getInfoListener.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        //微信授权回调接口
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> userData) {
            iv_wechat_login.setEnabled(true);
            iv_wechat_login.setClickable(true);
            mShareAPI.getPlatformInfo(mContext,platform,getInfoListener);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            iv_wechat_login.setEnabled(true);
            iv_wechat_login.setClickable(true);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            iv_wechat_login.setEnabled(true);
            iv_wechat_login.setClickable(true);
        }


    };

    /**
     * Receives the WeChat profile and logs in with type "3", passing gender exactly as the SDK
     * gave it rather than mapping it to 1/0 as the QQ path does.
     */
    private UMAuthListener getInfoListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            loadingToast.dismiss();
            if(map!=null){
                openId=map.get("openid").toString();
                //头像
                String profile_image_url = map.get("profile_image_url").toString();
                String sex = map.get("gender").toString();
                //昵称
                String nickName = map.get("screen_name").toString();
                if(!TextUtils.isEmpty(openId)){
                    otherLogin("3",nickName,profile_image_url,sex,openId);
                }else{
                    toast.showToast(getResources().getString(R.string.qq_wechat_failure));
                    UserLoginActivity.super.finish();
                }

            }

        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            loadingToast.dismiss();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            loadingToast.dismiss();
        }
    };

    /**
     * 创建
     *
     * @see com.software.taobei.AymActivity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login2);

        // 初始化导航 标题
        initActivityTitle(R.string.user_login_title, true);

        mContext=this;
        // Both fields share this watcher, so onTextChanged re-checks both fields whichever one
        // changed.
        et_uname.addTextChangedListener(this);
        et_upwd.addTextChangedListener(this);
        // Obtained once here so qqLogin and onActivityResult have an instance; wechatLogin fetches
        // it again before use.
        mShareAPI =UMShareAPI.get(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!TextUtils.isEmpty(et_uname.getText().toString().trim())) {
            ivClearUname.setVisibility(View.VISIBLE);
        } else {
            ivClearUname.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(et_upwd.getText().toString().trim())) {
            ivClearPwd.setVisibility(View.VISIBLE);
        } else {
            ivClearPwd.setVisibility(View.INVISIBLE);
        }
        // Login is enabled only when the trimmed username is non-empty and the trimmed password
        // has at least 6 characters, e.g. "abc12" (5) keeps the button gray and disabled, while
        // "abc123" turns it red and enables it.
        if (TextUtils.isEmpty(et_uname.getText().toString().trim()) || TextUtils.isEmpty(et_upwd.getText().toString().trim())
                || et_upwd.getText().toString().trim().length() < 6) {
            bt_login.setBackgroundResource(R.drawable.round_corner_bg_gray);
            bt_login.setEnabled(false);
        } else {
            bt_login.setBackgroundResource(R.drawable.red_round_corner_bg);
            bt_login.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void clearText(View v) {
        // Both clear icons route here and the clicked view picks the field; setText("") fires
        // onTextChanged, so the icon hides and the button disables.
        if (v.equals(ivClearUname)) {
            et_uname.setText("");
        } else if (v.equals(ivClearPwd)) {
            et_upwd.setText("");
        }
    }
    
    public void reg(View v){
        Intent intent=new Intent(this, RegisterActivity.class);
        startActivity(intent);
        // Closing this screen means going back from registration does not return to login.
        finish();
    }

    /**
     * 切换密码显示/隐藏
     * @param view
     */
    public void setPwdVisible(View view) {
        if (pwdVisible) {
            pwdVisible = false;
            // The visible-password variation shows plain text, and the eye icon switches to match.
            et_upwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            iv_eye.setImageResource(R.drawable.password_yes);
        } else {
            pwdVisible = true;
            et_upwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            iv_eye.setImageResource(R.drawable.password_visible);
        }
    }

    public void login(View v) {
        // The text is sent untrimmed, exactly as typed.
        if (!TextUtils.isEmpty(et_uname.getText().toString()) && !TextUtils.isEmpty(et_upwd.getText().toString())) {
            getData_userLogin(et_uname.getText().toString(),et_upwd.getText().toString());
        } else {
            toast.showToast(R.string.user_login_infoisnull);
        }
    }

    /**
     * 忘记密码
     * @param v
     */
    public void forgetpwd(View v){
        Intent intent = new Intent(this, ForgetPwdActivity.class);
        // Unlike reg, this screen stays open, so going back from the reset screen returns here.
        startActivity(intent);
    }

    //QQ登陆
    public void qqLogin(View view){
        loadingToast.show();
        SHARE_MEDIA platform=SHARE_MEDIA.QQ;
        // The result arrives in qqumAuthListener, which leads on to the profile fetch.
        mShareAPI.doOauthVerify(UserLoginActivity.this,platform, qqumAuthListener);
    }


    /**
     * 微信登录按钮
     */
    public void wechatLogin(View v) {
        // Stays disabled until umAuthListener reports an outcome, which blocks repeated taps from
        // starting a second authorization.
        iv_wechat_login.setEnabled(false);
        iv_wechat_login.setClickable(false);
        mShareAPI =UMShareAPI.get(this);
        SHARE_MEDIA platform=SHARE_MEDIA.WEIXIN;
        mShareAPI.doOauthVerify(UserLoginActivity.this,platform, umAuthListener);
    }

    /**
     * Shared reply handler for both requests: flag 1 is a server reply, flag -1 a network failure,
     * and the Integer tag tells which request answered. It dismisses the loading toast first on
     * every call.
     */
    public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {

        @Override
        public void resultReturn(int flag, Object tag, SingletEntity entity) {
            loadingToast.dismiss();
            if (flag == 1) {
                Integer what = (Integer) tag;
                String code = entity.getCode();
                String msg = entity.getMsg();// 非0为失败 tishi
                // Any code other than "0" shows the server message and stops here, except a
                // social login reply saying the phone is missing, which opens the bind screen below.
                if (!"0".equals(code) && !(what == what_getOtherLoginInfo && msg.contains("电话号码不存在"))) {
                    toast.showToast(msg);
                    return;
                }
                // 账号密码登录
                if (what == TAG_LOGIN) {
                    if (code.equals("0")) {
                        List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper.getList_JsonMap(entity.getInfo());
                        LoginAfter(list_jsonMap);
                    }
                }else if(what==what_getOtherLoginInfo){
                    //判断是否需要填写手机号码
                    if(msg.contains("电话号码不存在")){
                        // A social login for an account with no phone number goes to the bind
                        // screen, and this screen is finished.
                        Intent intent=new Intent(UserLoginActivity.this,BindPhoneActivity.class);
                        startActivity(intent);
                        UserLoginActivity.this.finish();
                    }else{
                        List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper.getList_JsonMap(entity.getInfo());
                        LoginAfter(list_jsonMap);
                    }

                }
            } else if (flag == -1) {
                toast.showToast(getString(R.string.neterror));
            }
        }


    };


    /**
     * 登录请求（POST 方式，TAG_LOGIN 用于标识请求）
     */
    private void getData_userLogin(String uname, String upwd) {
        // Posts UserAccount and Password to CheckLogin under the "userInfo" key; the reply returns
        // to callBackResult tagged TAG_LOGIN.
        loadingToast.show();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("UserAccount", uname);
        map.put("Password", upwd);
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        getDataUtil.doPostMap("/UserWebService.asmx/CheckLogin", "userInfo", map, TAG_LOGIN);
    }

    /**
     * Posts a social profile for both QQ (type "1", id sent as QQOpenId) and WeChat (type "3", id
     * sent as WeiXinOpenId) to the same WeiXinLogin service, tagged what_getOtherLoginInfo.
     */
    private void otherLogin(String loginType, String userName, String userPhoto,String sex,String openId) {
        //微信登录时不显示加载提示
        if(!"3".equals(loginType)){
            loadingToast.show();
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", loginType);
        params.put("userName", userName);
        params.put("userPhoto", userPhoto);
        params.put("sex", sex);
        if("1".equals(loginType)){
            params.put("QQOpenId",openId);
        }else if("3".equals(loginType)){
            params.put("WeiXinOpenId",openId);
        }
        // The same map object is stored on the application, so the phone, code, password and
        // InviteCode entries added below also appear there.
        getMyApplication().threadParams = params;
        // A social login sends an empty phone, code, password and invite code.
        params.put("phone", "");
        params.put("code", "");
        params.put("password", "");
        params.put("InviteCode", "");
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        getDataUtil.doPostMap("/UserWebService.asmx/WeiXinLogin", "data", params, what_getOtherLoginInfo);
    }

    public void LoginAfter(List<JsonMap<String, Object>> list_jsonMap) {

        // Only the first record is used; an empty list does nothing, leaving the screen open with
        // no toast.
        if (list_jsonMap.size() > 0) {
            JsonMap<String, Object> info = list_jsonMap.get(0);
            // 把取到的参数放到工具类中记录
            LoginUtil.setUserId(UserLoginActivity.this,
                    info.getStringNoNull("userId"));
            // The Phone field is stored twice, as both the login phone and the user phone.
            LoginUtil.setLoginPhone(UserLoginActivity.this,
                    info.getStringNoNull("Phone"));
            LoginUtil.setUserName(UserLoginActivity.this,
                    info.getStringNoNull("UserName"));
            LoginUtil.setNickName(UserLoginActivity.this,
                    info.getStringNoNull("realName"));
            LoginUtil.setUserPhoto(UserLoginActivity.this,
                    info.getStringNoNull("Photo"));
            LoginUtil.setUserBirthday(UserLoginActivity.this,
                    info.getStringNoNull("StrBirthday"));
            LoginUtil.setUserPhone(UserLoginActivity.this,
                    info.getStringNoNull("Phone"));
            LoginUtil.setLevelId(UserLoginActivity.this,
                    info.getStringNoNull("LevelId"));
            LoginUtil.setLevelName(UserLoginActivity.this,
                    info.getStringNoNull("LevelName"));
            LoginUtil.setUserCode(UserLoginActivity.this, info.getStringNoNull("InviteCode"));

            toast.showToast(R.string.user_login_tv_loginok);
            // RESULT_OK tells a caller that started this screen for a result that login succeeded.
            setResult(RESULT_OK);
            finish();
            if (!LoginUtil.isLogin(UserLoginActivity.this)) {
                getMyApplication().setShoppingCarNumunlogin(getMyApplication().getShoppingCatrProCount());
                getMyApplication().getMain().flushShoppingCatrProCountUnLogin("yes");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to the social SDK, which delivers it to the authorization listeners
        // above.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }
}
