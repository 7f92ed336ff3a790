package com.software.taobei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * 商品详情页的图文详情：内嵌WebView显示详情网页
 */
public class LayoutProductInfoInfoShowView extends FrameLayout {

	private WebView webView;

	public LayoutProductInfoInfoShowView(Context context) {
		super(context);
		init(context);
	}

	public LayoutProductInfoInfoShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		webView = new WebView(context);
		addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}
}
