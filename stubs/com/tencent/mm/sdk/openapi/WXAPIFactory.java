// Stand-in for WeChat (com.tencent.mm.sdk.openapi.WXAPIFactory): there is no WeChat app here. registerApp
// accepts; sendReq answers every request unpaid the way WeChat answers an app: it starts the app's entry
// <package>.wxapi.WXPayEntryActivity with a cancelled answer (errCode -2), which handleIntent hands to the entry.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
	private static final String ERR_CODE = "_wxapi_baseresp_errcode";
	private static final int ERR_USER_CANCEL = -2;

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Intent entry = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
				entry.putExtra(ERR_CODE, ERR_USER_CANCEL).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(entry);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(ERR_CODE, ERR_USER_CANCEL);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
