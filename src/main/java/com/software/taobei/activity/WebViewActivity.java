package com.software.taobei.activity;

import com.software.taobei.AymActivity;

public class WebViewActivity extends AymActivity {
}
