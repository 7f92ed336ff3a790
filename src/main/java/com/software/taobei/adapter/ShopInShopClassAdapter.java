package com.software.taobei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.view.asyimgview.AsyImgView;

import com.software.taobei.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 店中店一组商铺（shopSeachLst）的gridview适配器：商铺logo + 商铺名
 */
public class ShopInShopClassAdapter extends BaseAdapter {
	private Context mContext;
	private List<JsonMap<String, Object>> data = new ArrayList<JsonMap<String, Object>>();

	public ShopInShopClassAdapter(Context context) {
		mContext = context;
	}

	public void setdata(List<JsonMap<String, Object>> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public JsonMap<String, Object> getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.shopinshopclassadapter_item, parent, false);
		}
		AsyImgView aiv_logo = (AsyImgView) convertView.findViewById(R.id.shopinshopclass_aiv_logo);
		TextView tv_name = (TextView) convertView.findViewById(R.id.shopinshopclass_tv_name);
		aiv_logo.setImageResource(R.drawable.default__product_zheng);
		aiv_logo.setImgUrl(data.get(position).getStringNoNull("Logo"));
		tv_name.setText(data.get(position).getStringNoNull("ShopName"));
		return convertView;
	}
}
