/*
 * Reuses WebViewActivity with msg1 and msg2 exchanged: before super.onCreate reads the extras, it
 * replaces the intent with a swapped copy.
 */
package com.software.taobei.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * 店中店的说明网页（产品介绍、资费、流程、资料审核）：msg1 网址，msg2 标题，与 WebViewActivity 的顺序相反
 */
public class ShopInShopWebViewActivity extends WebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		setIntent(new Intent(intent).putExtra("msg1", intent.getStringExtra("msg2")).putExtra("msg2", intent.getStringExtra("msg1")));
		super.onCreate(savedInstanceState);
	}
}
