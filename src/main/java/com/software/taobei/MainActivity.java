/*
 * Hosts the four main tabs, each running its own activity, and keeps the count badge on the
 * shopping-cart tab. It registers itself with the application object in onCreate, and the two
 * flush methods read the cart count from that application object to show or hide the badge.
 */
package com.software.taobei;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.software.taobei.activity.HomePageActivity;
import com.software.taobei.activity.ProductActivity;
import com.software.taobei.activity.ShoppingCartActivity;
import com.software.taobei.activity.UserActivity;

/**
 * 主页面：首页、分类、购物车、个人中心四个标签
 */
public class MainActivity extends TabActivity {
	/** 购物车标签上的商品数量 */
	private TextView tv_cartnum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		((MyApplication) getApplication()).setMain(this);
		TabHost tabHost = getTabHost();
		addTab(tabHost, R.string.main_tab1, HomePageActivity.class);
		addTab(tabHost, R.string.main_tab2, ProductActivity.class);
		// Only the cart tab's indicator is kept: its count TextView is the one that showCartNum
		// updates.
		tv_cartnum = (TextView) addTab(tabHost, R.string.main_tab3, ShoppingCartActivity.class).findViewById(R.id.main_tab_tv_num);
		addTab(tabHost, R.string.main_tab4, UserActivity.class);
	}

	/**
	 * Builds a custom indicator with the label and uses the activity's simple class name as the
	 * tab tag. It returns the indicator so the caller can reach its child views.
	 */
	private View addTab(TabHost tabHost, int labelResId, Class<?> cls) {
		View indicator = getLayoutInflater().inflate(R.layout.item_main_tab, null);
		((TextView) indicator.findViewById(R.id.main_tab_tv_name)).setText(labelResId);
		tabHost.addTab(tabHost.newTabSpec(cls.getSimpleName()).setIndicator(indicator).setContent(new Intent(this, cls)));
		return indicator;
	}

	/**
	 * 刷新购物车标签上的数量（登录用户）
	 */
	public void flushShoppingCatrProCount(String yesNo) {
		// Any value other than "yes", including null, gives 0, which hides the badge.
		showCartNum("yes".equals(yesNo) ? ((MyApplication) getApplication()).getShoppingCarNum() : 0);
	}

	/**
	 * 刷新购物车标签上的数量（未登录）
	 */
	public void flushShoppingCatrProCountUnLogin(String yesNo) {
		showCartNum("yes".equals(yesNo) ? ((MyApplication) getApplication()).getShoppingCarNumunlogin() : 0);
	}

	private void showCartNum(int num) {
		tv_cartnum.setText(String.valueOf(num));
		// A count of zero or below hides the badge, although the text is still set.
		tv_cartnum.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
	}
}
