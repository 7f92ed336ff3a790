/*
 * Binds advertised product cells: after the parent fills the mapped fields, getView rewrites the
 * price text from ProductType using the row's Price and DiscountRate values.
 */
package com.software.taobei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aym.util.json.JsonMap;

import com.software.taobei.R;
import com.software.taobei.util.StringUtil;

import java.util.List;
import java.util.Map;

public class ProductAdvertisListAdapter extends HasClickAdapter
{
	private List<JsonMap<String, Object>> data;
	private Context mContext;

	public ProductAdvertisListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int defaultImgResource)
	{
		super(context, data, resource, from, to, defaultImgResource);
		// The unchecked cast expects JsonMap rows, since getView reads them with getInt and
		// getStringNoNull.
		this.data = (List<JsonMap<String, Object>>) data;
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = super.getView(position, convertView, parent);
		TextView item_price = (TextView) v.findViewById(R.id.smallshop_goods_tx_item_price);
		// Example: type 2 with Price "20" and DiscountRate 10 shows StringTodouble2's result for
		// "20", point_sign_empty, "10" and the point name; DiscountRate 0 drops the points part.
		// Type 3 shows DiscountRate with the point name, and other types keep the parent's text.
		if (data.get(position).getInt("ProductType") == 2)
		{
			if (data.get(position).getInt("DiscountRate") > 0)
				item_price.setText(StringUtil.StringTodouble2(data.get(position).getStringNoNull("Price")) + mContext.getResources().getString(R.string.point_sign_empty) + data.get(position).getStringNoNull("DiscountRate")
						+ mContext.getResources().getString(R.string.product_tv_pointname));
			else
				item_price.setText(StringUtil.StringTodouble2(data.get(position).getStringNoNull("Price")));
		}
		else if (data.get(position).getInt("ProductType") == 3)
		{
			item_price.setText(data.get(position).getStringNoNull("DiscountRate") + mContext.getResources().getString(R.string.product_tv_pointname));
		}
		return v;
	}
}
