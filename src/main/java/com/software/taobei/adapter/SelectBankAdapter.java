package com.software.taobei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aym.util.json.JsonMap;

import com.software.taobei.R;

import java.util.List;

/**
 * 提现选择银行卡列表：每行显示银行名和卡号，"select"为true的一行标红表示已选中
 */
public class SelectBankAdapter extends HasClickAdapter {
	private List<JsonMap<String, Object>> data;

	public SelectBankAdapter(Context context, List<JsonMap<String, Object>> data, int resource, String[] from,
			int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		TextView tv_cardnum = (TextView) v.findViewById(R.id.tv_item_cardnum);
		JsonMap<String, Object> item = data.get(position);
		tv_cardnum.setText(item.getStringNoNull("BankName") + "  " + item.getStringNoNull("BankNo"));
		tv_cardnum.setTextColor(item.getBoolean("select") ? 0xFFE4393C : 0xFF333333);
		return v;
	}
}
