/*
 * Binds rows that each carry a nested, non-scrolling grid of shops taken from the item's
 * "shopSeachLst" list. Every bind builds a new ShopInShopClassAdapter for that list, and tapping a
 * grid cell opens ProductInfoShopInfoActivity for the tapped shop.
 */
package com.software.taobei.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import aym.util.json.JsonMap;

import com.software.taobei.R;
import com.software.taobei.activity.ProductInfoShopInfoActivity;
import com.software.taobei.view.GridViewNoScroll;

import java.util.List;
import java.util.Map;

public class ShopInShopDataAdapter extends HasClickAdapter
{
	private Context mContext;
	/**
	 * The list given to the base adapter, cast so rows can be read with the JsonMap getters.
	 */
	private List<JsonMap<String, Object>> data;
	public ShopInShopDataAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource,String[] from, int[] to,int defaultImgResource)
	{
		super(context, data, resource, from, to,defaultImgResource);
		mContext=context;
		this.data=(List<JsonMap<String, Object>>)data;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View v=super.getView(position, convertView, parent);
		GridViewNoScroll item_shopinshop_gv_index_class=(GridViewNoScroll)v.findViewById(R.id.item_shopinshop_gv_index_class);
		// A fresh adapter on each bind means a recycled grid is always fed the current row's list.
		ShopInShopClassAdapter shopInShopClassAdapter=new ShopInShopClassAdapter(mContext);
		shopInShopClassAdapter.setdata(data.get(position).getList_JsonMap("shopSeachLst"));
		item_shopinshop_gv_index_class.setAdapter(shopInShopClassAdapter);
		item_shopinshop_gv_index_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					final int myposition, long l) 
			{
				Intent intent = new Intent(mContext, ProductInfoShopInfoActivity.class);
				// At click time the row's list is read again from data using the captured
				// position. The shop's ShopName goes as msg1 and its ShopId as msg2.
				intent.putExtra("msg1",data.get(position).getList_JsonMap("shopSeachLst").get(myposition).getStringNoNull("ShopName"));
				intent.putExtra("msg2",data.get(position).getList_JsonMap("shopSeachLst").get(myposition).getStringNoNull("ShopId"));
				mContext.startActivity(intent);
			}
		});
		return v;
	}
}
