/*
 * Binds product rows. After the base adapter fills a row, getView loads its picture, writes the
 * sale price with two decimals, shows the currency prefix only when that price text is non-empty,
 * and sets the market price. The resId given to a constructor picks which data keys are read:
 * resId 15 takes the picture from "Path", and every other value takes it from "ProductPic".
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

public class ProductListAdapter extends HasClickAdapter 
{
	/**
	 * Screen code chosen by the caller. It stays 0 with the first constructor, so that case reads
	 * the "ProductPic" picture and the "ShowPrice" price.
	 */
	private int resId=0;
	/**
	 * The same list the base adapter got, cast so getView can use the typed JsonMap getters;
	 * entries are indexed by row position.
	 */
	private List<JsonMap<String, Object>> data;
	
	public ProductListAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource,String[] from, int[] to,int defaultImgResource) 
	{
		super(context, data, resource, from, to,defaultImgResource);
		this.data=(List<JsonMap<String, Object>>)data;
	}
	
	public ProductListAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource,String[] from, int[] to,int defaultImgResource,int resId) 
	{
		super(context, data, resource, from, to,defaultImgResource);
		this.data=(List<JsonMap<String, Object>>)data;
		this.resId=resId;
	}
	
	public ProductListAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource,String[] from, int[] to,int defaultImgResource,int resId,ItemOneViewClickListener clickListener) 
	{
		// Only this constructor also hands resId and the click listener to the base adapter.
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
			// Example: "12.5" becomes "12.50" and "3" becomes "3.00". Text that Double.valueOf
			// cannot parse throws NumberFormatException here.
			tv.setText(new DecimalFormat("0.00").format(Double.valueOf(priceStr)));
		}
		if (tv  != null ) {
			// INVISIBLE rather than GONE keeps the prefix's space in the layout. Both branches are
			// set because a recycled row keeps its last visibility.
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
