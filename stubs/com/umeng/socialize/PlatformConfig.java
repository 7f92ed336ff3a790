// Stand-in for Umeng social (com.umeng.socialize.PlatformConfig): keeps the platforms' app keys.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {

	/**
	 * Nothing in this stub reads these keys back, whereas Umeng uses them to reach each platform.
	 */
	private static final Map<SHARE_MEDIA, String[]> configs = new HashMap<SHARE_MEDIA, String[]>();

	public static void setWeixin(String appId, String appSecret) {
		configs.put(SHARE_MEDIA.WEIXIN, new String[] { appId, appSecret });
	}

	public static void setSinaWeibo(String appKey, String appSecret) {
		configs.put(SHARE_MEDIA.SINA, new String[] { appKey, appSecret });
	}

	public static void setQQZone(String appId, String appKey) {
		configs.put(SHARE_MEDIA.QZONE, new String[] { appId, appKey });
	}
}
