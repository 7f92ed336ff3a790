/*
 * Feeds a banner of ads. getItem and getView map any position onto the list by modulo, so with the
 * endless count from getCount the banner wraps around. Each bound row's picture gets full width
 * and a height that getHeight1 derives from the app's width in dp, converted to pixels.
 */
package com.software.taobei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import aym.util.json.JsonMap;
import aym.view.asyimgview.AsyImgView;
import aym.view.listview.SimpleAsyImgAdapter;

import com.software.taobei.MyApplication;
import com.software.taobei.R;
import com.software.taobei.util.UnitTransformUtil;

import java.util.List;

/**
 * Ad banner adapter. When check is 0 or less it reports an endless count so the banner loops,
 * unless there are no ads.
 */
public class ShopAdvertisingAdapter extends SimpleAsyImgAdapter
{
	private List<JsonMap<String, Object>> data;
	private int check;
	private Context context;
	public ShopAdvertisingAdapter(Context context,List<JsonMap<String, Object>> data, 
			int resource,String[] from, int[] to,int defaultImgResource, int check)
	{
		super(context, data, resource, from, to, defaultImgResource);
		this.data=data;
		this.check=check;
		this.context = context;
	}
	
	@Override
	public int getCount()
	{
		// without a positive check value the list repeats endlessly; an empty list has no positions
		return check > 0 || data.size() == 0 ? data.size() : Integer.MAX_VALUE;
	}
	
	@Override
	public Object getItem(int position) 
	{
	    // For example, with 3 ads, position 7 maps to 7 % 3 = 1. The divisor of 1 for an empty
	    // list only avoids division by zero.
	    return data.get(position % (data.size() == 0 ? 1 : data.size()));
	}
	
	@Override
	public long getItemId(int position)
	{
	    // Returns the raw position, not the wrapped index, so ids stay distinct across loops.
	    return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// The base adapter is asked for the wrapped index, so with a non-empty list it stays
		// within the list's bounds.
		View v=super.getView(position % (data.size() == 0 ? 1 : data.size()), convertView, parent);
		UnitTransformUtil form = new UnitTransformUtil();
		int widthdp = ((MyApplication)context.getApplicationContext()).getWidthdp();
		AsyImgView i_shop_aiv_guanggao_pic = (AsyImgView)v.findViewById(R.id.i_shop_aiv_guanggao_pic);
		int width = UnitTransformUtil.dip2px(context, widthdp);
		LinearLayout.LayoutParams image_parames = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)form.getHeight1(width));
		i_shop_aiv_guanggao_pic.setLayoutParams(image_parames);
		return v;
	}
}
