/*
 * Launches the app through the splash and checks MainActivity's tabs. The home tab shows data read
 * from server.store, and switching tabs changes the current child activity.
 */
package com.software.taobei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.software.taobei.activity.HomePageActivity;
import com.software.taobei.activity.ShoppingCartActivity;
import com.software.taobei.activity.UserActivity;

import org.junit.Test;

/** The start: the splash opens MainActivity, whose tabs show the home data, the cart and the user centre. */
public class StartTest extends AppTestBase {
	@Test
	public void splashOpensTabsWithHomeData() throws Exception {
		// Product 1 is renamed before launch, so seeing the new name proves the home list reads
		// the store.
		server.store.find("products", "Id", "1").put("ProductName", "开机测试手机");
		MainActivity main = launchApp();
		assertEquals(HomePageActivity.class, current(main).getClass());
		// 首页的数据来自替身后台：轮播分组标题、商品名
		waitFor("the home data", () -> texts(main).contains("配件好物") && texts(main).contains("开机测试手机"));
		assertTrue(texts(main).containsAll(java.util.Arrays.asList("新品推荐", "积分专区", "签到", "男装上新")));

		// Tab 2 is the cart and tab 3 the user centre.
		main.getTabHost().setCurrentTab(2);
		assertEquals(ShoppingCartActivity.class, current(main).getClass());
		main.getTabHost().setCurrentTab(3);
		assertEquals(UserActivity.class, current(main).getClass());
	}

	static Activity current(MainActivity main) {
		// The child activity the tab host last switched to, taken from TabActivity's
		// LocalActivityManager.
		return main.getLocalActivityManager().getCurrentActivity();
	}
}
