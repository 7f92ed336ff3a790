package com.software.taobei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.view.asyimgview.AsyImgView;

import com.software.taobei.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页分类菜单（AdAppMenu）的gridview适配器：图标 + 标题
 */
public class IndexClassAdapter extends BaseAdapter {
	private Context mContext;
	private List<JsonMap<String, Object>> data = new ArrayList<JsonMap<String, Object>>();
	/** 图片、标题所在的键 */
	private String imageKey, titleKey;

	public IndexClassAdapter(Context context) {
		this(context, "ImagePath", "Title");
	}

	protected IndexClassAdapter(Context context, String imageKey, String titleKey) {
		mContext = context;
		this.imageKey = imageKey;
		this.titleKey = titleKey;
	}

	public void setdata(List<JsonMap<String, Object>> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public JsonMap<String, Object> getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.indexclassadapter_item, parent, false);
		}
		AsyImgView aiv_icon = (AsyImgView) convertView.findViewById(R.id.indexclass_aiv_icon);
		TextView tv_title = (TextView) convertView.findViewById(R.id.indexclass_tv_title);
		aiv_icon.setImageResource(R.drawable.default__product_zheng);
		aiv_icon.setImgUrl(data.get(position).getStringNoNull(imageKey));
		tv_title.setText(data.get(position).getStringNoNull(titleKey));
		return convertView;
	}
}
