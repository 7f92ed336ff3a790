/*
 * Robolectric tests that drive the product page, MyProductInfoActivity, with helpers inherited
 * from AppTestBase and check it against the records held in server.store. Each test opens a
 * product by id and clicks views by resource id. It then reads the shown texts, the latest toast,
 * the open popup or the next started activity. Replies arrive after the click, so each test uses
 * waitFor on a visible change before asserting. Changes to favourites are checked by scanning the
 * store's favourites list directly rather than the screen.
 */
package com.software.taobei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.software.taobei.activity.MyProductInfoActivity;
import com.software.taobei.activity.ProductEvaluateActivity;
import com.software.taobei.activity.UserLoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Issue 8, jobs 1-5: product detail, specs and quantity, favourites, sharing, reviews. */
public class ProductJobsTest extends AppTestBase {

	@Test
	public void detailShowsTheProductAndGuessYouLike() throws Exception {
		MyProductInfoActivity a = openProduct("1", "星辰手机X1 全网通");
		// Product 1 is expected to show a price with a points part ("+100"), a second price of
		// 2499.00, a count of two reviews and its shop name; texts(a).toString() is the failure
		// message so a failure prints every shown text.
		assertTrue(texts(a).toString(), texts(a).contains("￥1999.00+100"));
		assertTrue(texts(a).contains("￥2499.00"));
		assertTrue(texts(a).contains("2条评价"));
		assertTrue(texts(a).contains("星辰数码旗舰店"));
		GridView guess = a.findViewById(R.id.myproduct_gv_guess_youlike);
		// The guess-you-like grid fills from a separate reply, so its adapter is awaited before
		// the rows are counted.
		waitFor("guess you like", () -> guess.getAdapter() != null);
		assertTrue(guess.getAdapter().getCount() > 0);
		// Each suggested row must be a product other than the one shown, and its store record,
		// looked up by the row's ProductId, must be in category 111.
		for (int i = 0; i < guess.getAdapter().getCount(); i++) {
			@SuppressWarnings("unchecked")
			java.util.Map<String, Object> row = (java.util.Map<String, Object>) guess.getAdapter().getItem(i);
			assertNotEquals("1", String.valueOf(row.get("ProductId")));
			assertEquals("111", server.store.find("products", "Id", String.valueOf(row.get("ProductId"))).getString("CategoryId"));
		}

		// An id with no product closes the page and gives the not-found toast; no product name is
		// expected, so null is passed.
		MyProductInfoActivity unknown = openProduct("999", null);
		waitFor("the unknown product to close", unknown::isFinishing);
		assertEquals("该商品不存在或已下架", toast());
	}

	@Test
	public void specPopupGivesTheSkuAndKeepsTheQuantityWithinItsStock() throws Exception {
		MyProductInfoActivity a = openProduct("1", "星辰手机X1 全网通");
		// The spec row opens a popup whose stock, price and quantity views are read from the popup
		// itself, not the activity.
		a.findViewById(R.id.productinfo_rl_selectspec).performClick();
		View p = popup();
		TextView stock = p.findViewById(R.id.productinfo_ppw_tv_kucun_num);
		// Before any spec is picked the popup shows the product's overall stock of 10.
		assertEquals("10件", stock.getText().toString());
		waitFor("the spec values", () -> find(p, "128G") != null);
		// Picking 128G selects SKU 102, which has a stock of 5 and a price starting 2299.00.
		clickText(p, "128G");
		waitFor("SKU 102", () -> "5件".equals(stock.getText().toString()));
		assertTrue(((TextView) p.findViewById(R.id.productinfo_ppw_tv_price)).getText().toString().startsWith("￥2299.00"));
		TextView num = p.findViewById(R.id.productinfo_ppw_tv_num);
		// Five presses of plus from 1 would reach 6, but the quantity stops at the stock of 5 and
		// the extra press gives the out-of-stock toast.
		for (int i = 0; i < 5; i++) p.findViewById(R.id.productinfo_ppw_tv_num_jia).performClick();
		assertEquals("5", num.getText().toString());
		assertEquals("库存不足", toast());
		// Six presses of minus from 5 stop at 1, so the quantity never goes below one.
		for (int i = 0; i < 6; i++) p.findViewById(R.id.productinfo_ppw_tv_num_jian).performClick();
		assertEquals("1", num.getText().toString());
		// Changing the colour, then the storage, moves to SKU 104 (stock 8) and then SKU 103,
		// whose stock of 0 is still shown.
		clickText(p, "白色");
		waitFor("SKU 104", () -> "8件".equals(stock.getText().toString()));
		clickText(p, "64G");
		waitFor("SKU 103", () -> "0件".equals(stock.getText().toString()));
	}

