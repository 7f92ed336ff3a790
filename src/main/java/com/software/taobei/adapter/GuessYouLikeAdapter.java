/*
 * Fills the cells of a "guess you like" product list. After the base HasClickAdapter binding, each
 * cell loads its ProductPic with Picasso and sets its price text by ProductType, using the Price
 * and MaxDiscountNum keys.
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

/**
 * 猜你喜欢
 *
 */
public class GuessYouLikeAdapter extends HasClickAdapter {

	private  List<JsonMap<String, Object>> data;
	
	private Context mContext;

	private int resId = 0;
	public GuessYouLikeAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, int defaultImgResource
			) {
		super(context, data, resource, from, to,defaultImgResource);
		// Unchecked cast: every element must be a JsonMap, or the first getInt or getStringNoNull
		// on it throws ClassCastException.
		this.data = (List<JsonMap<String, Object>>)data;
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);

		ImageView homepage_item_small_aiv_image = (ImageView) v.findViewById(R.id.homepage_item_small_aiv_image);
		// The picture is loaded only when ProductPic is non-empty; the memory cache is bypassed
		// both ways, and the default drawable covers loading and errors.
		if (!TextUtils.isEmpty(data.get(position).getStringNoNull("ProductPic"))){
			Picasso.with(mContext).load(data.get(position).getStringNoNull("ProductPic")).placeholder(R.drawable.default__product_zheng).error(R.drawable.default__product_zheng).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).priority(Picasso.Priority.HIGH).into(homepage_item_small_aiv_image);
		}

		TextView homepage_item_small_tv_price = (TextView) v.findViewById(R.id.homepage_item_small_tv_price);
		// Type 2 with MaxDiscountNum above 0 shows the formatted price plus that many points, and
		// the price alone otherwise; type 3 shows only points, so MaxDiscountNum "200" gives "200"
		// followed by the point-name string; other types keep the base text.
		if(data.get(position).getInt("ProductType") == 2) {
			if(data.get(position).getInt("MaxDiscountNum") > 0) {
				homepage_item_small_tv_price.setText(StringUtil.StringTodouble2(data.get(position).getStringNoNull("Price"))
						+ mContext.getResources().getString(R.string.point_sign_empty)
						+ data.get(position).getStringNoNull("MaxDiscountNum")
						+ mContext.getResources().getString(R.string.product_tv_pointname));
			} else {
				homepage_item_small_tv_price.setText(StringUtil.StringTodouble2(data.get(position).getStringNoNull("Price")));
			}
		} else if(data.get(position).getInt("ProductType") == 3){
			homepage_item_small_tv_price.setText(data.get(position).getStringNoNull("MaxDiscountNum") + mContext.getResources().getString(R.string.product_tv_pointname));
		}

		return v;
	}

}
