/*
 * Displays the registration agreement screen: onCreate only inflates the agreement layout and sets
 * the title from a string resource, with no data requests.
 */
package com.software.taobei.activity;

import android.os.Bundle;

import com.software.taobei.AymActivity;
import com.software.taobei.R;

/**
 * 用户注册协议（注册页面的协议链接进入，协议正文取自字符串资源）
 */
public class RegisterProtocolActivity extends AymActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_protocol);
		initActivityTitle(R.string.register_protocol_title, true);
	}
}
