/*
 * Binds rows of a commission list. The superclass maps the fields, then getView writes commission
 * through StringTodouble2 and sets grade only when it is non-empty.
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

public class MyTalkUAdapter extends HasClickAdapter {
	private Context context;
	private List<JsonMap<String, Object>> data;

	@SuppressWarnings("unchecked")
	public MyTalkUAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
		this.context = context;
		this.data = (List<JsonMap<String, Object>>) data;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);

		/*
		 * 获取控件
		 */
		TextView mytalk_tv_profit=(TextView) v.findViewById(R.id.mytalk_tv_profit);
		mytalk_tv_profit.setText(StringUtil.StringTodouble2(data.get(position).getStringNoNull("commission")));
		TextView mytalk_tv_grade=(TextView) v.findViewById(R.id.mytalk_tv_grade);
		// With an empty or null grade, the view keeps whatever text it already holds, from the
		// layout or, when recycled, from a previous row.
		if (data.get(position).getStringNoNull("grade") != null
				&& data.get(position).getStringNoNull("grade").length() > 0) {
			mytalk_tv_grade.setText(data.get(position).getStringNoNull("grade"));
		}

	     return v;
	}
}
