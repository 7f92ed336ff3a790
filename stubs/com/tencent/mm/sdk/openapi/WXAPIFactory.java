// Stand-in for WeChat (com.tencent.mm.sdk.openapi.WXAPIFactory): there is no WeChat app here. registerApp
// accepts; sendReq sends nothing and returns false, so no "payresult" broadcast ever comes and nothing is paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}
		};
	}
}
