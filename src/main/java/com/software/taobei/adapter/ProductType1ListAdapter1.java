/*
 * Binds a list of category names. After the base adapter fills each row, getView styles the row
 * text by that item's own "IsSelect" flag, so the highlight changes only when the flags in the
 * list change.
 */
package com.software.taobei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.view.listview.SimpleAsyImgAdapter;

import com.software.taobei.R;

import java.util.List;

public class ProductType1ListAdapter1 extends SimpleAsyImgAdapter
{
	private int selectPos = -1;
	private Context context;
	private List<JsonMap<String, Object>> data;
	
	public ProductType1ListAdapter1(Context context,
			List<JsonMap<String, Object>> data, int resource, String[] from,
			int[] to, int defaultImgResource) 
	{
		super(context, data, resource, from, to, defaultImgResource);
		this.context=context;
		// The same list the base adapter binds, kept so getView can read each item's IsSelect flag
		// by position.
		this.data=data;
	}
	
	public void setSelectPosition(int selectPos)
	{
		this.selectPos = selectPos;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View v=super.getView(position, convertView, parent);
		TextView tv_type1=(TextView)v.findViewById(R.id.i_p_t_tv_type1);
		// selection state comes from the item's "IsSelect" flag
		if(data.get(position).getBoolean("IsSelect"))
		{
			// Selected rows get the red left-edge layered background and the app main color for
			// their text.
			tv_type1.setBackgroundResource(R.drawable.layer_list_comment_bg_red_left);
			tv_type1.setTextColor(context.getResources().getColor(R.color.AppMainColor));
		}else {
			// Both branches set the background and the color, because a recycled row would
			// otherwise keep the previous item's highlight.
			tv_type1.setBackgroundResource(R.drawable.layer_list_comment_bg_gray_left);
			tv_type1.setTextColor(context.getResources().getColor(R.color.color_313131));
		}
		
		return v;
	}
}
