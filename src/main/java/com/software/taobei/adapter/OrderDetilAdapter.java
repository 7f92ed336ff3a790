/*
 * Binds order line rows: the parent HasClickAdapter fills the mapped from/to fields, then getView
 * rewrites the price text from ProductType and loads the product picture from Path. Type 2 rows
 * show FactPrice and add a point amount only when ProductPoint is above zero, type 3 rows show
 * points alone, and any other type leaves the price view as the parent bound it.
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

public class OrderDetilAdapter extends HasClickAdapter
{
	private Context context;
	private List<JsonMap<String, Object>> data;

	/**
	 * Both constructors keep their own references to the context and the row list, because getView
	 * reads each row's JsonMap by position and needs the context for string resources.
	 */
	public OrderDetilAdapter(Context context, List<JsonMap<String, Object>> data, int resource, String[] from, int[] to, int defaultImgResource, int resId, ItemOneViewClickListener clickListener)
	{
		super(context, data, resource, from, to, defaultImgResource, resId, clickListener);
		this.context = context;
		this.data = data;
	}

	public OrderDetilAdapter(Context context, List<JsonMap<String, Object>> data, int resource, String[] from, int[] to, int defaultImgResource)
	{
		super(context, data, resource, from, to, defaultImgResource);
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The parent binds the mapped fields first; the price text and picture set below overwrite
		// what it wrote.
		View v = super.getView(position, convertView, parent);
		TextView i_p_l_tv_price = (TextView) v.findViewById(R.id.i_s_a_o_tv_productprice);

		// Example: ProductType 2, FactPrice "12.5" and ProductPoint 30 give StringTodouble2's
		// result for "12.5", then point_sign_empty, "30" and the point name; with ProductPoint 0
		// only the converted FactPrice is shown.
		if (data.get(position).getInt("ProductType") == 2)
		{
			if (data.get(position).getInt("ProductPoint") > 0)
				i_p_l_tv_price.setText(StringUtil.StringTodouble2(data.get(position).getStringNoNull("FactPrice")) + context.getResources().getString(R.string.point_sign_empty) + data.get(position).getStringNoNull("ProductPoint")
						+ context.getResources().getString(R.string.product_tv_pointname));
			else
				i_p_l_tv_price.setText(StringUtil.StringTodouble2(data.get(position).getStringNoNull("FactPrice")));
		}
		else if (data.get(position).getInt("ProductType") == 3)
		{
			i_p_l_tv_price.setText(data.get(position).getStringNoNull("ProductPoint") + context.getResources().getString(R.string.product_tv_pointname));
		}
		ImageView i_s_pl_aiv_pic1 = (ImageView) v.findViewById(R.id.i_s_pl_aiv_pic1);
		// An empty Path skips the load, so a recycled row keeps the picture it showed before; the
		// two memory policies make every bind load the image again.
		if (!TextUtils.isEmpty(data.get(position).getStringNoNull("Path")))
			Picasso.with(context).load(data.get(position).getStringNoNull("Path")).placeholder(R.drawable.default__product_zheng).error(R.drawable.default__product_zheng)
					.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).priority(Picasso.Priority.HIGH).into(i_s_pl_aiv_pic1);

		return v;
	}
}
