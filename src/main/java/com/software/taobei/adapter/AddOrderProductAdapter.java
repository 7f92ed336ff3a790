/*
 * Fills each row of a list of purchased products. The base HasClickAdapter binds the mapped fields
 * first, then this adapter rewrites the price text according to the product type and loads the
 * product picture with Picasso.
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
 * 
 * 
 * 已购商品
 *
 */

public class AddOrderProductAdapter extends HasClickAdapter {
	private Context context;
	private List<JsonMap<String, Object>> data;

	public AddOrderProductAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
		this.context = context;
		// The list is kept cast to JsonMap rows; an element that is not a JsonMap throws
		// ClassCastException the first time getView reads it.
		this.data = (List<JsonMap<String, Object>>) data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base class binds the from/to fields first, so the price set below replaces whatever
		// it put into i_s_a_o_tv_productprice.
		View v = super.getView(position, convertView, parent);
		TextView tv_price =(TextView) v.findViewById(R.id.i_s_a_o_tv_productprice);
		// Type 2 shows the price plus points when ProductPoint is above 0, and the price alone
		// otherwise; type 3 shows points only; any other type keeps the base binding. Example:
		// type 2 with ProductPrice "12.5" and ProductPoint 30 gives StringTodouble2("12.5") +
		// point_sign_empty + "30" + the point-name string.
		if (data.get(position).getInt("ProductType") == 2) {
			// ProductType 0 代表 普通商品 2是积分折扣商品 3是积分购物商品
			if (data.get(position).getInt("ProductPoint") > 0) {
				tv_price.setText(StringUtil
						.StringTodouble2(data.get(position).getStringNoNull(
								"ProductPrice"))
						+ context.getResources().getString(
								R.string.point_sign_empty)
						+ data.get(position).getStringNoNull("ProductPoint")
						+ context.getResources().getString(
								R.string.product_tv_pointname));
			} else {
				tv_price.setText(StringUtil
						.StringTodouble2(data.get(position).getStringNoNull(
								"ProductPrice")));
			}
		}  else if (data.get(position).getInt("ProductType") == 3) {
			tv_price
					.setText(data.get(position).getStringNoNull("ProductPoint")
							+ context.getResources().getString(
									R.string.product_tv_pointname));
		}

		ImageView i_s_pl_aiv_pic1 = (ImageView) v
				.findViewById(R.id.i_s_pl_aiv_pic1);
		// No load is started for an empty ProductPic. NO_CACHE with NO_STORE neither reads nor
		// fills the memory cache, so every bind fetches again, and the default drawable covers
		// both loading and failure.
		if (!TextUtils.isEmpty(data.get(position).getStringNoNull(
				"ProductPic"))){
			Picasso.with(context).load(
					data.get(position).getStringNoNull("ProductPic"))
					.placeholder(R.drawable.default__product_zheng)
					.error(R.drawable.default__product_zheng)
					.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
					.priority(Picasso.Priority.HIGH).into(i_s_pl_aiv_pic1);
	}
		
		return v;
	}

}
