package com.software.taobei.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.software.taobei.R;
import com.software.taobei.activity.ShopInfoDetailActivity;

/**
 * 店铺首页右上角"更多"按钮下弹出的菜单
 */
public class TitlePopup extends PopupWindow {
	private Context mContext;
	private String shopId;

	public TitlePopup(Context context, int width, int height, String shopId) {
		super(LayoutInflater.from(context).inflate(R.layout.popup_shop_more, null), width, height, true);
		this.mContext = context;
		this.shopId = shopId;
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		// 店铺详情
		getContentView().findViewById(R.id.popup_shop_more_tv_detail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				Intent intent = new Intent(mContext, ShopInfoDetailActivity.class);
				intent.putExtra("msg1", TitlePopup.this.shopId);
				mContext.startActivity(intent);
			}
		});
	}

	/**
	 * 显示在按钮下方
	 */
	public void show(View anchor) {
		showAsDropDown(anchor);
	}
}
