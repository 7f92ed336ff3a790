/*
 * Binds coupon rows. The superclass fills the mapped fields, then getView colours the card by the
 * type given at construction. It shows either a fixed amount with a currency sign or a discount
 * value with a discount sign. Type 1 uses the pink coupon background and pink text, and types 2
 * and 3 use the grey unused background and grey text. The two constructors that take no type leave
 * it at 0, so neither colour branch runs and the layout's own styling stays.
 */
package com.software.taobei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.view.listview.SimpleAsyImgAdapter;

import com.software.taobei.R;

import java.util.List;

/**
 * 我的优惠券适配器
 */
public class MyCouponAdapter extends SimpleAsyImgAdapter {
	private List<JsonMap<String, Object>> data;
	private Context context;
	/**
	 * Selects the colour scheme in getView. It is 0 unless the type constructor is used, and
	 * nothing shown changes it afterwards.
	 */
	private int type;
	/**
	 * Callback for a row's check icon, given the row position and that ImageView.
	 */
	public interface IVClickListenter {
		void sendData(int position, ImageView item_coupon_list_iv_check);
	}
	private IVClickListenter listener;

	public MyCouponAdapter(Context context,List<JsonMap<String, Object>> data, int resource,
						   String[] from, int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
		this.data = data;
		this.context = context;
	}
	public MyCouponAdapter(Context context,List<JsonMap<String, Object>> data, int resource,
						   String[] from, int[] to, int defaultImgResource,IVClickListenter listener) {
		super(context, data, resource, from, to, defaultImgResource);
		this.listener = listener;
		this.data = data;
		this.context = context;
	}

	public MyCouponAdapter(Context context, List<JsonMap<String, Object>> data,
			int resource, String[] from, int[] to, int defaultImgResource,
			int type) {
		super(context, data, resource, from, to, defaultImgResource);
		this.data = data;
		this.type = type;
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);

		/**
		 * 1可用背景 其他灰色背景
		 */
		RelativeLayout bg = (RelativeLayout) v
				.findViewById(R.id.item_coupon_list_rl);
		//名字
		TextView tvName=(TextView) v.findViewById(R.id.item_coupon_list_name);
		//人民币符号
		TextView tvMoneySign=(TextView) v.findViewById(R.id.item_coupon_list_tv_money_sign);
		TextView item_coupon_list_tv_discount_sign=(TextView) v.findViewById(R.id.item_coupon_list_tv_discount_sign);
		// 金额
		TextView item_coupon_list_tv_money=(TextView) v.findViewById(R.id.item_coupon_list_tv_money);

		//可用、不可用、过去的
		if (type == 1) {
			bg.setBackgroundResource(R.drawable.mycoupon);
			tvName.setTextColor(context.getResources().getColor(R.color.TextColorPink));
			tvMoneySign.setTextColor(context.getResources().getColor(R.color.TextColorPink));
			item_coupon_list_tv_discount_sign.setTextColor(context.getResources().getColor(R.color.TextColorPink));
			item_coupon_list_tv_money.setTextColor(context.getResources().getColor(R.color.TextColorPink));
		} else if (type == 2 || type == 3) {
			bg.setBackgroundResource(R.drawable.coupon_notuse);
			tvName.setTextColor(context.getResources().getColor(R.color.TextColorGray));
			tvMoneySign.setTextColor(context.getResources().getColor(R.color.TextColorGray));
			item_coupon_list_tv_discount_sign.setTextColor(context.getResources().getColor(R.color.TextColorGray));
			item_coupon_list_tv_money.setTextColor(context.getResources().getColor(R.color.TextColorGray));
		} 
		
		// DiscountType 0 means a fixed amount: show DiscountMoney with the currency sign and hide
		// the discount sign. Every other value is treated as a percentage discount.
		if(data.get(position).getInt("DiscountType") == 0){
			item_coupon_list_tv_money.setText(data.get(position).getStringNoNull("DiscountMoney"));
			item_coupon_list_tv_discount_sign.setVisibility(View.GONE);
			tvMoneySign.setVisibility(View.VISIBLE);
		}else{
			//折扣
			double discount = data.get(position)
					.getDouble("DiscountPercent") / 10.0;
			item_coupon_list_tv_money.setText("" + discount);
			// Both signs are toggled in each branch because the recycled view may come from a row
			// of the other discount type.
			item_coupon_list_tv_discount_sign.setVisibility(View.VISIBLE);
			tvMoneySign.setVisibility(View.GONE);

		}
		
		return v;
	}

}
