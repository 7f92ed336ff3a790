/*
 * Binds each large home-page product cell. After the superclass fills the mapped fields, getView
 * sets a struck-through market price, the price label chosen by ProductType, an image height
 * derived from the screen width, and whether the promotion strip is visible. Taps on the buy area
 * are not handled here: they go to the caller's IBuyItemCallBack with the position and the whole
 * list. The list, the callback and the width are fixed at construction, and one layout helper is
 * created per adapter and reused for every row.
 */
package com.software.taobei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.view.asyimgview.AsyImgView;

import com.software.taobei.R;
import com.software.taobei.util.IndexPictureLocationUtil;
import com.software.taobei.util.StringUtil;

import java.util.List;
import java.util.Map;

public class HomePageShuAdapter extends HasClickAdapter {

	private Context context;
	private List<JsonMap<String, Object>> data;
	/**
	 * Receives buy taps. onClick calls it without a null check, so a callback must be supplied
	 * whenever the layout contains the buy area.
	 */
	private IBuyItemCallBack iBuyItemCallBack;
	/**
	 * Screen width in pixels, passed in rather than measured here, and used to size the product
	 * image.
	 */
	private int widthPixels;
	private  IndexPictureLocationUtil form;

	@SuppressWarnings("unchecked")
	public HomePageShuAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, int defaultImgResource,
			IBuyItemCallBack iBuyItemCallBack,int widthPixels) {
		super(context, data, resource, from, to, defaultImgResource);
		this.context = context;
		this.data = (List<JsonMap<String, Object>>) data;
		this.iBuyItemCallBack = iBuyItemCallBack;
		this.widthPixels=widthPixels;
		form= new IndexPictureLocationUtil();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);

		/*
		 * 市场价
		 */
		TextView homepage_item_big_tv_actprice = (TextView) v
				.findViewById(R.id.homepage_item_big_tv_actprice);
		// Reads the key exactly as spelled in the data. The text is then struck through to mark it
		// as the old price.
		homepage_item_big_tv_actprice.setText(StringUtil.StringTodouble(data
				.get(position).getStringNoNull("marketPice")));
		StringUtil.setStrikeTrue(homepage_item_big_tv_actprice);
		LinearLayout homepage_item_big_tv_buy = (LinearLayout) v
				.findViewById(R.id.homepage_item_big_tv_buy);
		// A new listener is set on every bind and replaces the one on the recycled view, so the
		// captured position always matches the row now shown.
		homepage_item_big_tv_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				iBuyItemCallBack.buyItem(position, data);
			}
		});

		/*
		 * 价格
		 */
		TextView homepage_item_big_tv_style = (TextView) v
				.findViewById(R.id.homepage_item_big_tv_style);
		// Same price rule as the small cell. Type 2 shows the price, plus the separator and points
		// when MaxDiscountNum > 0. Type 3 shows the points only. Other types leave the text
		// untouched.
		if (data.get(position).getInt("ProductType") == 2) {// 3商品类别 2以现金购买为主
															// 3以积分购买为主
			if (data.get(position).getInt("MaxDiscountNum") > 0) {// 大于零的最高抵扣金额
																	// 抵扣金额
				homepage_item_big_tv_style.setText(StringUtil
						.StringTodouble2(data.get(position).getStringNoNull(
								"Price"))
						+ context.getResources().getString(
								R.string.point_sign_empty)
						+ data.get(position).getStringNoNull("MaxDiscountNum")
						+ context.getResources().getString(
								R.string.product_tv_pointname));
			} else {
				homepage_item_big_tv_style.setText(StringUtil
						.StringTodouble2(data.get(position).getStringNoNull(
								"Price")));
			}
		} else if (data.get(position).getInt("ProductType") == 3) {
			homepage_item_big_tv_style.setText(data.get(position)
					.getStringNoNull("MaxDiscountNum")
					+ context.getResources().getString(
							R.string.product_tv_pointname));
		}
		
		AsyImgView homepage_item_big_aiv_image = (AsyImgView) v
				.findViewById(R.id.homepage_item_big_aiv_image);
		//适配商品图的大小
		LinearLayout.LayoutParams image_parames=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, form.getProductHeight(widthPixels));
		// Width fills the parent, and the height comes from the helper given widthPixels. This is
		// re-applied on each bind because a recycled view keeps the params of its previous row.
		homepage_item_big_aiv_image.setLayoutParams(image_parames);
		
		/*
		 * 判断是否有促销字样
		 */
		LinearLayout homepage_bigup_ll_isvisible=(LinearLayout) v
				.findViewById(R.id.homepage_bigup_ll_isvisible);
			// Only rows whose Type is exactly "ProductDetail" show the strip. The GONE branch
			// matters because a recycled view may still have the strip visible from another row.
			if (data.get(position).getStringNoNull("Type").equals("ProductDetail")) {// 有促销商品
				
				homepage_bigup_ll_isvisible.setVisibility(View.VISIBLE);
			} else {
				//没有促销商品
				homepage_bigup_ll_isvisible.setVisibility(View.GONE);
			}
		
		return v;
	}

	/**
	 * Implemented by the hosting screen. It receives the tapped row index and the adapter's list
	 * so it can look up that product.
	 */
	public interface IBuyItemCallBack {
		void buyItem(int position, List<JsonMap<String, Object>> data);
	}
}
