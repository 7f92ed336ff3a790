/*
 * Draws an image view, which loads its picture asynchronously, clipped to a circle centred in the
 * view.
 */
package com.software.taobei.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import aym.view.asyimgview.AsyImgView;

/**
 * 圆形头像：按地址异步加载图片（setImgUrl），显示时裁成圆形
 */
public class MyImageView extends AsyImgView {

	/**
	 * Reused by every draw so that onDraw does not allocate a new path each frame.
	 */
	private final Path clipPath = new Path();

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		clipPath.reset();
		// The radius is half the shorter side; a 100×80 view gets a circle centred at (50, 40)
		// with radius 40.
		clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		// Saving and restoring keeps the circular clip to this image alone, so drawing done after
		// it is not clipped.
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
