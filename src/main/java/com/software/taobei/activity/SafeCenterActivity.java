/*
 * Shows the security centre menu: three rows, each bound through its click attribute to a method
 * that starts another screen with no extras and no result request, for changing the password,
 * changing the phone, and listing bank cards.
 */
package com.software.taobei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.software.taobei.AymActivity;
import com.software.taobei.R;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 安全中心
 */
public class SafeCenterActivity extends AymActivity {

    /**
     * Each click name must match a public method below that takes a View; the rows are not
     * otherwise touched in code.
     */
    @ViewInject(click = "uppwd", id = R.id.safecenter_ll_updatepwd)
    private RelativeLayout llUpdatePwd;

    @ViewInject(click = "phone", id = R.id.safecenter_ll_changephone)
    private RelativeLayout llChangePhone;

    @ViewInject(click = "bindingbank", id = R.id.safecenter_ll_bandingbank)
    private RelativeLayout llBandingBank;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safecenter);
        initActivityTitle(R.string.safecenter_title, true);

    }

    /**
     * 修改密码
     */
    public void uppwd(View v){
        Intent intent=new Intent(this, UpdatePwdActivity.class);
        startActivity(intent);
    }

    /**
     * 修改手机
     */
    public void phone(View v){
        Intent intent=new Intent(this, ChangePhoneActivity.class);
        startActivity(intent);
    }

    /**
     * 绑定银行卡
     */
    public void bindingbank(View v){
        Intent intent=new Intent(this, UserBankCardListActivity.class);
        startActivity(intent);
    }
}
