/*
 * Binds product rows that mix a cash price and points. The picture is loaded with Picasso, then
 * the price, the struck market price and the points text are filled, and the row's ProductType
 * decides which of the price and points views are visible. Every branch sets all four views, so a
 * recycled row does not keep another product's visibility.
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

public class ProductListNewAdapter extends HasClickAdapter 
{
	private List<JsonMap<String, Object>> data;
	private Context mContext;
	public ProductListNewAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource,String[] from, int[] to,int defaultImgResource) 
	{
		super(context, data, resource, from, to,defaultImgResource);
		this.data=(List<JsonMap<String, Object>>)data;
		this.mContext=context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View v=super.getView(position, convertView, parent);
		ImageView ivPic=(ImageView)v.findViewById(R.id.i_p_l_aiv_pic);
		String img = data.get(position).getStringNoNull("ProductPic");
		if (!TextUtils.isEmpty(img)) {
			// The placeholder shows while the image loads, and the same drawable shows on failure.
			// NO_CACHE and NO_STORE make Picasso neither read nor write its memory cache for this
			// image.
			Picasso.with(mContext).load(img).placeholder(R.drawable.default__product_zheng)
		    .error(R.drawable.default__product_zheng)
		    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
		    .priority(Picasso.Priority.HIGH)
		    .into(ivPic);
		}
		
		 
		TextView  i_p_l_tv_price=(TextView)v.findViewById(R.id.i_p_l_tv_price);
		i_p_l_tv_price.setText(StringUtil.StringTodouble(data.get(position).getStringNoNull("Price")));
		TextView i_p_l_tv_showprice = (TextView)v.findViewById(R.id.i_p_l_tv_showprice);
		// The market price is read from the key spelled "marketPice", unlike the "MarketPrice" key
		// used by the other list adapters.
		i_p_l_tv_showprice.setText(StringUtil.StringTodouble2(data.get(position).getStringNoNull("marketPice")));
		StringUtil.setStrikeTrue(i_p_l_tv_showprice);
		
		TextView i_p_l_tv_point_sign=(TextView)v.findViewById(R.id.i_p_l_tv_point_sign);
		TextView i_p_l_tv_price_sign=(TextView)v.findViewById(R.id.i_p_l_tv_price_qianzhui);
		TextView i_p_l_tv_point = (TextView)v.findViewById(R.id.i_p_l_tv_point);
		// The points text is the raw MaxDiscountNum followed by the localized points name, for
		// example "50" followed by that string.
		i_p_l_tv_point.setText(data.get(position).getStringNoNull("MaxDiscountNum") + mContext.getResources().getString(R.string.product_tv_pointname));
		// Type 2 always shows the price; its points line shows only when MaxDiscountNum is above
		// 0, so a value of 0 hides both points views.
		if (data.get(position).getInt("ProductType") == 2 ) {
			if (data.get(position).getInt("MaxDiscountNum") > 0) {
				i_p_l_tv_price_sign.setVisibility(View.VISIBLE);
				i_p_l_tv_price.setVisibility(View.VISIBLE);
				i_p_l_tv_point_sign.setVisibility(View.VISIBLE);
				i_p_l_tv_point.setVisibility(View.VISIBLE);
			}else {
				i_p_l_tv_price_sign.setVisibility(View.VISIBLE);
				i_p_l_tv_price.setVisibility(View.VISIBLE);
				i_p_l_tv_point_sign.setVisibility(View.GONE);
				i_p_l_tv_point.setVisibility(View.GONE);
			}
		}else if (data.get(position).getInt("ProductType") == 3 ) {
			i_p_l_tv_price_sign.setVisibility(View.GONE);
			i_p_l_tv_price.setVisibility(View.GONE);
			i_p_l_tv_point_sign.setVisibility(View.GONE);
			i_p_l_tv_point.setVisibility(View.VISIBLE);
		}else {
			i_p_l_tv_price_sign.setVisibility(View.VISIBLE);
			i_p_l_tv_price.setVisibility(View.VISIBLE);
			i_p_l_tv_point_sign.setVisibility(View.VISIBLE);
			i_p_l_tv_point.setVisibility(View.VISIBLE);
		}
		// Any other ProductType shows these four views as the layout does, whatever the recycled
		// row left.
		return v;
	}
	 

}
