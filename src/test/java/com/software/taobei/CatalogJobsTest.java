/*
 * Robolectric tests that drive the catalog screens against the server fixture held by the base
 * class: the category tree on the second main tab, category and shop-category product lists with
 * their sort bar and ten-row paging, product search from home and within a shop, and shop search.
 * Each test starts or reaches a screen, waits for the asynchronous reply to fill an adapter, and
 * compares the row texts with the expected order. It then taps a row and checks which activity was
 * started and which id it carries in msg2.
 */
package com.software.taobei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.software.taobei.activity.HomePageActivity;
import com.software.taobei.activity.MyProductInfoActivity;
import com.software.taobei.activity.ProductActivity;
import com.software.taobei.activity.ProductInfoShopInfoActivity;
import com.software.taobei.activity.ProductListActivity;
import com.software.taobei.activity.ProductShopInfoSearchActivity;
import com.software.taobei.activity.SeachActivity;
import com.software.taobei.activity.SeachResultActivity;
import com.software.taobei.activity.SearchShopActivity;
import com.software.taobei.activity.ShopinfoTypeActivity;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: categories, product lists, product and shop search. */
public class CatalogJobsTest extends AppTestBase {

	/**
	 * Starts ProductListActivity with the name as msg1 and the category ids as msg2. It returns
	 * only once the product list shows at least one row, so callers can read rows straight away.
	 * An empty categoryIds, as in the paging test, lists every product.
	 */
	private static ProductListActivity productList(String name, String categoryIds) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class)
				.putExtra("msg1", name).putExtra("msg2", categoryIds);
		ProductListActivity list = start(ProductListActivity.class, intent);
		waitFor("the products", () -> rows(list.findViewById(R.id.l_p_lmlv_productsshow)).size() > 0);
		return list;
	}

	// 1. 分类: 一级在左, 二三级在右, 三级打开商品列表
	@Test
	public void categoryTreeOpensTheProductListOfALevelThreeCategory() throws Exception {
		MainActivity main = launchApp();
		// Tab index 1 is the category screen. It lives in the tab host's LocalActivityManager
		// under the id ProductActivity, so it is looked up there instead of being started.
		main.getTabHost().setCurrentTab(1);
		ProductActivity categories = (ProductActivity) main.getLocalActivityManager().getActivity("ProductActivity");
		AdapterView<?> left = categories.findViewById(R.id.p_lmlv_type1);
		AdapterView<?> right = categories.findViewById(R.id.p_lmlv_type2);
		// A non-null adapter shows that the category reply has been bound, so the rows can be
		// read.
		waitFor("the categories", () -> left.getAdapter() != null);
		assertEquals(Arrays.asList("数码电器", "服饰鞋包", "食品生鲜"), rows(left, R.id.i_p_t_tv_type1));
		// Before any tap, the right column holds the children of the first top-level category.
		assertEquals(Arrays.asList("手机通讯", "电脑办公"), rows(right, R.id.i_p_t_tv_type2));

		// Tapping the second top-level category replaces the right column with its children.
		// Tapping row 0 again restores the phones group as right row 0.
		clickRow(left, 1);
		assertEquals(Arrays.asList("男装", "女装"), rows(right, R.id.i_p_t_tv_type2));
		clickRow(left, 0);
		// Level-three categories sit in a grid nested inside each right-hand row, so the row view
		// is built from the adapter to reach that grid.
		View phones = right.getAdapter().getView(0, null, right);
		AdapterView<?> level3 = phones.findViewById(R.id.i_product_type_gv_product);
		assertEquals(Arrays.asList("手机", "手机配件"), rows(level3, R.id.i_p_t_tv_type2));
		clickRow(level3, 0);

		// Tapping a level-three category starts the product list, whose screen also shows the
		// category name.
		ProductListActivity list = started(categories, ProductListActivity.class);
		waitFor("the phones", () -> rows(list.findViewById(R.id.l_p_lmlv_productsshow)).size() > 0);
		assertEquals(Arrays.asList("星辰手机X1 全网通", "星辰手机Lite 青春版"), rows(list.findViewById(R.id.l_p_lmlv_productsshow)));
		assertTrue(texts(list).contains("手机"));
	}

	// 2. 分类商品列表: 排序栏、行打开商品
	@Test
	public void productListSortsByTheSortBarAndOpensTheProduct() throws Exception {
		// Category 1 holds six products. The default order puts the newest first.
		ProductListActivity list = productList("数码电器", "1");
		View rowsView = list.findViewById(R.id.l_p_lmlv_productsshow);
		// 默认新品在前
		assertEquals("星辰手机X1 全网通", rows(rowsView).get(0));
		assertEquals(6, rows(rowsView).size());

		// The sales tap reloads the list asynchronously. The wait therefore checks both the size
		// and the first row, so it does not read a list that is still being refilled.
		list.findViewById(R.id.lpl_tv_sort_sales).performClick();
		waitFor("sales order", () -> rows(rowsView).size() == 6 && rows(rowsView).get(0).startsWith("快充数据线"));
		assertEquals(Arrays.asList("快充数据线 Type-C", "手机支架 桌面折叠", "星辰手机X1 全网通", "星辰手机Lite 青春版",
				"蓝牙耳机 降噪版", "轻薄笔记本Pro 14英寸"), rows(rowsView));

		// The first price tap sorts highest first and the second tap reverses to lowest first. The
		// bar label then shows the ascending arrow.
		list.findViewById(R.id.lpl_tv_sort_price).performClick();
		waitFor("price, high first", () -> rows(rowsView).size() == 6 && rows(rowsView).get(0).startsWith("轻薄笔记本"));
		list.findViewById(R.id.lpl_tv_sort_price).performClick();
		waitFor("price, low first", () -> rows(rowsView).size() == 6 && rows(rowsView).get(0).startsWith("手机支架"));
		assertEquals(Arrays.asList("手机支架 桌面折叠", "快充数据线 Type-C", "蓝牙耳机 降噪版", "星辰手机Lite 青春版",
				"星辰手机X1 全网通", "轻薄笔记本Pro 14英寸"), rows(rowsView));
		assertTrue(texts(list).contains("价格↑"));

		// The second row in ascending price order is the data cable, and its product id 3 is
		// passed on as msg2.
		clickRow((AdapterView<?>) rowsView, 1);
		Activity product = started(list, MyProductInfoActivity.class);
		assertEquals("3", product.getIntent().getStringExtra("msg2"));
	}

	// 2. 店铺分类商品列表 (店铺模式 → ShopTypeSearchProduct)
	@Test
	public void shopCategoryListsThatShopsProducts() throws Exception {
		// Shop mode: msg1 is shop id 1, and the screen lists that shop's categories.
		ProductShopInfoSearchActivity shop = start(ProductShopInfoSearchActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ProductShopInfoSearchActivity.class).putExtra("msg1", "1"));
		AdapterView<?> types = shop.findViewById(R.id.shopinfo_search_lmlv_searchproducts);
		waitFor("the shop's categories", () -> types.getAdapter() != null);
		assertEquals(Arrays.asList("手机", "数码配件", "电脑"), rows(types, R.id.item_searchproduct_name));
		// Tapping the second shop category opens the list of that shop's accessories, newest
		// first.
		clickRow(types, 1);
		ProductListActivity list = started(shop, ProductListActivity.class);
		View rowsView = list.findViewById(R.id.l_p_lmlv_productsshow);
		waitFor("the accessories", () -> rows(rowsView).size() > 0);
		// 新品在前
		assertEquals(Arrays.asList("蓝牙耳机 降噪版", "快充数据线 Type-C", "手机支架 桌面折叠"), rows(rowsView));
	}

	// 2. 分页: 每页10条, 不满一页即停; 整页之后的空页提示没有更多并停止
	@Test
	public void pagingLoadsTenAtATimeAndStopsAtTheEnd() throws Exception {
		// An empty category lists all products. There are more than ten, so the first page holds
		// exactly ten.
		ProductListActivity list = productList("全部", "");
		ListView rowsView = list.findViewById(R.id.l_p_lmlv_productsshow);
		assertEquals(10, rows(rowsView).size());
		// Selecting the last row of a page requests the next one. Fifteen products in all give a
		// short second page of five.
		rowsView.setSelection(9);
		waitFor("page 2", () -> rows(rowsView).size() == 15);
		// Toasts are cleared so assertNoMoreLoads can confirm that reaching the end shows nothing.
		// A page shorter than ten already marked the end.
		ShadowToast.reset();
		rowsView.setSelection(14);
		assertNoMoreLoads(list, rowsView, 15);

		// 正好10件: 第2页为空
		JSONArray products = server.store.list("products");
		while (products.length() > 10) products.remove(products.length() - 1);
		// The server list was cut to ten items in place. A full first page is therefore followed
		// by an empty second page, which must show the no-more-data toast.
		ProductListActivity ten = productList("全部", "");
		ListView tenRows = ten.findViewById(R.id.l_p_lmlv_productsshow);
		tenRows.setSelection(9);
		awaitToast("没有更多数据了");
		assertEquals(10, rows(tenRows).size());
		// The list scrolls back to the top and waits until row 9 is off screen, so the next
		// selection reaches the end anew instead of staying where it already was.
		tenRows.setSelection(0);
		waitFor("the top", () -> tenRows.getFirstVisiblePosition() == 0 && tenRows.getLastVisiblePosition() < 9);
		ShadowToast.reset();
		tenRows.setSelection(9);
		// After the empty page the list has stopped paging, so reaching the end again loads
		// nothing.
		assertNoMoreLoads(ten, tenRows, 10);
		// 换个排序又从第一页起分页
		ten.findViewById(R.id.lpl_tv_sort_sales).performClick();
		// Changing the sort reloads page one and resets paging, so the empty page is requested
		// again and its toast returns. Waiting for the loading dialog to close makes sure the
		// reload is finished before scrolling.
		waitFor("sales order", () -> rows(tenRows).size() == 10 && !ten.loadingToast.isShowing());
		tenRows.setSelection(9);
		awaitToast("没有更多数据了");
	}

	/**
	 * Once the list has laid out its last row, no page is being loaded: a load shows the loading dialog in that layout
	 * pass and closes it only with the reply, which adds rows or shows "no more data".
	 */
	private static void assertNoMoreLoads(ProductListActivity list, ListView rowsView, int count) {
		waitFor("the last row shown with nothing loading",
				() -> rowsView.getLastVisiblePosition() == rowsView.getCount() - 1 && !list.loadingToast.isShowing());
		// A null toast means no page reply arrived, neither with rows nor with the no-more-data
		// message.
		assertNull(toast());
		assertEquals(count, rows(rowsView).size());
	}

	// 3. 商品搜索: 热门词、空关键字提示、结果打开商品
	@Test
	public void productSearchFromHomeShowsMatchesAndOpensTheProduct() throws Exception {
		MainActivity main = launchApp();
		HomePageActivity home = (HomePageActivity) main.getLocalActivityManager().getActivity("HomePageActivity");
		// The home button btn_fun opens the product search screen, whose hot-word grid is filled
		// by a reply.
		home.findViewById(R.id.btn_fun).performClick();
		SeachActivity search = started(home, SeachActivity.class);
		AdapterView<?> hot = search.findViewById(R.id.seach_gv_hotword);
		waitFor("the hot words", () -> hot.getAdapter() != null);
		assertEquals(Arrays.asList("手机", "T恤", "坚果", "茶叶"), rows(hot, R.id.item_searchproduct_name));

		// Searching with an empty keyword only shows a prompt toast and starts no activity.
		search.findViewById(R.id.seach_btn_seach).performClick();
		assertEquals("请输入搜索关键字", toast());
		assertNull(shadowOf(search).peekNextStartedActivity());

		type(search, R.id.seach_et_keybod, "手机");
		search.findViewById(R.id.seach_btn_seach).performClick();
		SeachResultActivity result = started(search, SeachResultActivity.class);
		View rowsView = result.findViewById(R.id.seachresult_lmlv_product);
		waitFor("the results", () -> rows(rowsView).size() > 0);
		// The keyword matches by name, so results include the phone stand as well as the two
		// phones.
		assertEquals(Arrays.asList("星辰手机X1 全网通", "星辰手机Lite 青春版", "手机支架 桌面折叠"), rows(rowsView));

		// The third result is product 15.
		clickRow((AdapterView<?>) rowsView, 2);
		assertEquals("15", started(result, MyProductInfoActivity.class).getIntent().getStringExtra("msg2"));

		// 热门词直接搜索
		clickRow(hot, 1);
		// Tapping the second hot word starts a result screen directly for that word, which holds
		// two T-shirts.
		SeachResultActivity tees = started(search, SeachResultActivity.class);
		waitFor("the T-shirts", () -> rows(tees.findViewById(R.id.seachresult_lmlv_product)).size() == 2);
	}

	// 3. 店铺内搜索与店铺商品: search / alltype / type 三种入口
	@Test
	public void shopScopedResultsKeepToTheShop() throws Exception {
		ProductShopInfoSearchActivity shop = start(ProductShopInfoSearchActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ProductShopInfoSearchActivity.class).putExtra("msg1", "1"));
		type(shop, R.id.shopinfo_search_et_keybod, "1");
		// OnSearch, a layout click handler called here with a null view, passes the typed keyword
		// on to the search screen. The searches that follow stay within shop 1.
		shop.OnSearch(null);
		SeachActivity search = started(shop, SeachActivity.class);
		assertEquals("1", text(search, R.id.seach_et_keybod));
		search.findViewById(R.id.seach_btn_seach).performClick();
		SeachResultActivity inShop = started(search, SeachResultActivity.class);
		// 别家店的"西湖龙井 积分兑换 100g"不在其中
		waitFor("the shop's matches", () -> rows(inShop.findViewById(R.id.seachresult_lmlv_product)).size() > 0);
		assertEquals(Arrays.asList("星辰手机X1 全网通", "轻薄笔记本Pro 14英寸"), rows(inShop.findViewById(R.id.seachresult_lmlv_product)));

		// The type screen takes shop id 2 as msg1 and the shop name as msg2. Its three categories
		// load asynchronously, and the first one lists the shop's T-shirts.
		ShopinfoTypeActivity types = start(ShopinfoTypeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShopinfoTypeActivity.class).putExtra("msg1", "2").putExtra("msg2", "潮流服饰店"));
		AdapterView<?> typeList = types.findViewById(R.id.shopinfotype_listview_item);
		waitFor("the shop's categories", () -> typeList.getAdapter() != null && typeList.getAdapter().getCount() == 3);
		clickRow(typeList, 0);
		SeachResultActivity tees = started(types, SeachResultActivity.class);
		waitFor("the T-shirts", () -> rows(tees.findViewById(R.id.seachresult_lmlv_product)).size() > 0);
		assertEquals(Arrays.asList("印花T恤 潮流款", "纯棉圆领T恤 男款"), rows(tees.findViewById(R.id.seachresult_lmlv_product)));

		// allProduct, another click handler, lists all four of the shop's products and shows the
		// shop name on the results screen.
		types.allProduct(null);
		SeachResultActivity all = started(types, SeachResultActivity.class);
		waitFor("all its products", () -> rows(all.findViewById(R.id.seachresult_lmlv_product)).size() == 4);
		assertTrue(texts(all).contains("潮流服饰店"));
	}

	// 4. 店铺搜索: 店铺模式 → SearchShopActivity → 店铺
	@Test
	public void shopSearchListsMatchingShopsAndOpensOne() throws Exception {
		SeachActivity search = start(SeachActivity.class, new Intent(RuntimeEnvironment.getApplication(), SeachActivity.class));
		// The shop radio button switches the search to shops, so the search button opens
		// SearchShopActivity instead of product results.
		search.findViewById(R.id.seach_rb_shop).performClick();
		type(search, R.id.seach_et_keybod, "数码");
		search.findViewById(R.id.seach_btn_seach).performClick();
		SearchShopActivity shops = started(search, SearchShopActivity.class);
		AdapterView<?> list = shops.findViewById(R.id.l_p_lmlv_shopshow);
		waitFor("the shops", () -> list.getAdapter() != null);
		assertEquals(Arrays.asList("星辰数码旗舰店"), rows(list, R.id.shoplist_tv_shopname));
		clickRow(list, 0);
		Activity shop = started(shops, ProductInfoShopInfoActivity.class);
		// The matching shop has id 1, which the shop page receives as msg2.
		assertEquals("1", shop.getIntent().getStringExtra("msg2"));
	}

	// 5. 分类页的搜索框打开搜索页
	@Test
	public void categoryTabSearchBoxOpensTheSearchScreen() throws Exception {
		MainActivity main = launchApp();
		main.getTabHost().setCurrentTab(1);
		ProductActivity categories = (ProductActivity) main.getLocalActivityManager().getActivity("ProductActivity");
		// Tapping the category tab's search box opens the search screen, and the tab host stays on
		// tab 1.
		categories.findViewById(R.id.p_et_keybod).performClick();
		started(categories, SeachActivity.class);
		assertEquals(1, main.getTabHost().getCurrentTab());
	}
}
