/*
 * Binds each product line inside an order: it loads the product picture with Picasso, shows the
 * name and quantity, and writes the price as cash, cash plus points, or points only depending on
 * ProductType. Tapping the picture opens the product page with the product's name and id.
 */
package com.software.taobei.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import aym.util.json.JsonMap;

import com.software.taobei.R;
import com.software.taobei.activity.MyProductInfoActivity;
import com.software.taobei.util.StringUtil;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

public class ShoppingSonOrderListAdapter extends HasClickAdapter {


	private Context context;
	/**
	 * The same list object handed to the base adapter, cast to JsonMap so getView can read product
	 * fields by key.
	 */
	private List<JsonMap<String, Object>> data;
	private int resId = 0;

	public ShoppingSonOrderListAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
		this.data = (List<JsonMap<String, Object>>) data;
		this.context = context;
	}

	public ShoppingSonOrderListAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, int defaultImgResource, int resId, ItemOneViewClickListener clickListener) {
		// Passes resId and clickListener on to the base adapter constructor; the first constructor
		// passes neither.
		super(context, data, resource, from, to, defaultImgResource, resId,clickListener);
		this.data = (List<JsonMap<String, Object>>) data;
		this.resId = resId;
		this.context = context;

	}


	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// Views are looked up inside the row the base adapter returns, so the layout must contain
		// the picture, name, amount and price ids used below.
		View v = super.getView(position, convertView, parent);
		ImageView i_s_pl_aiv_pic1 = (ImageView) v
				.findViewById(R.id.i_s_pl_aiv_pic1);
		// An empty Path skips the load and shows the default picture in place of the row's last one.
		if (!TextUtils.isEmpty(data.get(position).getStringNoNull("Path"))) {
			// Both memory-cache policies are set, so the picture is neither read from nor stored
			// in Picasso's memory cache; the default drawable shows while loading and on failure.
			Picasso.with(context)
					.load(data.get(position).getStringNoNull("Path"))
					.placeholder(R.drawable.default__product_zheng)
					.error(R.drawable.default__product_zheng)
					.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
					.priority(Picasso.Priority.HIGH).into(i_s_pl_aiv_pic1);
		} else {
			// Cancels any load still pending for this reused ImageView so that it cannot later
			// cover the default drawable.
			Picasso.with(context).cancelRequest(i_s_pl_aiv_pic1);
			i_s_pl_aiv_pic1.setImageResource(R.drawable.default__product_zheng);
		}

		TextView tv_ProductName = (TextView) v
				.findViewById(R.id.i_s_a_o_tv_productname);
		TextView tv_Amount = (TextView) v
				.findViewById(R.id.i_s_a_o_tv_productnum);
		TextView tv_FactPrice = (TextView) v
				.findViewById(R.id.i_s_a_o_tv_productprice);
		// Appending "" turns the raw value into text, so a null value shows as the word "null".
		tv_ProductName.setText(data.get(position).get("ProductName") + "");
		tv_Amount.setText(data.get(position).get("Amount") + "");
		// ProductType 2 shows the price formatted by StringUtil.StringTodouble2, followed by the
		// point sign, the point count and the point name when ProductPoint is above 0; e.g.
		// FactPrice "9.9" with ProductPoint 20 gives the formatted price, the sign, "20" and the
		// name. ProductType 3 shows points only; any other type leaves the price view as it was.
		if(data.get(position).getInt("ProductType") == 2) {
			if(data.get(position).getInt("ProductPoint") >0)
				tv_FactPrice.setText(StringUtil.StringTodouble2(
						data.get(position).getStringNoNull("FactPrice")) +
						context.getResources().getString(R.string.point_sign_empty) +
						data.get(position).getStringNoNull("ProductPoint") +
						context.getResources().getString(R.string.product_tv_pointname));
			else
				tv_FactPrice.setText(StringUtil.StringTodouble2(data.get(position).getStringNoNull("FactPrice")));
		}else if(data.get(position).getInt("ProductType") == 3) {
			tv_FactPrice.setText(data.get(position).getStringNoNull("ProductPoint") +
					context.getResources().getString(R.string.product_tv_pointname));
		}

		 // Each bind sets a new listener, so a tap opens the product page of the record now at
		 // this position, with the product name as msg1 and the product id as msg2.
		 i_s_pl_aiv_pic1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyProductInfoActivity.class);
                intent.putExtra("msg1", data.get(position).getString("ProductName"));
                intent.putExtra("msg2", data.get(position).getString("ProductId"));
                context.startActivity(intent);
            }
        });
		return v;
	}

}
