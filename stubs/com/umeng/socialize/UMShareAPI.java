// Stand-in for Umeng social (com.umeng.socialize.UMShareAPI): third-party sign-in without the platforms.
// doOauthVerify and getPlatformInfo answer onComplete on the main thread with an identity made from the
// platform's name (openid "qq-openid" / "weixin-openid", …), so the app's own login code runs on.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

	private static final int ACTION_AUTHORIZE = 0;
	private static final int ACTION_GET_PROFILE = 2;

	private static UMShareAPI instance;

	public static UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		final Map<String, String> data = new HashMap<String, String>();
		data.put("openid", openId(platform));
		data.put("uid", openId(platform));
		data.put("access_token", platform.name().toLowerCase() + "-token");
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(platform, ACTION_AUTHORIZE, data));
	}

	public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		final Map<String, String> data = new HashMap<String, String>();
		data.put("openid", openId(platform));
		data.put("screen_name", platform.name().toLowerCase() + "用户");
		data.put("gender", "男");
		data.put("profile_image_url", "");
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(platform, ACTION_GET_PROFILE, data));
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private static String openId(SHARE_MEDIA platform) {
		return platform.name().toLowerCase() + "-openid";
	}
}