	@Test
	public void favouriteTogglesWhenSignedInAndAsksForSignInOtherwise() throws Exception {
		MyProductInfoActivity guest = openProduct("2", "星辰手机Lite 青春版");
		// A guest tap only toasts the sign-in request and starts UserLoginActivity.
		guest.findViewById(R.id.ll_productinfo_like).performClick();
		assertEquals("请先登录", toast());
		startedIntent(guest, UserLoginActivity.class);

		signIn("lisi");
		MyProductInfoActivity a = openProduct("2", "星辰手机Lite 青春版");
		// The toast is reset before each tap so toast() != null means the reply to this tap
		// arrived, not an older toast.
		ShadowToast.reset();
		a.findViewById(R.id.ll_productinfo_like).performClick();
		waitFor("the favourite reply", () -> toast() != null);
		// Signing in as lisi makes the user id 2, so the store must now hold a favourite of user 2
		// for product 2.
		assertNotNull(favourite("2", "2"));
		ShadowToast.reset();
		a.findViewById(R.id.ll_productinfo_like).performClick();
		// Removing a favourite asks first; the record is gone only after the dialog is confirmed
		// and the reply toasts.
		confirmDialog();
		waitFor("the un-favourite reply", () -> toast() != null);
		assertEquals(null, favourite("2", "2"));
	}

	/**
	 * Returns the first favourites record whose userId and ProductId, read with optString as
	 * strings, both match, or null if none does.
	 */
	private org.json.JSONObject favourite(String userId, String productId) throws Exception {
		org.json.JSONArray all = server.store.list("favourites");
		for (int i = 0; i < all.length(); i++) {
			org.json.JSONObject f = all.getJSONObject(i);
			if (userId.equals(f.optString("userId")) && productId.equals(f.optString("ProductId"))) return f;
		}
		return null;
	}

	@Test
	public void shareGoesThroughTheShareStandIn() throws Exception {
		signIn("zhangsan");
		MyProductInfoActivity a = openProduct("1", "星辰手机X1 全网通");
		// The share button opens a popup; the WeChat item there ends with the share-success toast.
		a.findViewById(R.id.btn_fun).performClick();
		popup().findViewById(R.id.productinfo_ppw_share_ll_wechat).performClick();
		awaitToast("分享成功");
	}

	@Test
	public void reviewsListTheProductsCommentsOrSayThereAreNone() throws Exception {
		MyProductInfoActivity a = openProduct("1", "星辰手机X1 全网通");
		// The reviews row starts ProductEvaluateActivity, read back with next(a).
		a.findViewById(R.id.productinfo_rl_evaluate).performClick();
		Activity reviews = next(a);
		assertEquals(ProductEvaluateActivity.class, reviews.getClass());
		// The comments load after the screen opens, so one is awaited before the other comment and
		// the reviewer's name are checked.
		waitFor("the comments", () -> texts(reviews).contains("电池一般，其他都好"));
		assertTrue(texts(reviews).contains("手机很流畅，拍照清楚"));
		assertTrue(texts(reviews).contains("张三"));

		// Product 2 has no comments: its reviews row toasts instead of opening a screen, and
		// starting the review screen directly with msg1 set to 2 gives the same toast.
		MyProductInfoActivity none = openProduct("2", "星辰手机Lite 青春版");
		none.findViewById(R.id.productinfo_rl_evaluate).performClick();
		assertEquals("此商品暂时无人评论哦", toast());
		start(ProductEvaluateActivity.class, new Intent().putExtra("msg1", "2"));
		awaitToast("此商品暂时无人评论哦");
	}
}
