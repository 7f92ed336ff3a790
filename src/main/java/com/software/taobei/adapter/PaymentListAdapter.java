/*
 * Shows payment method rows: each row's icon is chosen by matching its Name against four fixed
 * labels, and a check mark appears only on the row whose position equals selectId. setSelected
 * stores a new position and redraws the list so every row rechecks it.
 */
package com.software.taobei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import aym.util.json.JsonMap;

import com.software.taobei.R;

import java.util.List;
import java.util.Map;

public class PaymentListAdapter extends HasClickAdapter
{
	private List<JsonMap<String, Object>> data;
	/**
	 * Static, so the chosen position is shared by every instance of this adapter and outlives any
	 * one of them; -1 means no row is checked.
	 */
	private static int selectId = -1;
	
	public void setSelected(int position)
	{
		selectId = position;
		notifyDataSetChanged();
	}
	
	public PaymentListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int defaultImgResource)
	{
		super(context, data, resource, from, to, defaultImgResource);
		// The unchecked cast expects JsonMap rows, since getView calls getStringNoNull on them.
		this.data = (List<JsonMap<String, Object>>) data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = super.getView(position, convertView, parent);
		
		ImageView ivPayWay  = (ImageView) view.findViewById(R.id.payway_iv_icon);
		ImageView payway_iv_icon_check  = (ImageView) view.findViewById(R.id.payway_iv_icon_check);
		String text = data.get(position).getStringNoNull("Name");
		// A Name matching none of the four labels leaves the icon as the layout or a recycled row
		// had it.
		if("支付宝".equals(text)){
			ivPayWay.setImageResource(R.drawable.payway_alipay); 
		}else if("微信支付".equals(text)){
			ivPayWay.setImageResource(R.drawable.payway_wechat);
		}else if("银联".equals(text)){
			ivPayWay.setImageResource(R.drawable.payway_unionpay);
		}else if("现金账户".equals(text)){
			ivPayWay.setImageResource(R.drawable.onlinepay);
		}
		// The check mark's visibility is set on every bind, so a recycled row never keeps a stale
		// mark.
		if(selectId == position){
			payway_iv_icon_check.setVisibility(View.VISIBLE);
		}else{
			payway_iv_icon_check.setVisibility(View.GONE);
		}
		return view;
	}
}
