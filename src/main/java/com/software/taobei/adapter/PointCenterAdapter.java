/*
 * Shows point history rows: the parent SimpleAsyImgAdapter binds the mapped fields, then getView
 * writes the signed Point amount into one of two text views chosen by IsAdd and hides the other.
 */
package com.software.taobei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.view.listview.SimpleAsyImgAdapter;

import com.software.taobei.R;

import java.text.DecimalFormat;
import java.util.List;

public class PointCenterAdapter extends SimpleAsyImgAdapter
{
	private List<JsonMap<String, Object>> data;
	DecimalFormat fmt = new DecimalFormat("0.00");

	public PointCenterAdapter(Context context, List<JsonMap<String, Object>> data, int resource, String[] from, int[] to, int defaultImgResource)
	{
		super(context, data, resource, from, to, defaultImgResource);
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = super.getView(position, convertView, parent);
		TextView tv_money1 = (TextView) v.findViewById(R.id.i_s_o_a_o_tv_money1);
		TextView tv_money2 = (TextView) v.findViewById(R.id.i_s_o_a_o_tv_money2);
		// Layouts lacking either money view skip the sign handling and keep only the parent's
		// binding.
		if (tv_money1 != null && tv_money2 != null)
		{
			boolean isAdd = data.get(position).getBoolean("IsAdd");
			// A missing Point falls back to "0", so the row still shows a signed amount.
			String point = data.get(position).getStringNoNull("Point", "0");
			// Example: IsAdd false and Point "50" put cash_minus before "50" in tv_money1 and hide
			// tv_money2; IsAdd true uses cash_add and tv_money2. Both visibilities are set every
			// time so recycled rows show only one amount.
			if (!isAdd)
			{
				point = v.getContext().getString(R.string.cash_minus) + point;
				tv_money1.setVisibility(View.VISIBLE);
				tv_money1.setText(point);
				tv_money2.setVisibility(View.GONE);
			}
			else
			{
				point = v.getContext().getString(R.string.cash_add) + point;
				tv_money1.setVisibility(View.GONE);
				tv_money2.setVisibility(View.VISIBLE);
				tv_money2.setText(point);
			}
		}
		return v;
	}
}
