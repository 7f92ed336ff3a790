package com.software.taobei.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.software.taobei.AymActivity;
import com.software.taobei.R;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 店中店的说明网页（产品介绍、资费、流程、资料审核）：msg1 网址，msg2 标题
 */
public class ShopInShopWebViewActivity extends AymActivity {
	@ViewInject(id = R.id.webview_wv_content)
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		initActivityTitle(getIntent().getStringExtra("msg2"), true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(getIntent().getStringExtra("msg1"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
