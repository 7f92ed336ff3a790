/*
 * Drives add-to-cart from the product screen and the cart tab of MainActivity, for a guest and for
 * a signed-in user, checking the tab badge, the guest cart held in MyApplication and the server's
 * "cart" store. launch() starts the app before each test, so main is set before badge() or
 * cartTab() are used. The helpers add a product and wait for its confirmation dialog, find a cart
 * row by product name, read stored amounts and follow a settlement into the order screen. The last
 * test covers the rules: the same spec merges into one line, amounts stay between 1 and stock, and
 * the guest cart merges into the user's at sign-in.
 */
package com.software.taobei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.software.taobei.activity.MyProductInfoActivity;
import com.software.taobei.activity.MyShoppingAddOrderActivity;
import com.software.taobei.activity.ShoppingCartActivity;
import com.software.taobei.activity.UserLoginActivity;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 8, jobs 6-8: add to cart, the cart tab (buying a points product: OrderJobsTest); and the cart rules. */
public class CartJobsTest extends AppTestBase {
	private MainActivity main;

	@Before
	public void launch() throws Exception {
		main = launchApp();
	}

	private MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * The count shown on tab 2's indicator; an empty string while the indicator is hidden.
	 */
	private String badge() {
		TextView num = main.getTabHost().getTabWidget().getChildTabViewAt(2).findViewById(R.id.main_tab_tv_num);
		return num.getVisibility() == View.VISIBLE ? num.getText().toString() : "";
	}

	/** Adds the product as shown, confirming the spec popup when it opens; returns the product screen. */
	private MyProductInfoActivity addToCart(String id, String name) {
		MyProductInfoActivity a = openProduct(id, name);
		// The spec popup does not open for every product, so it is confirmed only when showing;
		// the wait then requires a dialog belonging to this product screen, because dialogs from
		// earlier screens stay in ShadowDialog's list.
		a.findViewById(R.id.btn_productinfo_addtoshoppingcar).performClick();
		PopupWindow spec = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (spec != null && spec.isShowing()) spec.getContentView().findViewById(R.id.productinfo_ppw_tv_sure).performClick();
		waitFor("the added dialog", () -> addedDialog() != null && addedDialog().findViewById(R.id.tv_goshoppingcar).getContext() == a);
		return a;
	}

