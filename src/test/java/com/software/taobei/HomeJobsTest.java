/*
 * Robolectric tests for the splash update check, the home tab, daily sign-in, the lottery page,
 * the promotion screens, the live-order ticker and the no-network screen. Each test edits the
 * server fixture's store data before or during the run to shape the replies. Helpers raise the
 * update dialog from a crafted version record, wait for the home menu grid, tap grid entries by a
 * field of their item map, and simulate pull-to-refresh gestures with synthetic touch events.
 * Several tests point the mall.api system property at an unreachable address and then back at the
 * server, to make requests fail. Two tests set private countdown fields of AymActivity by
 * reflection to shorten its timers.
 */
package com.software.taobei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.software.taobei.activity.HomePageActivity;
import com.software.taobei.activity.MyProductInfoActivity;
import com.software.taobei.activity.NewBagActivity;
import com.software.taobei.activity.NoNetWorkActivity;
import com.software.taobei.activity.ProductAdvertisListActivity;
import com.software.taobei.activity.ShopListActivity;
import com.software.taobei.activity.UserLoginActivity;
import com.software.taobei.activity.WebViewActivity;
import com.software.taobei.util.Confing;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 6: splash and update, home tab, daily sign-in, lottery, promotions, live-order ticker, no network. */
public class HomeJobsTest extends AppTestBase {

