/*
 * Robolectric tests for the shop screens: the shop home, its search results and category screens,
 * the shop details, and the user's lists of favourite products and followed shops. Screens are
 * started with the same extras the app passes, such as msg1 and msg2. They are driven by clicks
 * and typed text and checked by the texts they show, the intents they start and the star drawables
 * of their rating row. Follow changes are also checked in the store's shopFollows and favourites
 * lists. The follow flows depend on order: a guest tap first, then signIn, then follow, confirm
 * and unfollow. Each step waits for its toast and its label change before the store is read.
 */
package com.software.taobei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.software.taobei.activity.MyProductInfoActivity;
import com.software.taobei.activity.ProductInfoShopInfoActivity;
import com.software.taobei.activity.ProductShopInfoSearchActivity;
import com.software.taobei.activity.SeachResultActivity;
import com.software.taobei.activity.ShopInfoDetailActivity;
import com.software.taobei.activity.ShopinfoTypeActivity;
import com.software.taobei.activity.UserActivity;
import com.software.taobei.activity.UserLikeProductListActivity;
import com.software.taobei.activity.UserLikeShopListActivity;
import com.software.taobei.activity.UserLoginActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Issue 13: shop home, shop categories and search, shop details, favourites. */
public class ShopJobsTest extends AppTestBase {

