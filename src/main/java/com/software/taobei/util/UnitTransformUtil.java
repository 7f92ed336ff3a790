package com.software.taobei.util;

import android.content.Context;

/**
 * 尺寸换算：dp 与 px，按宽度算图片高度
 */
public class UnitTransformUtil {

	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/** 屏幕宽度（px） */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 商品图（正方形）的高度
	 */
	public int getHeight(int width) {
		return width;
	}

	/**
	 * 店铺广告图（宽高比 5:2）的高度
	 */
	public double getHeight1(int width) {
		return width * 2 / 5.0;
	}
}
