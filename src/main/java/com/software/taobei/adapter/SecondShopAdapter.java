/*
 * Binds shop product tiles. The sale price and the market price each get a "￥" prefix, and the
 * market price is struck through and hidden when it adds nothing. The picture is sized to a square
 * one third of the screen width.
 */
package com.software.taobei.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.view.asyimgview.AsyImgView;

import com.software.taobei.R;
import com.software.taobei.util.UnitTransformUtil;

import java.util.List;
import java.util.Map;

public class SecondShopAdapter extends HasClickAdapter {
	private int resId = 0;
	private List<JsonMap<String, Object>> data;
	private Context mContext;
	public SecondShopAdapter(Context context, List<? extends Map<String, ?>> data,
						   int resource, String[] from, int[] to, int defaultImgResource) 
	{
		super(context, data, resource, from, to,defaultImgResource);
		this.data=(List<JsonMap<String, Object>>)data;
		this.mContext=context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View v=super.getView(position, convertView, parent);
		TextView tv_price=(TextView)v.findViewById(R.id.i_i_tv_price);
		AsyImgView rendian_pic = (AsyImgView)v.findViewById(R.id.i_i_aiv_rendian_pic);
		TextView tv_marketprice=(TextView)v.findViewById(R.id.i_i_tv_marketprice);
		// setFlags replaces the paint flags, so anti-aliasing is set again together with the
		// strike-through.
		tv_marketprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
		tv_price.setText("￥"+data.get(position).getStringNoNull("ShowPrice"));
		String marketingPriceStr = data.get(position).getStringNoNull("MarketingPrice");
		// Compared as strings: "0", or exact equality with ShowPrice, hides it. So "10" and
		// "10.00" count as different, and both are shown.
		if ("0".equals(marketingPriceStr) || marketingPriceStr.equals(data.get(position).getStringNoNull("ShowPrice"))) {
			tv_marketprice.setVisibility(View.GONE);
		}else {
			tv_marketprice.setVisibility(View.VISIBLE);
			tv_marketprice.setText("￥"+marketingPriceStr);
		}
		// For example, a screen 1080 pixels wide gives a 360 by 360 picture; the padding of 5 is
		// in pixels.
		rendian_pic.getLayoutParams().height = UnitTransformUtil.getScreenWidth(mContext) /3;
		rendian_pic.getLayoutParams().width = UnitTransformUtil.getScreenWidth(mContext) /3;
		rendian_pic.setPadding(5, 5, 5, 5);
		return v;
	}
}