	/** The shop home as the product page opens it: msg1 shop name, msg2 shop id. */
	private static ProductInfoShopInfoActivity shopHome(String name, String id) {
		// Starts the shop home with the extras the product page sends and returns once the shop
		// name shows, so the shop reply has been applied.
		ProductInfoShopInfoActivity home = start(ProductInfoShopInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ProductInfoShopInfoActivity.class).putExtra("msg1", name).putExtra("msg2", id));
		waitFor("the shop home", () -> texts(home).contains(name));
		return home;
	}

	private static List<String> products(SeachResultActivity result) {
		// Row texts of the result list, in order, so search hits can be compared as a list.
		return rows(result.findViewById(R.id.seachresult_lmlv_product));
	}

	/** The lit stars of a shop screen's rating. */
	private static int stars(Activity activity) {
		// Counts the children of the rating row whose drawable came from lpcs_star_on; every child
		// is cast to ImageView, so the row must hold only images.
		ViewGroup rating = activity.findViewById(R.id.ishopinfo_lpcs_evaluation);
		int lit = 0;
		for (int i = 0; i < rating.getChildCount(); i++) {
			if (shadowOf(((ImageView) rating.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.lpcs_star_on) lit++;
		}
		return lit;
	}

	private boolean follows(String userId, String shopId) throws Exception {
		// Reads shopFollows from the store on each pass and returns true on the first row whose
		// userId and VendorId match as strings.
		for (int i = 0; i < server.store.list("shopFollows").length(); i++) {
			org.json.JSONObject row = server.store.list("shopFollows").getJSONObject(i);
			if (row.optString("userId").equals(userId) && row.optString("VendorId").equals(shopId)) return true;
		}
		return false;
	}

	// 1. 店铺首页: 名称、星级、轮播、商品栏目、关注(未登录去登录)与取消关注、店内搜索、全部宝贝、分类、更多 → 详情
	@Test
	public void shopHomeShowsTheShopAndFollowsSearchesAndOpensItsScreens() throws Exception {
		ProductInfoShopInfoActivity home = shopHome("潮流服饰店", "2");
		// Shop 2 is rated four stars, and its notice text is shown.
		assertEquals(4, stars(home));
		assertTrue(texts(home).contains("每周上新 七天无理由"));
		AdapterView<?> banner = home.findViewById(R.id.shopinfo_g_guanggao);
		// The first banner item and the second new-goods tile both open product 9, passed as msg2;
		// the grid holds ten products.
		clickRow(banner, 0);
		assertEquals("9", started(home, MyProductInfoActivity.class).getIntent().getStringExtra("msg2"));
		AdapterView<?> grid = home.findViewById(R.id.shopinfo_newgoods_gv);
		assertEquals(10, grid.getCount());
		clickRow(grid, 1);
		assertEquals("9", started(home, MyProductInfoActivity.class).getIntent().getStringExtra("msg2"));

		// 未登录: 提示并去登录
		home.findViewById(R.id.productinfoshopinfo_ll_isfocus).performClick();
		// A guest tap gives the sign-in toast and starts the login screen without following.
		assertEquals("请先登录", toast());
		started(home, UserLoginActivity.class);

		// Signed in as zhangsan (user 1), a tap follows shop 2 and the label turns to the followed
		// text once the reply is in; the next tap unfollows only after the confirm dialog.
		signIn("zhangsan");
		home.findViewById(R.id.productinfoshopinfo_ll_isfocus).performClick();
		awaitToast("关注成功");
		waitFor("the followed state", () -> "已关注".equals(text(home, R.id.shopinfo_tv_like)));
		assertTrue(follows("1", "2"));
		home.findViewById(R.id.productinfoshopinfo_ll_isfocus).performClick();
		confirmDialog();
		awaitToast("已取消关注");
		waitFor("the unfollowed state", () -> "关注".equals(text(home, R.id.shopinfo_tv_like)));
		assertFalse(follows("1", "2"));

		// 店内搜索: 空关键字不走
		home.findViewById(R.id.shopinfo_btn_seach).performClick();
		// An empty keyword only toasts; peekNextStartedActivity reads the started-activity queue
		// without taking from it and finds nothing.
		assertEquals("请输入搜索关键字", toast());
		assertNull(shadowOf(home).peekNextStartedActivity());
		type(home, R.id.shopinfo_et_keybod, "T恤");
		home.findViewById(R.id.shopinfo_btn_seach).performClick();
		// The T恤 search within shop 2 must list exactly these two products in this order.
		SeachResultActivity found = started(home, SeachResultActivity.class);
		waitFor("the shop's T-shirts", () -> products(found).size() > 0);
		assertEquals(Arrays.asList("印花T恤 潮流款", "纯棉圆领T恤 男款"), products(found));

		home.findViewById(R.id.productshopinfo_rl_into).performClick();
		SeachResultActivity all = started(home, SeachResultActivity.class);
		// The all-products row opens the result screen, which must fill with all four of the
		// shop's products.
		waitFor("all its products", () -> products(all).size() == 4);

		home.findViewById(R.id.shopinfo_iv_type).performClick();
		// The category icon passes the shop id as msg1.
		assertEquals("2", started(home, ShopinfoTypeActivity.class).getIntent().getStringExtra("msg1"));

		home.findViewById(R.id.shopinfo_iv_more).performClick();
		// The more button shows a PopupWindow; its details item must dismiss the popup and open
		// the details screen, whose address confirms shop 2's record.
		PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		more.getContentView().findViewById(R.id.popup_shop_more_tv_detail).performClick();
		assertFalse(more.isShowing());
		ShopInfoDetailActivity detail = started(home, ShopInfoDetailActivity.class);
		waitFor("the details", () -> texts(detail).contains("杭州市西湖区文三路2号"));

		// 更多 → 店内搜索: 店铺的分类与搜索页
		home.findViewById(R.id.shopinfo_iv_more).performClick();
		// Reopening the menu gives a new popup; its search item also dismisses it and passes the
		// shop id to the shop's category-and-search screen.
		PopupWindow again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		again.getContentView().findViewById(R.id.popup_shop_more_tv_search).performClick();
		assertFalse(again.isShowing());
		assertEquals("2", started(home, ProductShopInfoSearchActivity.class).getIntent().getStringExtra("msg1"));
	}

	// 店铺首页回到前台、或换一家店再用: 轮播照常翻页, 全部宝贝按新店走
	@Test
	public void shopHomeResumedOrReusedForAnotherShopKeepsTurningAndFollowsTheNewShop() throws Exception {
		// A controller is used so the test can pause, resume and deliver a new intent to the same
		// activity instance.
		ActivityController<ProductInfoShopInfoActivity> c = controller(ProductInfoShopInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ProductInfoShopInfoActivity.class).putExtra("msg1", "潮流服饰店").putExtra("msg2", "2"));
		ProductInfoShopInfoActivity home = c.get();
		// After a pause and resume the home reloads; the wait also needs loadingToast hidden so
		// the reload has finished before the banner is watched.
		c.pause().resume();
		waitFor("the reload", () -> texts(home).contains("潮流服饰店") && !home.loadingToast.isShowing());
		AdapterView<?> banner = home.findViewById(R.id.shopinfo_g_guanggao);
		int first = banner.getSelectedItemPosition();
		// The banner must move past its current position on its own, so its automatic turning must
		// work again after the resume.
		waitFor("the banner to move on by itself", () -> banner.getSelectedItemPosition() > first);

		// A new intent for shop 3 on the same instance must replace the shop: the all-products row
		// then sends shop 3's id as msg1 and its name as msg5.
		c.pause().newIntent(new Intent(home, ProductInfoShopInfoActivity.class).putExtra("msg1", "美味零食铺").putExtra("msg2", "3")).resume();
		waitFor("the other shop", () -> texts(home).contains("美味零食铺"));
		home.findViewById(R.id.productshopinfo_rl_into).performClick();
		Intent all = startedIntent(home, SeachResultActivity.class);
		assertEquals("3", all.getStringExtra("msg1"));
		assertEquals("美味零食铺", all.getStringExtra("msg5"));
	}

	// 3. 店铺详情: 资料、星级(0 分显示 5 星)、认证; 已关注的店取消(对话框取消则不发)与再关注
	@Test
	public void shopDetailsShowTheShopAndFollowIt() throws Exception {
		signIn("zhangsan");
		// Shop 3's details are opened with only msg1, the shop id; zhangsan already follows this
		// shop in the store.
		ShopInfoDetailActivity detail = start(ShopInfoDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShopInfoDetailActivity.class).putExtra("msg1", "3"));
		waitFor("the details", () -> texts(detail).contains("美味零食铺"));
		// Besides hours, phone and address, the shop's three scores 5, 3 and 2 are shown as texts,
		// and all five stars are lit.
		assertTrue(texts(detail).containsAll(Arrays.asList("5", "3", "2", "营业时间：08:00-20:00", "021-88880003", "上海市徐汇区漕溪路3号")));
		assertEquals(5, stars(detail));
		// This shop's certification logo is visible, and its follow label starts in the followed
		// state.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.shopinfo_iv_authenticationlogo).getVisibility());
		assertEquals("已关注", text(detail, R.id.shopinfodetail_tv_isfocus));

		detail.findViewById(R.id.shopinfodetail_ll_isfocus).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// Cancelling the question dialog must leave the follow, its label and its store row as
		// they were.
		ask.findViewById(R.id.exit_cancel).performClick();
		// 每个请求先亮出加载框, 回复到了才关: 问话框关了、没有加载框, 且此后没亮过别的框, 即没有发请求
		waitFor("the question to close with nothing loading", () -> !ask.isShowing() && !detail.loadingToast.isShowing());
		assertSame(ask, ShadowDialog.getLatestDialog());
		assertEquals("已关注", text(detail, R.id.shopinfodetail_tv_isfocus));
		assertTrue(follows("1", "3"));
		// Unfollowing needs confirmation; following again from the unfollowed state needs none and
		// brings the store row back.
		detail.findViewById(R.id.shopinfodetail_ll_isfocus).performClick();
		confirmDialog();
		awaitToast("已取消关注");
		waitFor("the unfollowed state", () -> "关注".equals(text(detail, R.id.shopinfodetail_tv_isfocus)));
		assertFalse(follows("1", "3"));
		detail.findViewById(R.id.shopinfodetail_ll_isfocus).performClick();
		awaitToast("关注成功");
		waitFor("the followed state", () -> "已关注".equals(text(detail, R.id.shopinfodetail_tv_isfocus)));
		assertTrue(follows("1", "3"));
	}

	// 4. 我的关注: 商品与店铺, 行打开商品/店铺, 取消关注
	@Test
	public void favouritesListProductsAndShopsAndRemoveThem() throws Exception {
		signIn("zhangsan");
		// The lists are opened from the real user tab of MainActivity, as the app opens them.
		MainActivity main = launchApp();
		UserActivity user = userTab(main);
		user.findViewById(R.id.user_tv_likeproduct).performClick();
		UserLikeProductListActivity liked = started(main, UserLikeProductListActivity.class);
		View productRows = liked.findViewById(R.id.u_l_p_l_lmlv_productlist);
		waitFor("the favourite products", () -> rows(productRows).size() > 0);
		// zhangsan has one favourite product, and its row opens product 10.
		assertEquals(Arrays.asList("每日坚果礼盒"), rows(productRows));
		clickRow((AdapterView<?>) productRows, 0);
		assertEquals("10", started(liked, MyProductInfoActivity.class).getIntent().getStringExtra("msg2"));
		((AdapterView<?>) productRows).getAdapter().getView(0, null, (AdapterView<?>) productRows)
				.findViewById(R.id.item_like_list_btncancel).performClick();
		// The cancel button of row 0, built fresh by getView, asks first; confirming removes
		// favourite record 1 and shows the empty-list view rl_nodata.
		confirmDialog();
		waitFor("the emptied list", () -> liked.findViewById(R.id.rl_nodata).getVisibility() == View.VISIBLE);
		assertNull(server.store.find("favourites", "Id", "1"));

		user.findViewById(R.id.user_tv_likeshop).performClick();
		UserLikeShopListActivity shops = started(main, UserLikeShopListActivity.class);
		View shopRows = shops.findViewById(R.id.u_l_p_l_lmlv_shoplist);
		waitFor("the followed shops", () -> rows(shopRows).size() > 0);
		assertEquals(Arrays.asList("美味零食铺"), rows(shopRows));
		clickRow((AdapterView<?>) shopRows, 0);
		// A followed shop's row opens the shop home with the shop id as msg2.
		assertEquals("3", started(shops, ProductInfoShopInfoActivity.class).getIntent().getStringExtra("msg2"));
		((AdapterView<?>) shopRows).getOnItemLongClickListener().onItemLongClick((AdapterView<?>) shopRows, null, 0, 0);
		// A long press on the shop row asks to unfollow; confirming empties the list, toasts, and
		// removes user 1's follow of shop 3.
		confirmDialog();
		waitFor("the emptied list", () -> shops.findViewById(R.id.rl_nodata).getVisibility() == View.VISIBLE);
		assertEquals("已取消关注", toast());
		assertFalse(follows("1", "3"));
	}

	// Issue 28: a favourite whose product has a blank picture path shows the default picture
	@Test
	public void favouriteWithoutAPictureShowsTheDefaultPicture() throws Exception {
		signIn("zhangsan");
		// A picture path of a single space on product 10 must show default__product_zheng instead
		// of a loaded picture.
		server.store.find("products", "Id", "10").put("ProductPic", " ");
		UserLikeProductListActivity liked = start(UserLikeProductListActivity.class, new Intent());
		AdapterView<?> list = liked.findViewById(R.id.u_l_p_l_lmlv_productlist);
		waitFor("the favourite products", () -> rows(list).equals(Arrays.asList("每日坚果礼盒")));
		// getView with no recycled view builds a fresh row, so its image can be read.
		ImageView pic = list.getAdapter().getView(0, null, list).findViewById(R.id.i_p_l_aiv_pic);
		assertEquals(R.drawable.default__product_zheng, shadowOf(pic.getDrawable()).getCreatedFromResId());
	}
}