	/** The "go to cart / keep shopping" dialog shown last. */
	private static Dialog addedDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Scans from the newest dialog back, returning the latest showing one that has the
		// go-to-cart button.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.tv_goshoppingcar) != null) return shown.get(i);
		}
		return null;
	}

	private ShoppingCartActivity cartTab() {
		// Tab index 2 is the cart.
		main.getTabHost().setCurrentTab(2);
		return (ShoppingCartActivity) main.getLocalActivityManager().getActivity("ShoppingCartActivity");
	}

	/** The cart row showing the given product name. */
	private View row(ShoppingCartActivity cart, String name) {
		// Climbs from the TextView showing the name up to the list's direct child, so that row's
		// own buttons can be found by id.
		waitFor("the row " + name, () -> find(cart.getWindow().getDecorView(), name) != null);
		View v = find(cart.getWindow().getDecorView(), name);
		while (!(v.getParent() instanceof ListView)) v = (View) v.getParent();
		return v;
	}

	private int cartAmount(String cartId) throws Exception {
		JSONObject row = server.store.find("cart", "Id", cartId);
		// A missing row reads as 0, which is how a deleted line is checked.
		return row == null ? 0 : row.getInt("Amount");
	}

	private static void settled(Activity from, double total, int items) throws Exception {
		Intent intent = startedIntent(from, MyShoppingAddOrderActivity.class);
		// msg1 carries the total as a double (compared within 0.001) and msg2 the chosen lines as
		// a JSON list; the order screen is then expected to show the signed-in user's consignee.
		assertEquals(total, intent.getDoubleExtra("msg1", -1), 0.001);
		assertEquals(items, JsonParseHelper.getList_JsonMap(intent.getStringExtra("msg2")).size());
		MyShoppingAddOrderActivity order = start(MyShoppingAddOrderActivity.class, intent);
		TextView goods = order.findViewById(R.id.s_a_o_tv_shangpinprice);
		waitFor("the order screen", () -> goods.getText().length() > 0);
		assertTrue(texts(order).contains("张三"));
	}

	@Test
	public void addToCartAsGuestAndSignedIn() throws Exception {
		addToCart("12", "黄油曲奇 铁盒装");
		assertEquals("1", badge());
		addToCart("1", "星辰手机X1 全网通");
		assertEquals("2", badge());
		assertEquals(2, app().getShoppingCartNoUser().size());
		// Product 4 is sold out: confirming its spec only shows a toast and leaves the guest cart
		// at two lines.
		MyProductInfoActivity soldOut = openProduct("4", "蓝牙耳机 降噪版");
		soldOut.findViewById(R.id.btn_productinfo_addtoshoppingcar).performClick();
		popup().findViewById(R.id.productinfo_ppw_tv_sure).performClick();
		assertEquals("该商品暂时缺货", toast());
		assertEquals(2, app().getShoppingCartNoUser().size());

		// Emptying the guest cart first keeps the badge below down to the user's own lines.
		app().getShoppingCartNoUser().clear();
		signIn("zhangsan");
		MyProductInfoActivity a = addToCart("12", "黄油曲奇 铁盒装");
		assertEquals(2, cartAmount("3"));
		waitFor("the badge to show the user's cart", () -> "5".equals(badge()));
		addedDialog().findViewById(R.id.tv_goshoppingcar).performClick();
		assertEquals(2, main.getTabHost().getCurrentTab());
		waitFor("the product screen to close", a::isFinishing);
	}

	@Test
	public void guestAddingAChosenSpecAgainAddsTheChosenQuantity() throws Exception {
		// Each round picks 128G and presses plus once, so it adds 2; the second round merges into
		// the same guest line, giving 2 + 2 = 4.
		for (int n = 0; n < 2; n++) {
			MyProductInfoActivity a = openProduct("1", "星辰手机X1 全网通");
			a.findViewById(R.id.productinfo_rl_selectspec).performClick();
			View p = popup();
			waitFor("the spec values", () -> find(p, "128G") != null);
			clickText(p, "128G");
			p.findViewById(R.id.productinfo_ppw_tv_num_jia).performClick();
			p.findViewById(R.id.productinfo_ppw_tv_sure).performClick();
			waitFor("the added dialog", () -> addedDialog() != null && addedDialog().findViewById(R.id.tv_goshoppingcar).getContext() == a);
		}
		List<JsonMap<String, Object>> guest = app().getShoppingCartNoUser();
		assertEquals(1, guest.size());
		assertEquals(4, guest.get(0).getInt("Amount"));
	}

	@Test
	public void cartTabListsChangesDeletesAndSettles() throws Exception {
		signIn("zhangsan");
		ShoppingCartActivity cart = cartTab();
		waitFor("the user's cart", () -> texts(cart).contains("黄油曲奇"));
		assertTrue(texts(cart).toString(), texts(cart).containsAll(List.of("快充数据线 2米", "纯棉圆领T恤 白色 M", "美味零食铺")));
		// The signed-in user's seed cart totals 4.
		assertEquals("4", badge());

		// Plus on the cable line: badge 4 → 5, stored amount 1 → 2.
		row(cart, "快充数据线 2米").findViewById(R.id.i_s_c_tv_plus).performClick();
		waitFor("the new amount", () -> "5".equals(badge()));
		assertEquals(2, cartAmount("1"));
		// Deleting the cookie line (amount 1) removes its stored row and brings the badge back
		// from 5 to 4.
		row(cart, "黄油曲奇").findViewById(R.id.i_s_c_tv_delete).performClick();
		waitFor("the deleted line to go", () -> !texts(cart).contains("黄油曲奇"));
		assertEquals(0, cartAmount("3"));
		assertEquals("4", badge());

		// Settling with nothing selected only shows a toast.
		cart.findViewById(R.id.s_c_btn_settle).performClick();
		assertEquals("请选择要结算的商品", toast());
		cart.findViewById(R.id.s_c_iv_selectall).performClick();
		assertTrue(texts(cart).contains("￥188.00"));
		cart.findViewById(R.id.s_c_btn_settle).performClick();
		waitFor("the settlement", () -> shadowOf(cart).peekNextStartedActivity() != null);
		settled(cart, 188, 2);

		// The product screen's cart button switches MainActivity from tab 0 to the cart tab and
		// closes the product screen.
		MyProductInfoActivity product = openProduct("3", "快充数据线 Type-C");
		main.getTabHost().setCurrentTab(0);
		product.findViewById(R.id.ll_productinfo_shoppingcar).performClick();
		assertEquals(2, main.getTabHost().getCurrentTab());
		waitFor("the product screen to close", product::isFinishing);
	}

	@Test
	public void cartRulesMergeSameSkuBoundAmountsAndMergeTheGuestCartAtSignIn() throws Exception {
		// Stock of product 12's first spec is set to 2 so the upper bound is reached quickly.
		server.store.find("products", "Id", "12").getJSONArray("Skus").getJSONObject(0).put("Stock", 2);
		// 游客：同一商品同一规格合并为一条；数量在 1 到库存之间
		addToCart("12", "黄油曲奇 铁盒装");
		addToCart("12", "黄油曲奇 铁盒装");
		List<JsonMap<String, Object>> guest = app().getShoppingCartNoUser();
		assertEquals(1, guest.size());
		assertEquals(2, guest.get(0).getInt("Amount"));
		ShoppingCartActivity cart = cartTab();
		assertEquals("2", badge());
		// Three minus clicks from 2 stop at 1; three plus clicks from 1 stop at 2 with the stock
		// toast.
		for (int i = 0; i < 3; i++) row(cart, "黄油曲奇").findViewById(R.id.i_s_c_tv_minus).performClick();
		assertEquals(1, guest.get(0).getInt("Amount"));
		for (int i = 0; i < 3; i++) row(cart, "黄油曲奇").findViewById(R.id.i_s_c_tv_plus).performClick();
		assertEquals(2, guest.get(0).getInt("Amount"));
		assertEquals("库存不足", toast());

		// 游客结算先登录；登录后游客购物车并入用户购物车（同一规格相加，不超过库存）
		cart.findViewById(R.id.s_c_iv_selectall).performClick();
		// A guest must sign in before settling, so the login screen opens instead of the order
		// screen.
		cart.findViewById(R.id.s_c_btn_settle).performClick();
		assertEquals("请先登录", toast());
		UserLoginActivity login = (UserLoginActivity) next(cart);
		type(login, R.id.u_l_et_uname, "zhangsan");
		type(login, R.id.u_l_et_upwd, "123456");
		login.findViewById(R.id.u_l_ib_login).performClick();
		waitFor("the sign-in", login::isFinishing);
		main.getTabHost().setCurrentTab(0);
		cartTab();
		waitFor("the merged cart", () -> "5".equals(badge()) && !cart.loadingToast.isShowing());
		assertEquals(2, cartAmount("3"));
		assertTrue(guest.isEmpty());

		// 登录后同样：不超过库存，不少于1；改数量的请求先亮出加载框，拒绝的不发请求
		ShadowToast.reset();
		row(cart, "黄油曲奇").findViewById(R.id.i_s_c_tv_plus).performClick();
		assertEquals("库存不足", toast());
		// A plus past stock shows the toast without the loading box, so no request was sent.
		assertFalse(cart.loadingToast.isShowing());
		row(cart, "快充数据线 2米").findViewById(R.id.i_s_c_tv_minus).performClick();
		// Minus at 1 is refused the same way: the line stays 1 in the screen and the store, and
		// the badge stays 5.
		assertFalse(cart.loadingToast.isShowing());
		assertEquals("1", ((TextView) row(cart, "快充数据线 2米").findViewById(R.id.i_s_c_tv_num)).getText().toString());
		assertEquals(1, cartAmount("1"));
		assertEquals("5", badge());
	}
}
