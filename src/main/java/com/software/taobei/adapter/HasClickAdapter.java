package com.software.taobei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import aym.view.listview.SimpleAsyImgAdapter;

import java.util.List;
import java.util.Map;

/**
 * 列表适配器：在SimpleAsyImgAdapter的绑定之外，可给每行中id为resId的子控件设置点击监听，
 * 点击时回调ItemOneViewClickListener并带回该行的位置
 */
public class HasClickAdapter extends SimpleAsyImgAdapter {

	/**
	 * 行内子控件点击监听
	 */
	public interface ItemOneViewClickListener {
		void onClick(View view, int position);
	}

	private int resId = 0;
	private ItemOneViewClickListener clickListener;

	public HasClickAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
	}

	/**
	 * @param resId 行内可点击子控件的id
	 * @param clickListener 子控件点击监听
	 */
	public HasClickAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, int defaultImgResource, int resId, ItemOneViewClickListener clickListener) {
		super(context, data, resource, from, to, defaultImgResource);
		this.resId = resId;
		this.clickListener = clickListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		if (resId != 0 && clickListener != null) {
			View clickView = v.findViewById(resId);
			if (clickView != null) {
				clickView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						clickListener.onClick(view, position);
					}
				});
			}
		}
		return v;
	}
}
