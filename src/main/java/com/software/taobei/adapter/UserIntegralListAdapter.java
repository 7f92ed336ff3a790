/*
 * Binds points-history records to list rows. The record's IsAdd flag decides whether its Point
 * value appears, signed, in the first (deduction) view or the second (addition) view.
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


//返回一条记录列表视图样式
public class UserIntegralListAdapter extends SimpleAsyImgAdapter{

	private List<JsonMap<String,Object>> data;

	public UserIntegralListAdapter(Context context, List<JsonMap<String, Object>> data, int resource, String[] from,
			int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
		this.data=data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//加载列表样式
		View v= super.getView(position,convertView,parent);

		TextView tv_integral1=(TextView)v.findViewById(R.id.i_s_o_a_o_tv_integral1);
		TextView tv_integral2=(TextView)v.findViewById(R.id.i_s_o_a_o_tv_integral2);

		// Layouts without these two views skip the points binding and keep whatever the superclass
		// bound.
		if(tv_integral1!=null&&tv_integral2!=null){
			String isAdd= data.get(position).getStringNoNull("IsAdd","0");
			String point=data.get(position).getStringNoNull("Point","0");

			// IsAdd is compared as text, so only "false" and "true" match. Any other value,
			// including the default "0", leaves both views as a recycled row last set them. For
			// example IsAdd "true" with Point "50" shows the cash_add string followed by 50 in the
			// second view.
			if(isAdd.equals("false")){
				point= v.getContext().getString(R.string.cash_minus)+point;
				tv_integral1.setVisibility(View.VISIBLE);
				tv_integral1.setText(point);
				tv_integral2.setVisibility(View.GONE);
			}else if(isAdd.equals("true")){
				point=v.getContext().getString(R.string.cash_add)+point;
				tv_integral1.setVisibility(View.GONE);
				tv_integral2.setVisibility(View.VISIBLE);
				tv_integral2.setText(point);
			}
		}
		return v;
	}
	
}
