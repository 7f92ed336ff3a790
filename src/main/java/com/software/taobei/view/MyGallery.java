/*
 * Turns each fling on an ad carousel into one arrow-key step, so a swipe moves exactly one
 * picture.
 */
package com.software.taobei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 广告轮播用的Gallery：一次滑动只翻一张
 */
@SuppressWarnings("deprecation")
public class MyGallery extends Gallery {

	public MyGallery(Context context) {
		super(context);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Without a down event the swipe direction cannot be worked out, so the gallery's normal
		// fling is used.
		if (e1 == null) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}
		// 向右滑看上一张，向左滑看下一张
		int keyCode = e2.getX() > e1.getX() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		// The key step goes through Gallery's own key handling, and returning true stops the
		// default multi-item fling.
		onKeyDown(keyCode, null);
		return true;
	}
}
