/*
 * Receives the WeChat SDK's payment result: handleIntent parses the intent that started this
 * screen and calls onResp. onResp passes the result code on as a broadcast and then closes the
 * screen.
 */
package com.software.taobei.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.software.taobei.util.StringUtil;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付的回调入口：微信支付完成后启动它，把结果码（0 为支付成功）以 "payresult" 广播的 result 交给发起支付的界面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, StringUtil.WECHAT_APP_ID).handleIntent(getIntent(), this);
	}

	@Override
	public void onResp(BaseResp resp) {
		// Receivers must register for this exact action string and read the "result" extra as an
		// int.
		Intent intent = new Intent("payresult");
		intent.putExtra("result", resp.errCode);
		sendBroadcast(intent);
		finish();
	}
}
