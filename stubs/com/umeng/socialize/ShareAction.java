// Stand-in for Umeng social (com.umeng.socialize.ShareAction): nothing leaves the device; share() reports
// success (onResult) to its listener on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

	private Activity activity;
	private SHARE_MEDIA platform;
	private UMShareListener listener;
	private String title;
	private String text;
	private String targetUrl;
	private UMImage media;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		this.listener = listener;
		return this;
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
		return this;
	}

	public ShareAction withMedia(UMImage media) {
		this.media = media;
		return this;
	}

	/**
	 * With no listener set, share() does nothing at all, whereas Umeng would still open the
	 * platform's share.
	 */
	public void share() {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(() -> listener.onResult(platform));
		}
	}
}
