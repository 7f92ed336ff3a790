package com.software.taobei.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aym.util.json.JsonMap;

import com.software.taobei.R;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 首页下的listview适配器
 */
public class IndexListViewAdapter extends HasClickAdapter {
	private List<JsonMap<String, Object>> data;

	public IndexListViewAdapter(Context context, List<JsonMap<String, Object>> data, int resource, String[] from,
			int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		/*
		 * 销售价格，两位小数
		 */
		TextView tv_price = (TextView) v.findViewById(R.id.item_index_tv_price);
		String price = data.get(position).getStringNoNull("ShowPrice");
		if (!TextUtils.isEmpty(price)) {
			tv_price.setText("￥" + new DecimalFormat("0.00").format(Double.parseDouble(price)));
		}
		return v;
	}
}
