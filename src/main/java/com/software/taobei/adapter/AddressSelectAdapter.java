/*
 * Colors the address name in each row red when the row's "select" flag is true and gray otherwise,
 * on top of the field binding and item click listener that HasClickAdapter sets up.
 */
package com.software.taobei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aym.util.json.JsonMap;

import com.software.taobei.R;

import java.util.List;

public class AddressSelectAdapter extends HasClickAdapter {
	private Context context;
	private List<JsonMap<String, Object>> data ;
	public AddressSelectAdapter(Context context,
			List<JsonMap<String, Object>> data, int resource, String[] from,
			int[] to, int defaultImgResource, int resId,
			ItemOneViewClickListener clickListener) {
		super(context, data, resource, from, to,defaultImgResource, resId,
				clickListener);
		this.context = context;
		this.data = data;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		TextView tv_select = (TextView) v.findViewById(R.id.i_tv_select_address_name);
		// Both branches set a color because a recycled convertView would otherwise keep the
		// previous row's highlight.
		boolean select = data.get(position).getBoolean("select");
		if(select){
			// 选中项高亮
			tv_select.setTextColor(context.getResources().getColor(R.color.textcolorred1));
		}else{
			tv_select.setTextColor(context.getResources().getColor(R.color.color_6c6c6c));
		}
		return v;
	}

}
