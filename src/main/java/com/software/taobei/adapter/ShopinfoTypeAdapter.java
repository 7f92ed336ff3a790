package com.software.taobei.adapter;

import android.content.Context;

import aym.util.json.JsonMap;

import java.util.List;

/**
 * 店铺商品分类列表适配器
 */
public class ShopinfoTypeAdapter extends HasClickAdapter {

	public ShopinfoTypeAdapter(Context context, List<JsonMap<String, Object>> data, int resource, String[] from,
			int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
	}
}
