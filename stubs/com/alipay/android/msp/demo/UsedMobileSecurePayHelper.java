// Stand-in for Alipay (com.alipay.android.msp.demo.UsedMobileSecurePayHelper): no Alipay here, so every
// payment answers unpaid: payed(false, …) on the main thread.
package com.alipay.android.msp.demo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UsedMobileSecurePayHelper {

	public interface IPayCallBack {
		void payed(boolean isOK, String result);
	}

	private Activity activity;

	public UsedMobileSecurePayHelper(Activity activity) {
		this.activity = activity;
	}

	public void play(String orderNum, String subject, double money, final IPayCallBack callBack) {
		new Handler(Looper.getMainLooper()).post(() -> callBack.payed(false, "resultStatus={6001};memo={支付宝不可用, 未支付};result={}"));
	}
}
