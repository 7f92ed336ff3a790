package com.software.taobei.util;

/**
 * 首页图片按屏幕宽度计算高度
 */
public class IndexPictureLocationUtil {

	/**
	 * 首页轮播广告（宽高比 2:1）
	 */
	public int getHeight(int widthPixels) {
		return widthPixels / 2;
	}

	/**
	 * 首页大图商品（宽高比 15:8）
	 */
	public int getProductHeight(int widthPixels) {
		return widthPixels * 8 / 15;
	}
}
