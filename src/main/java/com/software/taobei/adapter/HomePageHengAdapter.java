/*
 * Fills in the price line of each small home-page product cell after the superclass has bound the
 * mapped fields. The label depends on ProductType. Type 2 shows the cash price, and adds a
 * separator and the points amount when MaxDiscountNum is above zero. Type 3 shows only the points
 * amount. Any other type leaves the text as the view already holds it.
 */
package com.software.taobei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aym.util.json.JsonMap;

import com.software.taobei.R;
import com.software.taobei.util.StringUtil;

import java.util.List;
import java.util.Map;

/**
 * 首页横的子控件适配器
 */
public class HomePageHengAdapter extends HasClickAdapter {
	/**
	 * The same list the superclass receives, cast so getView can read typed fields by position.
	 */
	private List<JsonMap<String, Object>> data;
	private Context mContext;
	private int resId = 0;

	@SuppressWarnings("unchecked")
	public HomePageHengAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
		this.data =  (List<JsonMap<String, Object>>) data;
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		/*
		 * 价格
		 */
		TextView homepage_item_small_tv_price = (TextView) v
				.findViewById(R.id.homepage_item_small_tv_price);
		// Example: Price "12.5" with MaxDiscountNum 30 gives the StringTodouble2 result, then the
		// separator resource, then "30" and the points-name resource. With MaxDiscountNum 0, only
		// the formatted price is shown.
		if (data.get(position).getInt("ProductType") == 2) {// 3商品类别 2以现金购买为主 3以积分购买为主
			if (data.get(position).getInt("MaxDiscountNum") > 0) {// 大于零的最高抵扣金额 抵扣金额
				homepage_item_small_tv_price.setText(StringUtil
						.StringTodouble2(data.get(position).getStringNoNull(
								"Price"))
						+ mContext.getResources().getString(
								R.string.point_sign_empty)
						+ data.get(position).getStringNoNull("MaxDiscountNum")
						+ mContext.getResources().getString(
								R.string.product_tv_pointname));
			} else {
				homepage_item_small_tv_price.setText(StringUtil
						.StringTodouble2(data.get(position).getStringNoNull(
								"Price")));
			}
		} else if (data.get(position).getInt("ProductType") == 3) {
			homepage_item_small_tv_price.setText(data.get(position)
					.getStringNoNull("MaxDiscountNum")
					+ mContext.getResources().getString(
							R.string.product_tv_pointname));
		}
		return v;
	}

}