	/**
	 * Writes a version 2.0 record with the given forced flag, starts the splash screen, and waits
	 * until a dialog is showing. The Description text is then checked, so callers know the dialog
	 * is the update prompt and not some other dialog.
	 */
	private Dialog updateDialog(boolean forced) throws Exception {
		server.store.data.getJSONObject("appVersion").put("VersionNo", "2.0").put("VersionPath", "/files/taobei-2.0.apk")
				.put("Description", "修复问题").put("IsConstraintNew", forced);
		start(InitActivity.class, new Intent());
		waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("修复问题"));
		return dialog;
	}

	@Test
	public void forcedUpdateDownloadsTheServedFile() throws Exception {
		// Real service binding is switched on so the download started by the confirm button
		// actually runs and writes the file. The finally block clears the property so later tests
		// keep the default.
		System.setProperty("robolectric.bindRealServices", "true");
		try {
			Dialog dialog = updateDialog(true);
			// A forced update hides the cancel button and cannot be dismissed.
			assertFalse(dialog.findViewById(R.id.exit_cancel).isShown());
			assertFalse(shadowOf(dialog).isCancelable());
			dialog.findViewById(R.id.exit_sure).performClick();
			// Confirming moves on to the main screen while the download continues.
			assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
			File apk = new File(Confing.productPath, "taobei-2.0.apk");
			// The file is checked first for existence and then for a non-zero length, because it
			// may exist before its bytes arrive.
			waitFor("the download", apk::exists);
			waitFor("the whole file", () -> apk.length() > 0);
		} finally {
			System.clearProperty("robolectric.bindRealServices");
		}
	}

	@Test
	public void optionalUpdateCanBeSkipped() throws Exception {
		Dialog dialog = updateDialog(false);
		// An optional update can be cancelled. Skipping it still opens the main screen and starts
		// no download service.
		assertTrue(shadowOf(dialog).isCancelable());
		assertTrue(dialog.findViewById(R.id.exit_cancel).isShown());
		dialog.findViewById(R.id.exit_cancel).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void splashGoesOnWhenTheUpdateIsBackedOutOrTheCheckRefused() throws Exception {
		org.robolectric.shadows.ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Backing out of the optional dialog also lets the splash continue to the main screen.
		updateDialog(false).onBackPressed();
		waitFor("the main screen", () -> app.peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());

		server.store.data.remove("appVersion");// 没有版本信息时后台回失败
		// With no version record the check fails and shows a toast, and the splash still goes on
		// to the main screen.
		start(InitActivity.class, new Intent());
		awaitToast("暂无版本信息");
		waitFor("the main screen", () -> app.peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Launches the app and returns the tab host's current activity, the home page. It waits until
	 * the menu grid has items, which shows the home data has been bound.
	 */
	private HomePageActivity home() throws Exception {
		MainActivity main = launchApp();
		HomePageActivity home = (HomePageActivity) main.getLocalActivityManager().getCurrentActivity();
		waitFor("the home menu", () -> ((AdapterView<?>) home.findViewById(R.id.gv_index_class)).getCount() > 0);
		return home;
	}

	/** Taps the entry of a list or grid whose item has this value under this key. */
	private static void tap(Activity activity, int id, String key, String value) {
		AdapterView<?> view = (AdapterView<?>) activity.findViewById(id);
		for (int i = 0; i < view.getCount(); i++) {
			// Items are maps. The value is compared as a string, so a numeric field such as
			// ParamValue 15 matches the String argument.
			if (value.equals(String.valueOf(((Map<?, ?>) view.getItemAtPosition(i)).get(key)))) {
				clickRow(view, i);
				return;
			}
		}
		// The failure message lists the view's texts so the missing entry can be compared with
		// what was there.
		throw new AssertionError(key + " " + value + " not in " + texts(view));
	}

	/**
	 * Taps a home menu entry by its Title.
	 */
	private static void tap(Activity activity, String title) {
		tap(activity, R.id.gv_index_class, "Title", title);
	}

	/** Drags a pull-to-refresh view down (refresh) or up (next page) and lets go. */
	private static void pull(PullToRefreshBase<?> view, boolean down) {
		View content = (View) view.getRefreshableView();
		if (!down) content.scrollTo(0, ((android.view.ViewGroup) content).getChildAt(0).getHeight());// 先滑到底
		long t = SystemClock.uptimeMillis();
		// A pull down starts 10 px from the top and moves +15 px per step. A pull up starts 10 px
		// above the bottom and moves -15 px. Sixty steps give 900 px of travel either way.
		float y = down ? 10 : view.getHeight() - 10, step = down ? 15 : -15;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int i = 1; i <= 60; i++) {
			// Each move is stamped 10 ms later than the one before, so the drag spans 600 ms, and
			// the release at 700 ms ends it.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y += step, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 50, y, 0));
	}

	@Test
	public void homeEntriesOpenTheirTargetsAndPullRefreshes() throws Exception {
		HomePageActivity home = home();
		// The new-recommendations entry opens the plate list for plate id 10.
		tap(home, "新品推荐");
		Intent plate = startedIntent(home, com.software.taobei.activity.ProductAdvertisListActivity.class);
		assertEquals("10", plate.getStringExtra("msg2"));
		// 轮播广告自己翻页；第一张（3 张里的第 0 张）是商品详情
		AdapterView<?> banner = (AdapterView<?>) home.findViewById(R.id.i_g_guanggao);
		// The banner advances by itself. Subtracting first % 3 rounds the position down to a
		// multiple of three, for example 7 becomes 6, which lands on the first ad of the repeating
		// set.
		int first = banner.getSelectedItemPosition();
		waitFor("the banner to move on by itself", () -> banner.getSelectedItemPosition() > first);
		banner.performItemClick(null, first - first % 3, 0);
		assertEquals("1", startedIntent(home, MyProductInfoActivity.class).getStringExtra("msg2"));
		// An entry of the horizontal grid is found by ParamValue and opens product 15.
		tap(home, R.id.homepage_heng_gvns_one, "ParamValue", "15");
		assertEquals("15", startedIntent(home, MyProductInfoActivity.class).getStringExtra("msg2"));
		// 未登录时“我的订单”先去登录
		tap(home, "我的订单");
		// Without a login, My Orders goes to the login screen and shows the not-logged-in toast.
		startedIntent(home, UserLoginActivity.class);
		assertEquals(home.getString(R.string.user_nologin), toast());

		// Renaming the F4 ad on the server lets the refreshed home be recognised by its new title.
		server.store.find("homeAds", "Key", "F4").put("Title", "配件新到");
		pull((PullToRefreshBase<?>) home.findViewById(R.id.pull_refresh_scrollview_homeindex), true);
		waitFor("the refreshed home", () -> texts(home).contains("配件新到"));

		// The first back press only shows the exit hint and does not finish the home page.
		home.onBackPressed();
		assertEquals(home.getString(R.string.exit_tv_app), toast());
		assertFalse(home.isFinishing());
	}

	@Test
	public void dailySignInOncePerDay() throws Exception {
		// 替身的"现在"定在今天中午, 跑测试时跨过午夜也还是同一天
		server.store.clockOffset = LocalDate.now().atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
				- System.currentTimeMillis();
		signIn("zhangsan");
		// user is the live server record, so its Points value shows the server's updates without
		// fetching it again.
		JSONObject user = zhangsan();
		int points = user.optInt("Points");
		HomePageActivity home = home();
		tap(home, "签到");
		awaitToast(home.getString(R.string.homepage_four_ok));
		// A successful sign-in adds 10 points. A second tap on the same day shows a toast and adds
		// nothing.
		assertEquals(points + 10, user.optInt("Points"));
		tap(home, "签到");
		awaitToast("今日已签到");
		assertEquals(points + 10, user.optInt("Points"));
		// Moving the server clock forward by one day makes the next tap count again, for a total
		// gain of 20.
		server.store.clockOffset += 24L * 3600 * 1000;
		tap(home, "签到");
		waitFor("the next day's sign-in", () -> user.optInt("Points") == points + 20);
	}

	@Test
	public void lotteryPageGetsTheUserId() throws Exception {
		// Adds a lottery entry of type ChouJiang to the home menu.
		server.store.find("homeAds", "Key", "AppMenu").getJSONArray("Ads")
				.put(new JSONObject().put("ImagePath", "").put("Type", "ChouJiang").put("ParamValue", "").put("Title", "幸运抽奖"));
		signIn("lisi");
		HomePageActivity home = home();
		tap(home, "幸运抽奖");
		Activity page = started(home, WebViewActivity.class);
		assertTrue(texts(page).contains("幸运抽奖"));
		WebView web = (WebView) page.findViewById(R.id.webview_wv_content);
		// The lottery page URL carries the signed-in user's id, which is 2 for lisi.
		assertEquals("http://h5.shop.example//WeChatAreaUser/LuckDraw?UserId=2", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void promotionScreensShowTheirPlates() throws Exception {
		HomePageActivity home = home();
		// 积分专区：12 件积分商品，两页，第三页是空页，列表停在 12 件
		for (String id : new String[]{"2", "4", "7", "9", "11"}) server.store.find("products", "Id", id).put("MaxDiscountNum", 5);
		// The points zone loads ten items first. Each pull-up loads the next page, and the third
		// pull finds an empty page.
		tap(home, "积分专区");
		Activity points = next(home);
		AdapterView<?> grid = (AdapterView<?>) points.findViewById(R.id.productadvertis_newgoods_gv);
		waitFor("the first page", () -> grid.getCount() == 10);
		AdapterView<?> banner = (AdapterView<?>) points.findViewById(R.id.i_g_guanggao);
		waitFor("the banner", () -> banner.getCount() > 0);
		pull((PullToRefreshBase<?>) points.findViewById(R.id.pull_refresh_scrollview_homeindex), false);
		waitFor("the second page", () -> grid.getCount() == 12);
		pull((PullToRefreshBase<?>) points.findViewById(R.id.pull_refresh_scrollview_homeindex), false);
		// Waiting for the refresh to stop confirms that the empty page was handled, and the grid
		// stays at 12.
		waitFor("the empty page", () -> !((PullToRefreshBase<?>) points.findViewById(R.id.pull_refresh_scrollview_homeindex)).isRefreshing());
		assertEquals(12, grid.getCount());
		// The banner item shown on the points screen opens product 13.
		banner.performItemClick(null, banner.getSelectedItemPosition(), 0);
		assertEquals("13", startedIntent(points, MyProductInfoActivity.class).getStringExtra("msg2"));

		tap(home, "新人礼包");
		Activity bag = next(home);
		AdapterView<?> bagList = (AdapterView<?>) bag.findViewById(R.id.p_a_l_lmlv_productlist);
		// The new-user bag lists at least four products, among them the phone stand.
		waitFor("the new-user bag", () -> bagList.getCount() >= 4);
		assertTrue(texts(bag).contains("手机支架 桌面折叠"));

		tap(home, "店中店");
		Activity portal = next(home);
		waitFor("the shop groups", () -> texts(portal).containsAll(Arrays.asList("数码家电", "服饰美食")));
		// The first shop group of the shop-in-shop portal opens a web page that shows the
		// introduction title and loads agreement note 3.
		clickRow((AdapterView<?>) portal.findViewById(R.id.shopinshop_gv_index_class), 0);
		Activity page = next(portal);
		assertTrue(texts(page).contains(page.getString(R.string.shop_in_shop_produce)));
		assertEquals("http://api.storefront.example/AgreementNote.aspx?Id=3",
				shadowOf((WebView) page.findViewById(R.id.webview_wv_content)).getLastLoadedUrl());

		// A home entry titled like an activity group opens ShopListActivity with that group's
		// shops.
		tap(home, "服饰美食");
		Activity shops = next(home);
		assertTrue(shops instanceof ShopListActivity);
		waitFor("the activity shops", () -> texts(shops).containsAll(Arrays.asList("潮流服饰店", "美味零食铺")));
	}

	@Test
	public void bannerKeepsItsAdsWhenARefreshBringsNone() throws Exception {
		HomePageActivity home = home();
		// The server now returns no banner ads. After the refresh the banner must keep its earlier
		// ads, so the first one still opens product 1.
		server.store.find("homeAds", "Key", "TopBanner").put("Ads", new JSONArray());
		server.store.find("homeAds", "Key", "F4").put("Title", "配件新到");
		pull((PullToRefreshBase<?>) home.findViewById(R.id.pull_refresh_scrollview_homeindex), true);
		waitFor("the refreshed home", () -> texts(home).contains("配件新到"));
		AdapterView<?> banner = (AdapterView<?>) home.findViewById(R.id.i_g_guanggao);
		int shown = banner.getSelectedItemPosition();
		banner.performItemClick(null, shown - shown % 3, 0);
		assertEquals("1", startedIntent(home, MyProductInfoActivity.class).getStringExtra("msg2"));
	}

	/** Points a plate at every product of the stand-in, more than one page of 10. */
	private JSONArray allProducts(String plateId) throws Exception {
		// Collects every product id into the plate's ProductIds. The array is returned so callers
		// can use its length as the total.
		JSONArray ids = new JSONArray();
		for (JSONObject p : server.store.rows("products")) ids.put(p.getString("Id"));
		server.store.find("homeAds", "Id", plateId).put("ProductIds", ids);
		return ids;
	}

	/**
	 * A plate screen takes a title as msg1 and the plate id as msg2.
	 */
	private static Intent plate(Class<?> screen, String id) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("msg1", "栏目").putExtra("msg2", id);
	}

	@Test
	public void plateGridLoadsItsFirstPageOnPullUpAfterItFailed() throws Exception {
		allProducts("10");
		System.setProperty("mall.api", "http://127.0.0.1:1");// 后端连不上: 广告两次, 商品一次
		Activity plate = start(ProductAdvertisListActivity.class, plate(ProductAdvertisListActivity.class, "10"));
		// Three toasts show that all three requests failed. Only then is the address restored, so
		// the pull-up must load page one and not page two.
		waitFor("the three failed requests", () -> ShadowToast.shownToastCount() == 3);
		System.setProperty("mall.api", server.address());
		AdapterView<?> grid = (AdapterView<?>) plate.findViewById(R.id.productadvertis_newgoods_gv);
		pull((PullToRefreshBase<?>) plate.findViewById(R.id.pull_refresh_scrollview_homeindex), false);
		waitFor("the first page", () -> grid.getCount() == 10);
	}

	@Test
	public void newBagShowsNoDataForAnEmptyPlateAndLoadsOnAfterAFailedPage() throws Exception {
		// A plate with no products shows the no-data view.
		server.store.find("homeAds", "Id", "13").put("ProductIds", new JSONArray());
		Activity empty = start(NewBagActivity.class, plate(NewBagActivity.class, "13"));
		waitFor("the no-data view", () -> empty.findViewById(R.id.rl_nodata).isShown());

		int count = allProducts("13").length();
		Activity bag = start(NewBagActivity.class, plate(NewBagActivity.class, "13"));
		ListView list = (ListView) bag.findViewById(R.id.p_a_l_lmlv_productlist);
		waitFor("the first page", () -> list.getCount() == 10);
		System.setProperty("mall.api", "http://127.0.0.1:1");// 第二页时后端连不上
		// Selecting row 9 requests page two, which fails with the network-error toast.
		list.setSelection(9);
		awaitToast(bag.getString(R.string.neterror));
		System.setProperty("mall.api", server.address());
		list.setSelection(0);
		// The list scrolls back to the top and waits until row 9 is off screen, so the next
		// selection reaches the end anew.
		waitFor("the top", () -> list.getFirstVisiblePosition() == 0 && list.getLastVisiblePosition() < 9);
		list.setSelection(9);
		// Page two is requested again after the failure, and the list grows to every product.
		waitFor("the second page", () -> list.getCount() == count);
	}

	@Test
	public void tickerShowsTheNewestOrder() throws Exception {
		JSONArray orders = server.store.list("orders");
		JSONObject order = orders.getJSONObject(orders.length() - 1);
		// The newest order gets status 2 and a creation time just over five minutes ago, so the
		// ticker reports five minutes.
		order.put("Status", 2).put("CreateTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new java.util.Date(System.currentTimeMillis() - 5 * 60 * 1000 - 3000)));
		HomePageActivity home = home();
		// checkorderseconds and orderdelete are private countdowns in AymActivity. They are set to
		// 1 by reflection so the ticker polls and hides without waiting out its normal delays.
		Field countdown = AymActivity.class.getDeclaredField("checkorderseconds");
		countdown.setAccessible(true);
		countdown.setInt(home, 1);// 不等 30 秒
		View ticker = home.findViewById(R.id.homepage_ll_sendmsg);
		waitFor("the ticker", ticker::isShown);
		List<String> texts = texts(ticker);
		// The ticker shows the order's city and its age in minutes.
		assertTrue(texts.toString(), texts.contains(order.optString("City") + home.getString(R.string.neworder_tv_sign2)));
		assertTrue(texts.toString(), texts.contains(home.getString(R.string.neworder_tv_sign) + "5" + home.getString(R.string.minutes_sign)));
		// Tapping the ticker opens the first product of that order.
		ticker.performClick();
		assertEquals(order.getJSONArray("ProductList").getJSONObject(0).getString("ProductId"),
				startedIntent(home, MyProductInfoActivity.class).getStringExtra("msg2"));
		Field shown = AymActivity.class.getDeclaredField("orderdelete");
		shown.setAccessible(true);
		shown.setInt(home, 1);// 不等 8 秒
		waitFor("the ticker to hide by itself", () -> !ticker.isShown());
	}

	@Test
	public void noNetworkRetriesUntilConnected() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The real network info is kept so it can be restored after going offline.
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		NoNetWorkActivity page = start(NoNetWorkActivity.class, new Intent());
		page.findViewById(R.id.btn_wifi).performClick();
		// A retry while offline shows a toast and keeps the screen open.
		assertEquals(page.getString(R.string.no_notwork), toast());
		assertFalse(page.isFinishing());
		shadowOf(cm).setActiveNetworkInfo(online);
		page.findViewById(R.id.btn_wifi).performClick();
		// Once a network is present, the retry finishes the screen with RESULT_OK.
		assertTrue(page.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

		shadowOf(cm).setActiveNetworkInfo(null);
		NoNetWorkActivity offline = start(NoNetWorkActivity.class, new Intent());
		// A back press while offline finishes the screen with result code 2.
		offline.onBackPressed();
		assertTrue(offline.isFinishing());
		assertEquals(2, shadowOf(offline).getResultCode());
	}

	// Issue 28: a shop row bound again for a shop without a logo drops the previous shop's logo
	@Test
	public void shopRowWithoutALogoDropsThePreviousLogo() throws Exception {
		// Shop 2, the first row, is given a logo served by the server. The second shop has none.
		server.store.find("shops", "Id", "2").put("LogoPath", server.address() + "/files/shop2.png");
		ShopListActivity shops = start(ShopListActivity.class, new Intent().putExtra("msg1", "服饰美食").putExtra("msg2", "18"));
		AdapterView<?> list = shops.findViewById(R.id.shoplist_lmlv_myshop);
		waitFor("the shops", () -> rows(list, R.id.shoplist_tv_shopname).equals(Arrays.asList("潮流服饰店", "美味零食铺")));
		// Row 0 is built fresh, and the test waits until its loaded logo replaces the default
		// drawable.
		View row = list.getAdapter().getView(0, null, list);
		android.widget.ImageView logo = row.findViewById(R.id.shoplist_iv_logo);
		waitFor("the logo", () -> shadowOf(logo.getDrawable()).getCreatedFromResId() != R.drawable.default__product_zheng);
		// Rebinding the same row view to the second shop must put the default drawable back and
		// not keep the first shop's logo.
		list.getAdapter().getView(1, row, list);
		assertEquals(R.drawable.default__product_zheng, shadowOf(logo.getDrawable()).getCreatedFromResId());
	}
}
