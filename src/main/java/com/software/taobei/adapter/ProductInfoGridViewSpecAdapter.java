/*
 * Builds the grid of option values inside one spec group: each cell shows its Name, styled as
 * chosen when IsChecked is true, and a tap reports the group's parentPos and the cell's position
 * to the callback. The adapter only reads IsChecked, so whoever handles the callback has to update
 * the rows and redraw for a tap to change the styling.
 */
package com.software.taobei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aym.util.json.JsonMap;

import com.software.taobei.R;

import java.util.List;
import java.util.Map;

public class ProductInfoGridViewSpecAdapter extends HasClickAdapter {
	private List<JsonMap<String, Object>> data;
	private Context context;
	private int resId = 0;
	private ItemClickListenerCallBack itemClickListenerCallBack;
	/**
	 * Position of the owning group row in the outer spec list, sent back unchanged with every tap.
	 */
	private int parentPos;

	public ProductInfoGridViewSpecAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int defaultImgResource, int parentPos, ItemClickListenerCallBack itemClickListenerCallBack) {
		super(context, data, resource, from, to, defaultImgResource);
		this.data = (List<JsonMap<String, Object>>) data;
		this.context = context;
		this.parentPos = parentPos;
		this.itemClickListenerCallBack = itemClickListenerCallBack;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		final boolean select = data.get(position).getBoolean("IsChecked");
		
		TextView tvSpec = (TextView) v.findViewById(R.id.item_tv_spec_son_specname);
		tvSpec.setText(data.get(position).getStringNoNull("Name"));
		// A cell with an empty Name is hidden, and any other name makes it visible again, which
		// matters for recycled cells.
		if("".equals(data.get(position).getStringNoNull("Name"))){
			tvSpec.setVisibility(View.GONE);
		}else{
			tvSpec.setVisibility(View.VISIBLE);
		}
		
		// Background and text color are both set on each bind, so a recycled cell never keeps the
		// previous row's selected look.
		if (select)
		{
			tvSpec.setBackgroundResource(R.drawable.shape_productinfo_spec_select_yes);
			tvSpec.setTextColor(context.getResources().getColor(R.color.color_FFFFFF));
		}
		else
		{
			tvSpec.setBackgroundResource(R.drawable.shape_productinfo_spec_select_no);
			tvSpec.setTextColor(context.getResources().getColor(R.color.color_999999));
		}

		// A new listener is set on each bind, so a recycled cell reports its current position
		// instead of an old one.
		tvSpec.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				itemClickListenerCallBack.sendData(parentPos, position);
			}
		});
		return v;
	}
	
	/**
	 * Receives the group and value positions of a tapped cell.
	 */
	public interface ItemClickListenerCallBack {
		void sendData(int parentPos, int position);
	}
}
