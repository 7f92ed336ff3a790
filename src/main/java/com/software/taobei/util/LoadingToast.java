package com.software.taobei.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.software.taobei.R;

/**
 * 请求数据时显示的"加载中"对话框（MyActivity、BaseFragment 的 loadingToast 字段）。
 * 回调里常在未显示时或页面关闭后调用 dismiss()，所以 show()/dismiss() 在这些情况下什么也不做。
 */
public class LoadingToast extends Dialog {
	private Context context;

	public LoadingToast(Context context) {
		super(context, R.style.MyDialogStyle);
		this.context = context;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		int padding = UnitTransformUtil.dip2px(context, 16);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		TextView tv = new TextView(context);
		tv.setText("加载中…");
		layout.addView(tv);
		setContentView(layout);
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void show() {
		// 页面已关闭时不再显示
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		try {
			super.show();
		} catch (Exception e) {
		}
	}

	@Override
	public void dismiss() {
		if (!isShowing()) {
			return;
		}
		try {
			super.dismiss();
		} catch (Exception e) {
			// 页面已销毁，窗口已不在
		}
	}
}
