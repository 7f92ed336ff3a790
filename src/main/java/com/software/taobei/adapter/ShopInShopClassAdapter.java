package com.software.taobei.adapter;

import android.content.Context;

/**
 * 店中店一组商铺（shopSeachLst）的gridview适配器：商铺logo + 商铺名
 */
public class ShopInShopClassAdapter extends IndexClassAdapter {

	public ShopInShopClassAdapter(Context context) {
		super(context, "Logo", "ShopName");
	}
}
