/*
 * Builds a full-width share popup from a layout whose four share items all report to one click
 * listener. The caller tells the items apart by view id and must show the window itself.
 */
package com.software.taobei.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.software.taobei.R;

/**
 * 分享弹窗：微信、朋友圈、QQ、新浪微博，点击交给调用者的监听处理
 */
public class SharePopWindows extends PopupWindow {

	public SharePopWindows(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.sharepopwindows, null);
		view.findViewById(R.id.productinfo_ppw_share_ll_wechat).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.productinfo_ppw_share_ll_circle).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.productinfo_ppw_share_ll_myqq).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.productinfo_ppw_share_ll_sina).setOnClickListener(itemsOnClick);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 点击弹窗外部或返回键时关闭
		setFocusable(true);
		setOutsideTouchable(true);
		// PopupWindow relies on a background drawable to handle outside taps and back presses. A
		// fully transparent one leaves only the inflated layout visible.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
}
