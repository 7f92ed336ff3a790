package com.software.taobei.util;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.software.taobei.MyApplication;

/**
 * 图片加载完成后放进 MyApplication 的图片缓存（setImgUrl 先查这个缓存）
 */
public class ImageLoaderBitmapCallBack extends SimpleImageLoadingListener {
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (imageUri != null && loadedImage != null) {
			MyApplication.getInstance().addBitmapHashMap(imageUri, loadedImage);
		}
	}
}
