package com.software.taobei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import aym.util.json.JsonMap;

import com.software.taobei.R;

import java.util.List;

/** 支付方式 */
public class PaywayAdapter extends HasClickAdapter
{
	private Context context;
	private List<JsonMap<String, Object>> data;
	private int selectId = -1;

	public PaywayAdapter(Context context, List<JsonMap<String, Object>> data, int resource, String[] from, int[] to, int resId)
	{
		super(context, data, resource, from, to, resId);
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = super.getView(position, convertView, parent);
		TextView tv_name = (TextView) v.findViewById(R.id.item_payway_tv_name);
		CheckBox item_payway_ck_checkbox = (CheckBox) v.findViewById(R.id.item_payway_ck_checkbox);
		tv_name.setText(data.get(position).getStringNoNull("Name"));
		
		// The box follows selectId alone, so binding the selected row again keeps it checked.
		if (selectId == position)
		{
			item_payway_ck_checkbox.setChecked(true);
		}
		else
		{
			item_payway_ck_checkbox.setChecked(false);
		}
		
		return v;
	}
	
	/**
	 * Pass -1, or the selected position again, to clear the selection. The list is redrawn so every
	 * checkbox follows the new value.
	 */
	public void selectItem(int pos)
	{
		this.selectId = pos == selectId ? -1 : pos;
		notifyDataSetChanged();
	}
	
	public int getSelectId()
	{
		return selectId;
	}
}
