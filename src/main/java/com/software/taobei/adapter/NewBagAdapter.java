/*
 * Binds product rows. After the superclass maps the fields, getView loads the image from Path
 * through the application instance, shows ShowPrice and a struck-through MarketingPrice, and
 * writes DiscountRate as points. It then uses ProductType to choose which price and points parts
 * are visible. Type 2 shows the price, adding the separator and points only when DiscountRate is
 * above zero. Type 3 shows only the points. Other types keep the visibility the view already had.
 */
package com.software.taobei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import aym.util.json.JsonMap;

import com.software.taobei.MyApplication;
import com.software.taobei.R;
import com.software.taobei.util.StringUtil;

import java.util.List;
import java.util.Map;

public class NewBagAdapter extends HasClickAdapter {
	private List<JsonMap<String, Object>> data;
	private Context mContext;

	@SuppressWarnings("unchecked")
	public NewBagAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to,
			int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
		this.data = (List<JsonMap<String, Object>>) data;
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		/*
		 * 商品图片
		 */
		ImageView ivPic = (ImageView) v.findViewById(R.id.i_p_l_aiv_pic);

		String Path = data.get(position).getStringNoNull("Path");
		// Loads the image through the application instance with the row's Path, rather than
		// through the superclass's from/to mapping.
		MyApplication.getInstance().setImgUrl(ivPic, Path, 2);
		/*
		 * 价格
		 */
		TextView i_p_l_tv_price = (TextView) v.findViewById(R.id.i_p_l_tv_price);
		i_p_l_tv_price.setText(StringUtil.StringTodouble(data.get(position).getStringNoNull("ShowPrice")));
		/*
		 * 市场价
		 */
		TextView i_p_l_tv_showprice = (TextView) v.findViewById(R.id.i_p_l_tv_showprice);
		// Market price uses StringTodouble2 while the sale price above uses StringTodouble. It is
		// struck through to mark it as the old price.
		i_p_l_tv_showprice.setText(StringUtil.StringTodouble2(data.get(position).getStringNoNull("MarketingPrice")));
		StringUtil.setStrikeTrue(i_p_l_tv_showprice);
		/*
		 * 最高抵扣金额
		 * 分隔符
		 * 积分
		 */
		TextView i_p_l_tv_point_sign = (TextView) v.findViewById(R.id.i_p_l_tv_point_sign);
		TextView i_p_l_tv_price_sign = (TextView) v.findViewById(R.id.i_p_l_tv_price_qianzhui);
		TextView i_p_l_tv_point = (TextView) v.findViewById(R.id.i_p_l_tv_point);
		// The points text is always set, and only its visibility changes below. Example:
		// DiscountRate 50 shows "50" followed by the points-name resource.
		i_p_l_tv_point.setText(data.get(position).getInt("DiscountRate") + mContext.getResources().getString(R.string.product_tv_pointname));

		// Both branches set all four views, because a recycled view may carry visibility left over
		// from a product of the other type.
		if (data.get(position).getInt("ProductType") == 2) {//3商品类别 2以现金购买为主 3以积分购买为主
			if (data.get(position).getInt("DiscountRate") > 0) {
				i_p_l_tv_price_sign.setVisibility(View.VISIBLE);
				i_p_l_tv_price.setVisibility(View.VISIBLE);
				i_p_l_tv_point_sign.setVisibility(View.VISIBLE);
				i_p_l_tv_point.setVisibility(View.VISIBLE);
			} else {
				i_p_l_tv_price_sign.setVisibility(View.VISIBLE);
				i_p_l_tv_price.setVisibility(View.VISIBLE);
				i_p_l_tv_point_sign.setVisibility(View.GONE);
				i_p_l_tv_point.setVisibility(View.GONE);
			}
		} else if (data.get(position).getInt("ProductType") == 3) {
			i_p_l_tv_price_sign.setVisibility(View.GONE);
			i_p_l_tv_price.setVisibility(View.GONE);
			i_p_l_tv_point_sign.setVisibility(View.GONE);
			i_p_l_tv_point.setVisibility(View.VISIBLE);
		}
		return v;
	}
}
