/*
 * Lists a product's spec groups: each row shows the group's Name and hosts a non-scrolling grid of
 * that group's svLst values, bound through ProductInfoGridViewSpecAdapter. The callback given here
 * is handed to every inner grid along with the row position, so a single listener learns both the
 * group and the value that was tapped.
 */
package com.software.taobei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import aym.util.json.JsonMap;

import com.software.taobei.R;
import com.software.taobei.view.GridViewNoScroll;

import java.util.List;
import java.util.Map;

public class ProductInfoListViewSpecAdapter extends HasClickAdapter {
	private List<JsonMap<String, Object>> data;
	private Context context;
	private int resId = 0;
	/**
	 * Holds only the grid adapter built by the latest bind; each bind replaces it.
	 */
	private BaseAdapter adapter;
	private ProductInfoGridViewSpecAdapter.ItemClickListenerCallBack itemClickListenerCallBack;

	public ProductInfoListViewSpecAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int defaultImgResource, 
			ProductInfoGridViewSpecAdapter.ItemClickListenerCallBack itemClickListenerCallBack) {
		super(context, data, resource, from, to, defaultImgResource);
		this.data = (List<JsonMap<String, Object>>) data;
		this.context = context;
		this.itemClickListenerCallBack = itemClickListenerCallBack;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		TextView tvSpecParent = (TextView) v.findViewById(R.id.item_tv_spec_name);
		tvSpecParent.setText(data.get(position).getStringNoNull("Name"));
		
		// Each row carries its own option list under svLst, read anew on every bind.
		List<JsonMap<String, Object>> dataSpecs = data.get(position).getList_JsonMap("svLst");
		GridViewNoScroll tvnsSpecs = (GridViewNoScroll) v.findViewById(R.id.item_gvns_spec);

		// A group with an empty svLst gets no grid adapter here, and a recycled row drops the one
		// it had.
		if (dataSpecs.size() > 0) {
			// A fresh grid adapter is built on each bind, so redrawing the outer list also redraws
			// every grid from the current IsChecked values.
			adapter = new ProductInfoGridViewSpecAdapter(context, dataSpecs, R.layout.item_productinfo_select_spec_gridview, new String[]{"Name"}, new int[] {R.id.item_tv_spec_son_specname}, 0, position, itemClickListenerCallBack);
			tvnsSpecs.setAdapter(adapter);
		} else {
			tvnsSpecs.setAdapter(null);
		}
		return v;
	}
}
