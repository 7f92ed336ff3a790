/*
 * Binds each cell of the home-page grid. After the superclass maps the fields, getView writes
 * ShowPrice as a yuan amount with two decimals and makes the product image a square sized from
 * half the screen width minus a margin.
 */
package com.software.taobei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.view.asyimgview.AsyImgView;

import com.software.taobei.R;
import com.software.taobei.util.UnitTransformUtil;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/**
 * 首页下的gridview适配器
 */
public class IndexGridViewAdapter extends HasClickAdapter {
	private Context mContext;
	private List<JsonMap<String, Object>> data;
	private int resId = 0;

	@SuppressWarnings("unchecked")
	public IndexGridViewAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
		this.data = (List<JsonMap<String, Object>>) data;
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		/*
		 * 销售价格
		 */
		TextView tv_price = (TextView) v
				.findViewById(R.id.index_item_gridview_tv_price);
		// Example: ShowPrice "8.5" shows "￥8.50". Double.parseDouble throws NumberFormatException
		// on any text that is not a number, so ShowPrice must be numeric.
		tv_price.setText("￥"+new DecimalFormat("0.00").format(Double.parseDouble( data.get(position).getStringNoNull("ShowPrice"))));
		/*
		 * 市场价格
		 */
		data.get(position).getStringNoNull("MarketingPrice");
		/*
		 * 商品图片
		 */
		AsyImgView aiv_rendian_pic = (AsyImgView) v
				.findViewById(R.id.index_item_gridview_aiv);
		ViewGroup.LayoutParams params = aiv_rendian_pic.getLayoutParams();
		// Example: a screen width of 1080 gives 1080 / 2 - 10 = 530. Integer division drops the
		// half from an odd width.
		int  width = UnitTransformUtil.getScreenWidth(mContext) / 2-10;
		params.height = width;
		params.width = width;
		aiv_rendian_pic.setLayoutParams(params);
		return v;
	}
}
