package com.software.taobei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import aym.util.json.JsonMap;

import com.software.taobei.R;

import java.util.List;

/**
 * 店中店底部功能入口的gridview适配器：每项的图标取"ResId"（图片资源），文字取"FunctionName"
 */
public class ShopInShopFunctionGVAdapter extends HasClickAdapter {
	private List<JsonMap<String, Object>> data;

	public ShopInShopFunctionGVAdapter(Context context, List<JsonMap<String, Object>> data, int resource,
			String[] from, int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		ImageView iv_icon = (ImageView) v.findViewById(R.id.item_shopinshop_index_class_iv);
		TextView tv_name = (TextView) v.findViewById(R.id.item_shopinshop_index_class_tv);
		iv_icon.setImageResource((Integer) data.get(position).get("ResId"));
		tv_name.setText(data.get(position).getStringNoNull("FunctionName"));
		return v;
	}
}
