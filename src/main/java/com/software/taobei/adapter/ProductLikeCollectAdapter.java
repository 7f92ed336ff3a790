/*
 * Binds favourite product rows: the parent fills the mapped fields and handles the item click,
 * while getView adds a cancel button that reports the row, loads the product picture from Path,
 * and rewrites the price from ProductType. Type 2 shows the row's lowercase "price" with an added
 * point amount only when ProductPoint is above zero, type 3 shows points alone, and other types
 * keep the parent's price text.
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
import com.software.taobei.util.StringUtil;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

public class ProductLikeCollectAdapter extends HasClickAdapter {
	private List<JsonMap<String, Object>> data;
	private Context mContext;
	private int resId = 0;
	/**
	 * Receives the position and row map when a row's cancel button is tapped.
	 */
	private BtnCancelLikeCallBack btnCancelLikeCallBack;

	public ProductLikeCollectAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int defaultImgResource, int resId, ItemOneViewClickListener clickListener,
			BtnCancelLikeCallBack btnCancelLikeCallBack) {
		// resId and clickListener also go to HasClickAdapter, which handles the row's own click.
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
		// map, not the one it was first made for.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnCancelLikeCallBack.cancelLikeClick(position, data.get(position));
			}
		});

		ImageView ivPic = (ImageView) v.findViewById(R.id.i_p_l_aiv_pic);
		String path = data.get(position).getStringNoNull("Path");
		// Picasso rejects an empty path, so an empty Path loads nothing and shows the placeholder.
		// NO_CACHE and NO_STORE bypass Picasso's memory cache, so each bind loads the image again.
		Picasso.with(mContext).load(TextUtils.isEmpty(path) ? null : path).placeholder(R.drawable.default__product_zheng).error(R.drawable.default__product_zheng).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).priority(Picasso.Priority.HIGH)
				.into(ivPic);

		TextView i_p_l_tv_price = ((TextView) v.findViewById(R.id.i_p_l_tv_price));
		// Example: type 2 with "price" "9.9" and ProductPoint 20 shows StringTodouble2's result
		// for "9.9", point_sign_empty, "20" and the point name; ProductPoint 0 drops the points
		// part. Type 3 shows ProductPoint with the point name.
		if (data.get(position).getInt("ProductType") == 2)
		{
			if (data.get(position).getInt("ProductPoint") > 0)
				i_p_l_tv_price.setText(StringUtil.StringTodouble2(data.get(position).getStringNoNull("price")) + mContext.getResources().getString(R.string.point_sign_empty) + data.get(position).getStringNoNull("ProductPoint")
						+ mContext.getResources().getString(R.string.product_tv_pointname));
			else
				i_p_l_tv_price.setText(StringUtil.StringTodouble2(data.get(position).getStringNoNull("price")));
		}
		else if (data.get(position).getInt("ProductType") == 3)
		{
			i_p_l_tv_price.setText(data.get(position).getStringNoNull("ProductPoint") + mContext.getResources().getString(R.string.product_tv_pointname));
		}
		return v;
	}

	public interface BtnCancelLikeCallBack {
		void cancelLikeClick(int position, JsonMap<String, Object> jsonMap);
	}
}
