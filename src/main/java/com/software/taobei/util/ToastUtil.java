package com.software.taobei.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 界面上的短提示（MyActivity、BaseFragment 的 toast 字段）
 */
public class ToastUtil {
	private Context context;

	public ToastUtil(Context context) {
		this.context = context;
	}

	public void showToast(int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
