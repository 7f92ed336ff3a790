/*
 * Binds search result rows the same way as the product list. The base adapter fills the row, then
 * getView loads the picture, writes the sale price with two decimals, hides the currency prefix
 * when no price is shown, and sets the market price. resId picks the keys: 15 reads the picture
 * from "Path", and any other value reads it from "ProductPic".
 */
package com.software.taobei.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import aym.util.json.JsonMap;

import com.software.taobei.MyApplication;
import com.software.taobei.R;
import com.software.taobei.util.StringUtil;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class SearchResultAdapter extends HasClickAdapter 
{
	/**
	 * Stays 0 unless a constructor that takes resId is used; 0 falls through to the "ProductPic"
	 * picture and "ShowPrice" price keys.
	 */
	private int resId=0;
	private List<JsonMap<String, Object>> data;
	
	public SearchResultAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource,String[] from, int[] to,int defaultImgResource) 
	{
		super(context, data, resource, from, to,defaultImgResource);
		this.data=(List<JsonMap<String, Object>>)data;
	}
	
	public SearchResultAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource,String[] from, int[] to,int defaultImgResource,int resId) 
	{
		super(context, data, resource, from, to,defaultImgResource);
		this.data=(List<JsonMap<String, Object>>)data;
		this.resId=resId;
	}
	
	public SearchResultAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource,String[] from, int[] to,int defaultImgResource,int resId,ItemOneViewClickListener clickListener) 
	{
		// Of the three constructors, only this one also passes resId and the click listener to the
		// base adapter.
		super(context, data, resource, from, to,defaultImgResource,resId,clickListener);
		this.data=(List<JsonMap<String, Object>>)data;
		this.resId=resId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View v=super.getView(position, convertView, parent);
		ImageView ivPic=(ImageView)v.findViewById(R.id.i_p_l_aiv_pic);
		if(resId == 15)
		{
			String Path = data.get(position).getStringNoNull("Path");
			MyApplication.getInstance().setImgUrl(ivPic, Path, 2);
		}
		else
		{
			String Path = data.get(position).getStringNoNull("ProductPic");
			MyApplication.getInstance().setImgUrl(ivPic, Path, 2); 
		}
		 
		TextView  tv=(TextView)v.findViewById(R.id.i_p_l_tv_price);
		// the price key depends on which screen uses this adapter
		String chuancan = "";
		if (10 == resId) {
			chuancan = "price";
		}else if (11 == resId) {
			chuancan = "Price";
		}else if (13 == resId) {
			chuancan = "Price";
		}else {
			chuancan = "ShowPrice";
		}
		String priceStr = data.get(position).getStringNoNull(chuancan);
		if (TextUtils.isEmpty(priceStr)) {
			tv.setText("");
		}else {
			// DecimalFormat "0.00" pads or rounds to two places. For example, "7" shows "7.00",
			// and "7.125" shows "7.12" under its default half-even rounding. Non-numeric text
			// makes Double.valueOf throw.
			tv.setText(new DecimalFormat("0.00").format(Double.valueOf(priceStr)));
		}
		if (tv  != null ) {
			// The prefix is set in both branches because recycled rows keep their old visibility;
			// INVISIBLE holds the layout space.
			if (TextUtils.isEmpty(tv.getText().toString())) {
				v.findViewById(R.id.i_p_l_tv_price_qianzhui).setVisibility(View.INVISIBLE);
			}else {
				v.findViewById(R.id.i_p_l_tv_price_qianzhui).setVisibility(View.VISIBLE);
			}
		}
		TextView i_p_l_tv_showprice = (TextView)v.findViewById(R.id.i_p_l_tv_showprice);
		i_p_l_tv_showprice.setText(StringUtil.StringTodouble2(data.get(position).getStringNoNull("MarketPrice")));
		StringUtil.setStrikeTrue(i_p_l_tv_showprice);
		return v;
	}


}
