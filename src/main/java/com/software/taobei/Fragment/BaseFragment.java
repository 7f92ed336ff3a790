/*
 * Gives every fragment subclass a toast helper and a loading indicator, built from the host
 * activity on attach and dismissed when the fragment is destroyed.
 */
package com.software.taobei.Fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.software.taobei.util.LoadingToast;
import com.software.taobei.util.ToastUtil;

/**
 * 碎片的基类：提示框和加载框（与 MyActivity 相同）
 */
public class BaseFragment extends Fragment {
	protected ToastUtil toast;
	protected LoadingToast loadingToast;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both fields stay null until onAttach runs, so subclasses must not use them before that.
		toast = new ToastUtil(activity);
		loadingToast = new LoadingToast(activity);
	}

	@Override
	public void onDestroy() {
		loadingToast.dismiss();
		super.onDestroy();
	}
}
