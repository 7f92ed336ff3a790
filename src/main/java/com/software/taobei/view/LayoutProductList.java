package com.software.taobei.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.software.taobei.R;

/**
 * 商品列表页：上方排序栏（新品、销量、价格），下方分页商品列表和无数据提示。
 * 排序类型 OrderType：1 销量，2 新品（默认），3 价格；再次点选当前排序时切换升序/降序（isSequence为true是升序）。
 */
public class LayoutProductList extends LinearLayout implements View.OnClickListener {

	/**
	 * 排序改变时回调，页面按新的排序重新加载数据
	 */
	public interface IFlushDataCallBack {
		void fulshData(int type, boolean isSequence);
	}

	private static final int TYPE_SALES = 1;
	private static final int TYPE_DEFAULT = 2;
	private static final int TYPE_PRICE = 3;

	private IFlushDataCallBack callBack;
	private TextView tv_default;
	private TextView tv_sales;
	private TextView tv_price;
	private int type = TYPE_DEFAULT;
	private boolean isSequence = false;

	public LayoutProductList(Context context) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.layout_product_list, this, true);
		tv_default = (TextView) findViewById(R.id.lpl_tv_sort_default);
		tv_sales = (TextView) findViewById(R.id.lpl_tv_sort_sales);
		tv_price = (TextView) findViewById(R.id.lpl_tv_sort_price);
		tv_default.setOnClickListener(this);
		tv_sales.setOnClickListener(this);
		tv_price.setOnClickListener(this);
		showSort();
	}

	public void setCallBack(IFlushDataCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void onClick(View v) {
		int newType;
		if (v == tv_sales) {
			newType = TYPE_SALES;
		} else if (v == tv_price) {
			newType = TYPE_PRICE;
		} else {
			newType = TYPE_DEFAULT;
		}
		// 同一排序再次点击切换升降序，换排序时从降序开始
		if (newType == type) {
			isSequence = !isSequence;
		} else {
			type = newType;
			isSequence = false;
		}
		showSort();
		if (callBack != null) {
			callBack.fulshData(type, isSequence);
		}
	}

	/**
	 * 选中的排序标红，并显示升降序箭头
	 */
	private void showSort() {
		String arrow = isSequence ? "↑" : "↓";
		setSortText(tv_default, "新品", type == TYPE_DEFAULT, arrow);
		setSortText(tv_sales, "销量", type == TYPE_SALES, arrow);
		setSortText(tv_price, "价格", type == TYPE_PRICE, arrow);
	}

	private void setSortText(TextView tv, String name, boolean selected, String arrow) {
		tv.setText(selected ? name + arrow : name);
		tv.setTextColor(selected ? 0xFFE4393C : 0xFF333333);
	}
}
