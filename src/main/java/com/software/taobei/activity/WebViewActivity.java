/*
 * Builds an address from the extras and loads it in a WebView that keeps followed links inside
 * itself. The Back key steps through the page history before leaving the screen.
 */
package com.software.taobei.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.software.taobei.AymActivity;
import com.software.taobei.R;
import com.software.taobei.util.getdata.GetDataConfing;
import com.software.taobei.util.getdata.LoginUtil;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 网页：msg1 标题，msg2 网址，msg3 接在网址后面的参数（如订单号）；抽奖页的网址后面接上用户id
 */
public class WebViewActivity extends AymActivity {
	@ViewInject(id = R.id.webview_wv_content)
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		initActivityTitle(getIntent().getStringExtra("msg1"), true);
		String url = getIntent().getStringExtra("msg2");
		// msg3 is appended only when present, since appending a null extra would add the text
		// "null".
		if (getIntent().getStringExtra("msg3") != null) {
			url += getIntent().getStringExtra("msg3");
		}
		// 抽奖
		if (url.endsWith(GetDataConfing.WebView_Luck)) {
			url += LoginUtil.getUserId(this);
		}
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each link loads in this same WebView, and returning true tells the WebView that
				// the app has handled it.
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the previous page while one exists; only on the first page does it fall
		// through to the default handling and close the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
