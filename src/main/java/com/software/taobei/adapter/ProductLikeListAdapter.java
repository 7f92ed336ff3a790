/*
 * Binds favourite product rows of several list kinds: getView wires a cancel button that reports
 * the row, loads the picture from Path, and shows a two-decimal price read from a key chosen by
 * resId. The price prefix view is hidden whenever the price text comes out empty.
 */
package com.software.taobei.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import aym.util.json.JsonMap;

import com.software.taobei.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class ProductLikeListAdapter extends HasClickAdapter {
	private List<JsonMap<String, Object>> data;
	private Context mContext;
	private int resId = 0;
	private BtnCancelLikeCallBack btnCancelLikeCallBack;

	public ProductLikeListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int defaultImgResource, int resId, ItemOneViewClickListener clickListener, BtnCancelLikeCallBack btnCancelLikeCallBack) {
		super(context, data, resource, from, to, defaultImgResource, resId, clickListener);
		this.data = (List<JsonMap<String, Object>>) data;
		this.mContext = context;
		this.resId = resId;
		this.btnCancelLikeCallBack = btnCancelLikeCallBack;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		TextView btnCancel = (TextView) v.findViewById(R.id.item_like_list_btncancel);
		// The listener is set on each bind so a recycled row reports its current position and row
		// map.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnCancelLikeCallBack.cancelLikeClick(position, data.get(position));
			}
		});

		ImageView ivPic = (ImageView) v.findViewById(R.id.i_p_l_aiv_pic);
		String path = data.get(position).getStringNoNull("Path");
		Picasso.with(mContext).load(path).placeholder(R.drawable.default__product_zheng).error(R.drawable.default__product_zheng).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).priority(Picasso.Priority.HIGH)
				.into(ivPic);
		TextView tv = ((TextView) v.findViewById(R.id.i_p_l_tv_price));

		// 根据列表类型选择价格字段
		String chuancan = "";
		// Example: resId 10 reads "price", 11 or 13 read "Price", and any other value, including
		// the default 0, reads "ShowPrice".
		if (10 == resId)
			chuancan = "price";
		else if (11 == resId)
			chuancan = "Price";
		else if (13 == resId)
			chuancan = "Price";
		else
			chuancan = "ShowPrice";

		DecimalFormat df = new DecimalFormat("0.00");
		String price = data.get(position).getStringNoNull(chuancan);
		// An empty value leaves the text blank; otherwise it is parsed as a double and formatted
		// with two decimals, so "8" becomes "8.00" and "3.456" becomes "3.46" under
		// DecimalFormat's default half-even rounding.
		tv.setText(TextUtils.isEmpty(price) ? "" : df.format(Double.valueOf(price)));
		// INVISIBLE hides the prefix but keeps its space in the layout; its visibility is set on
		// every bind so recycled rows match their own price.
		if (tv != null && TextUtils.isEmpty(tv.getText().toString()))
			v.findViewById(R.id.i_p_l_tv_price_qianzhui).setVisibility(View.INVISIBLE);
		else
			v.findViewById(R.id.i_p_l_tv_price_qianzhui).setVisibility(View.VISIBLE);
		return v;
	}

	/**
	 * Receives the position and row map when a row's cancel button is tapped.
	 */
	public interface BtnCancelLikeCallBack {
		void cancelLikeClick(int position, JsonMap<String, Object> jsonMap);
	}
}
