/*
 * Drives the order screens end to end as the signed-in user zhangsan: each test seeds or changes
 * records in server.store, clicks through the real activities, then checks both the screen texts
 * and what the server stored. The confirm helper asks the server for the settlement directly and
 * starts the confirmation with the same extras the product and cart screens send, so most tests
 * skip browsing. Screens opened for a result are driven through pick, which hands their result
 * back to the opener. Order lists are read through row, rowStatus and clickButton, which draw each
 * row fresh from the list's adapter.
 */
package com.software.taobei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.software.taobei.activity.CustomerServiceActivity;
import com.software.taobei.activity.MyOrderActivity;
import com.software.taobei.activity.MyProductInfoActivity;
import com.software.taobei.activity.MyShoppingAddOrderActivity;
import com.software.taobei.activity.OrderDetailActivity;
import com.software.taobei.activity.OrderEvaluateActivity;
import com.software.taobei.activity.ShoppingAllOrderListActivity;
import com.software.taobei.activity.ShoppingPayResultActivity;
import com.software.taobei.activity.UserCashTopupActivity;
import com.software.taobei.activity.WebViewActivity;
import com.software.taobei.wxapi.WXPayEntryActivity;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.util.ArrayList;
import java.util.List;

import mallserver.MallServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 9: order confirmation, payment, order lists and detail, receipt and review, after-sales. */
public class OrderJobsTest extends AppTestBase {
	/**
	 * The toast the app shows when the cash account cannot cover a payment;
	 * payWithTooLittleBalance expects it both at submit and when paying from the order list.
	 */
	private static final String NO_CASH = "您的现金账户余额不足，请先充值后再进行支付！";

	/**
	 * Runs before every test, so each starts signed in as zhangsan, whose stored record zhangsan()
	 * reads for the cash and points checks.
	 */
	@Before
	public void signInZhangsan() throws Exception {
		signIn("zhangsan");
	}

	/**
	 * Reads the order as the server stored it, so tests check saved state rather than only what a
	 * screen shows.
	 */
	private JSONObject order(String num) throws Exception {
		return server.store.find("orders", "OrderNum", num);
	}

	/** The order confirmation with the extras its callers send after AddOrderInformation for these items. */
	private MyShoppingAddOrderActivity confirm(JSONArray items) throws Exception {
		// Coupon and address ids "0" ask for the default settlement; the reply is what the app
		// itself would have received before opening the confirmation.
		MallServer.Request req = new MallServer.Request();
		req.params.put("userAccount", "zhangsan").put("ShoppingCartList", items).put("couponItemId", "0").put("addressId", "0");
		JSONObject reply = new JSONObject(server.answer("/ShoppingCartWebService.asmx/AddOrderInformation", req));
		// msg2 carries the order lines and msg3 the reply's Info object; msg1 is left empty.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyShoppingAddOrderActivity.class)
				.putExtra("msg1", "").putExtra("msg2", items.toString()).putExtra("msg3", reply.get("Info").toString());
		MyShoppingAddOrderActivity confirm = start(MyShoppingAddOrderActivity.class, intent);
		// The pay-way text stays empty until the confirmation has applied the settlement, so
		// waiting on it means the screen is ready.
		waitFor("the settlement", () -> !text(confirm, R.id.s_a_o_tv_payway).isEmpty());
		return confirm;
	}

	/**
	 * Builds one line of a direct purchase, with Id "0" so it refers to no cart row.
	 */
	private static JSONArray items(String productId, String sku, int amount) throws Exception {
		return new JSONArray().put(new JSONObject().put("Id", "0").put("ProductId", productId).put("ProductSKU_Id", sku)
				.put("Amount", amount).put("UserAccount", "zhangsan"));
	}

	/** Job 1: a points product bought at once opens the confirmation; address, pay way, invoice and remark are chosen. */
	@Test
	public void confirmsAnOrderFromDirectBuy() throws Exception {
		launchApp();
		MyProductInfoActivity product = start(MyProductInfoActivity.class,
				new Intent().putExtra("msg1", "西湖龙井").putExtra("msg2", "13"));
		waitFor("the product", () -> product.findViewById(R.id.btn_productinfo_addtoshoppingcar).isEnabled()
				&& texts(product).toString().contains("西湖龙井"));
		// The buy button opens a popup, and its sure button starts the order confirmation.
		product.findViewById(R.id.btn_productinfo_addtoshoppingcar).performClick();
		popup().findViewById(R.id.productinfo_ppw_tv_sure).performClick();
		waitFor("the confirmation", () -> shadowOf(product).peekNextStartedActivity() != null);
		// 直接购买不是购物车里的行: 唯一一行的 Id 为 "0"
		List<JsonMap<String, Object>> lines = JsonParseHelper.getList_JsonMap(shadowOf(product).peekNextStartedActivity().getStringExtra("msg2"));
		assertEquals(1, lines.size());
		assertEquals("0", lines.get(0).getStringNoNull("Id"));
		MyShoppingAddOrderActivity confirm = (MyShoppingAddOrderActivity) next(product);
		// The default settlement uses the cash account and the first saved address. The product
		// costs 500 points, so the cash total is only the 10.00 freight.
		assertEquals("现金账户", text(confirm, R.id.s_a_o_tv_payway));
		assertTrue(text(confirm, R.id.s_a_o_tv_address).startsWith("广东省深圳市"));
		assertEquals("￥10.00", text(confirm, R.id.s_a_o_tv_yunfei));
		assertEquals("￥10.00", text(confirm, R.id.s_a_o_tv_totalmoney));
		assertEquals("500", text(confirm, R.id.s_a_o_tv_totalpoint));

		confirm.findViewById(R.id.s_a_o_ll_shouhuorenxinxi).performClick();
		// Row 1 is the second saved address, which the next wait expects to see on the
		// confirmation.
		pick(confirm, recipients -> clickLoadedRow((AdapterView<?>) recipients.findViewById(R.id.s_u_r_lmlv_recipient_list), 1));
		waitFor("the second address", () -> text(confirm, R.id.s_a_o_tv_address).startsWith("北京市"));
		confirm.findViewById(R.id.s_a_o_ll_payandsend).performClick();
		// Row 1 of the pay ways is Alipay, which the stored order records as PayTypeId 1.
		pick(confirm, ways -> clickLoadedRow((AdapterView<?>) ways.findViewById(R.id.payway_lvns), 1));
		assertEquals("支付宝", text(confirm, R.id.s_a_o_tv_payway));
		confirm.findViewById(R.id.s_a_o_ll_invoice).performClick();
		pick(confirm, invoice -> {
			type(invoice, R.id.openinvoice_et_content, "某某科技有限公司");
			invoice.findViewById(R.id.openinvoice_btn_sure).performClick();
		});
		assertEquals("某某科技有限公司", text(confirm, R.id.s_a_o_tv_invoice));
		// Each shop has its own row with a note field; the note typed in the first row must come
		// back as the order's Remark.
		AdapterView<?> shops = (AdapterView<?>) confirm.findViewById(R.id.s_a_o_lvns_prolist);
		((EditText) shops.getChildAt(0).findViewById(R.id.et_vendor_note)).setText("请尽快发货");

		confirm.findViewById(R.id.s_a_o_ib_commitorder).performClick();
		// 支付宝是替身，不会付款成功：订单留作待付款，结果页报失败
		waitFor("the pay result", () -> shadowOf(confirm).peekNextStartedActivity() != null);
		// msg2 false means the payment did not go through, and msg1 carries the new order number
		// used to look up the stored order.
		Intent result = startedIntent(confirm, ShoppingPayResultActivity.class);
		assertFalse(result.getBooleanExtra("msg2", true));
		JSONObject made = order(result.getStringExtra("msg1"));
		// Status 1 is unpaid. The points are taken when the order is made anyway, leaving zhangsan
		// with 500.
		assertEquals(1, made.getInt("Status"));
		assertEquals(1, made.getInt("PayTypeId"));
		assertTrue(made.getString("Address").startsWith("北京市"));
		assertEquals("某某科技有限公司", made.getString("Invoice"));
		assertEquals("请尽快发货", made.getString("Remark"));
		assertEquals(500, zhangsan().getInt("Points"));
		// 订单详情显示发票抬头
		OrderDetailActivity detail = start(OrderDetailActivity.class, new Intent().putExtra("msg1", made.getString("OrderNum")));
		waitFor("the detail", () -> text(detail, R.id.orderdetail_tv_ordernumber).equals(made.optString("OrderNum")));
		// The invoice line is only checked for being shown and for holding the title typed on the
		// confirmation.
		assertTrue(detail.findViewById(R.id.orderdetail_tv_invoice).isShown());
		assertEquals("某某科技有限公司", text(detail, R.id.orderdetail_tv_invoice));
	}

	/** Job 2: submitting pays from the cash account, empties the cart lines, shows the result, then all orders. */
	@Test
	public void submitsAndPaysFromTheCashAccount() throws Exception {
		// Seeds cart row 77, so the confirmation line with Id 77 refers to a real cart row; a paid
		// order must delete that row, as checked below.
		server.store.list("cart").put(new JSONObject().put("Id", "77").put("userId", "1").put("ProductId", "8")
				.put("ProductSKU_Id", "801").put("Amount", 1).put("ProductSaleName", "商务衬衫 免烫").put("CreateTime", "2024-06-01 10:00:00"));
		MyShoppingAddOrderActivity confirm = confirm(new JSONArray().put(new JSONObject().put("Id", "77").put("ProductId", "8")
				.put("ProductSKU_Id", "801").put("Amount", 1)));
		confirm.findViewById(R.id.s_a_o_ib_commitorder).performClick();
		waitFor("the pay result", () -> shadowOf(confirm).peekNextStartedActivity() != null);
		Activity result = next(confirm);
		assertTrue(result instanceof ShoppingPayResultActivity);
		assertTrue(texts(result).contains(RuntimeEnvironment.getApplication().getString(R.string.payresult_title_success)));
		// One shirt at 129.00 with no fare or discount, paid from the cash account: 500 − 129 =
		// 371 left. The order moves to status 2.
		assertEquals("129.00", text(result, R.id.payresult_tv_money));
		assertEquals(371.0, zhangsan().getDouble("Cash"), 0.001);
		assertEquals(2, order(text(result, R.id.payresult_tv_ordernumber)).getInt("Status"));
		assertEquals(null, server.store.find("cart", "Id", "77"));
		// The result screen's order button leads to the list of all orders.
		result.findViewById(R.id.payresult_btn_order).performClick();
		assertTrue(next(result) instanceof ShoppingAllOrderListActivity);
	}

	/** Job 2: paid by WeChat, the answer comes back through the app's WeChat entry; unpaid, the failure shows. */
	@Test
	public void wechatPayFromTheConfirmationEndsUnpaid() throws Exception {
		launchApp();
		MyShoppingAddOrderActivity confirm = confirm(items("8", "801", 1));
		confirm.findViewById(R.id.s_a_o_ll_payandsend).performClick();
		// Row 2 of the pay ways is WeChat pay, stored on the order as PayTypeId 9.
		pick(confirm, ways -> clickLoadedRow((AdapterView<?>) ways.findViewById(R.id.payway_lvns), 2));
		assertEquals("微信支付", text(confirm, R.id.s_a_o_tv_payway));
		confirm.findViewById(R.id.s_a_o_ib_commitorder).performClick();
		waitFor("WeChat", () -> shadowOf(confirm).peekNextStartedActivity() != null);
		// The WeChat entry screen finishes at once; the pay result screen starts only after the
		// main looper delivers the answer it sends back.
		assertTrue(started(confirm, WXPayEntryActivity.class).isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		Intent result = startedIntent(confirm, ShoppingPayResultActivity.class);
		assertFalse(result.getBooleanExtra("msg2", true));
		assertEquals(1, order(result.getStringExtra("msg1")).getInt("Status"));
		assertEquals(9, order(result.getStringExtra("msg1")).getInt("PayTypeId"));
	}

	/** Job 2: a submission the server refuses (sold out meanwhile) leaves the submit button usable for another try. */
	@Test
	public void refusedSubmissionCanBeSentAgain() throws Exception {
		MyShoppingAddOrderActivity confirm = confirm(items("8", "801", 1));
		// Sets the first SKU's stock to zero after the confirmation has loaded, so the submit
		// itself is the step the server refuses.
		server.store.find("products", "Id", "8").getJSONArray("Skus").getJSONObject(0).put("Stock", 0);
		confirm.findViewById(R.id.s_a_o_ib_commitorder).performClick();
		waitFor("the refusal", () -> toast() != null && toast().endsWith("库存不足"));
		// The submit button must still take clicks after the refusal, or the user could not send
		// the order again.
		assertTrue(confirm.findViewById(R.id.s_a_o_ib_commitorder).isClickable());
	}

	/** Job 2: the pay way picker, opened again on a shorter list and left with back, keeps the earlier choice. */
	@Test
	public void payWayPickerLeftOnAShorterList() throws Exception {
		MyShoppingAddOrderActivity confirm = confirm(items("8", "801", 1));
		confirm.findViewById(R.id.s_a_o_ll_payandsend).performClick();
		// Chooses row 3, then removes one pay way, so the old index may no longer exist or may
		// name another way when the picker opens again.
		pick(confirm, ways -> clickLoadedRow((AdapterView<?>) ways.findViewById(R.id.payway_lvns), 3));
		server.store.list("payTypes").remove(1);
		confirm.findViewById(R.id.s_a_o_ll_payandsend).performClick();
		pick(confirm, ways -> {
			waitFor("the pay ways", () -> ((AdapterView<?>) ways.findViewById(R.id.payway_lvns)).getAdapter() != null);
			// Back without choosing anything; the confirmation must still show the way picked the
			// first time.
			ways.onBackPressed();
		});
		assertEquals("银联", text(confirm, R.id.s_a_o_tv_payway));
	}

	/** Job 4: paying an order by WeChat twice from the list listens once for the answer, and no longer once the list closes. */
	@Test
	public void wechatPayTwiceFromTheList() throws Exception {
		// Turns the seeded unpaid order into a WeChat order, so paying it from the list goes
		// through the WeChat entry screen.
		order("20240601100000001").put("PayTypeId", 9).put("PayTypeName", "微信支付");
		ActivityController<ShoppingAllOrderListActivity> screen = controller(ShoppingAllOrderListActivity.class, new Intent());
		ShoppingAllOrderListActivity all = screen.get();
		waitFor("the orders", () -> rowStatus(all, "20240601100000001") != null);
		// Each pass pays the same order again and waits for the list to reload after the WeChat
		// screen finishes.
		for (int i = 0; i < 2; i++) {
			clickButton(row(all, "20240601100000001"), "立即付款");
			waitFor("WeChat", () -> shadowOf(all).peekNextStartedActivity() != null);
			assertTrue(started(all, WXPayEntryActivity.class).isFinishing());
			waitFor("the reload", () -> rowStatus(all, "20240601100000001") != null);
		}
		Intent answer = new Intent("payresult");
		// After two payments only one receiver for the payresult broadcast may be registered, and
		// none once the list screen is destroyed.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(answer).size());
		screen.pause().stop().destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(answer).isEmpty());
	}

	/** Job 3: all orders by status tab, the orders of one status, and one order's detail. */
	@Test
	public void listsOrdersByStatusAndShowsDetail() throws Exception {
		// Copies an existing order four times under new numbers and creation times, so the list
		// has more rows than one page holds.
		for (int i = 0; i < 4; i++) {
			server.store.list("orders").put(new JSONObject(order("20240501080000007").toString())
					.put("OrderNum", "2024040100000000" + i).put("CreateTime", "2024-04-01 00:00:0" + i));
		}
		ShoppingAllOrderListActivity all = orderList();
		AdapterView<?> list = (AdapterView<?>) all.findViewById(R.id.s_o_a_o_l_lmlv_myorderlist);
		// A page holds 10 orders; scrolling to row 9 loads the second page, 12 in all (8 seeded
		// orders plus the 4 copies).
		assertEquals(10, list.getAdapter().getCount());
		list.setSelection(9);
		waitFor("the second page", () -> list.getAdapter().getCount() == 12);
		// The unpaid tab holds 2 orders; row() throws if the seeded unpaid order is not among
		// them.
		all.findViewById(R.id.s_o_a_o_l_tv_daifukuan).performClick();
		waitFor("the unpaid tab", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		row(all, "20240601100000001");

		// flag "4" opens the orders that have been shipped; the seed has exactly one.
		MyOrderActivity shipped = start(MyOrderActivity.class, new Intent().putExtra("flag", "4"));
		AdapterView<?> shippedList = (AdapterView<?>) shipped.findViewById(R.id.myorder_lmlv_myorderlist);
		waitFor("the shipped orders", () -> shippedList.getAdapter() != null && shippedList.getAdapter().getCount() == 1);
		assertEquals("已发货", rowStatus(shipped, R.id.myorder_lmlv_myorderlist, "20240520150000004"));

		OrderDetailActivity detail = start(OrderDetailActivity.class, new Intent().putExtra("msg1", "20240601100000001"));
		waitFor("the detail", () -> text(detail, R.id.orderdetail_tv_ordernumber).equals("20240601100000001"));
		assertEquals("待付款", text(detail, R.id.orderdetail_tv_orderstatus));
		// The unpaid order's detail shows its 70.00 total and exactly two buttons, for cancelling
		// and for paying now.
		assertEquals("￥70.00", text(detail, R.id.orderdetail_tv_realmoney));
		assertEquals("[取消订单, 立即付款]", detailButtons(detail).toString());
	}

	/**
	 * Collects the labels of the detail's action buttons that are shown, in button order, skipping
	 * hidden ones.
	 */
	private static List<String> detailButtons(Activity detail) {
		List<String> out = new ArrayList<>();
		for (int id : new int[] {R.id.orderdetail_btn_function1, R.id.orderdetail_btn_function2}) {
			if (detail.findViewById(id).isShown()) out.add(text(detail, id));
		}
		return out;
	}

	/** Job 4: pay an unpaid order later, cancel one, confirm receipt and review it, track delivery. */
	@Test
	public void paysCancelsReceivesAndReviewsOrders() throws Exception {
		// Pays the seeded unpaid order from the list: 500 − 70 = 430 cash left, and the row's
		// status changes once the list reloads.
		ShoppingAllOrderListActivity all = orderList();
		clickButton(row(all, "20240601100000001"), "立即付款");
		waitFor("the paid order", () -> "待发货".equals(rowStatus(all, "20240601100000001")));
		assertEquals(430.0, zhangsan().getDouble("Cash"), 0.001);

		// Cancelling asks for confirmation first; once confirmDialog accepts, the stored status
		// becomes 5.
		clickButton(row(all, "20240602110000002"), "取消订单");
		confirmDialog();
		waitFor("the cancelled order", () -> "已取消".equals(rowStatus(all, "20240602110000002")));
		assertEquals("订单已取消", toast());
		assertEquals(5, order("20240602110000002").getInt("Status"));

		// Tracking the delivery opens a web view, with the order number passed in msg3.
		clickButton(row(all, "20240520150000004"), "查看物流");
		Intent track = startedIntent(all, WebViewActivity.class);
		assertEquals("20240520150000004", track.getStringExtra("msg3"));

		// Confirming receipt also asks for confirmation first; it sets status 4 and opens the
		// review screen straight away.
		clickButton(row(all, "20240520150000004"), "确认收货");
		confirmDialog();
		waitFor("the review screen", () -> shadowOf(all).peekNextStartedActivity() != null);
		assertEquals(4, order("20240520150000004").getInt("Status"));
		OrderEvaluateActivity review = (OrderEvaluateActivity) next(all);
		waitFor("the products to review", () -> texts(review).contains("纯棉圆领T恤 白色 M"));
		// Each product of the order gets its own row with a rating bar and a text field. This
		// order has one product, whose id 6 must appear on the stored comment.
		ViewGroup products = (ViewGroup) review.findViewById(R.id.orderevaluate_ll_products);
		((RatingBar) products.getChildAt(0).findViewById(R.id.i_o_e_rb_score)).setRating(4);
		((EditText) products.getChildAt(0).findViewById(R.id.i_o_e_et_content)).setText("面料舒服");
		review.findViewById(R.id.orderevaluate_btn_submit).performClick();
		waitFor("the review", () -> review.isFinishing());
		assertEquals("评价成功", toast());
		JSONObject comment = server.store.find("comments", "OrderNum", "20240520150000004");
		assertEquals("6", comment.getString("ProductId"));
		assertEquals("面料舒服", comment.getString("Content"));
		assertEquals(4, comment.getInt("Score"));

		// 已评价的订单再评价被拒
		OrderEvaluateActivity again = start(OrderEvaluateActivity.class, new Intent().putExtra("msg1", "20240520150000004"));
		// Waits for the single product row so the submit has something to send; the server refuses
		// it and the screen must stay open.
		waitFor("the products", () -> ((ViewGroup) again.findViewById(R.id.orderevaluate_ll_products)).getChildCount() == 1);
		again.findViewById(R.id.orderevaluate_btn_submit).performClick();
		awaitToast("该订单已评价");
		assertFalse(again.isFinishing());
	}

	/** Job 5: the after-sales page's hooks open a product, an order, upload a photo and go back. */
	@Test
	public void afterSalesPageHooks() throws Exception {
		// The after-sales screen is a web page whose links stand for app actions. The test calls
		// the WebViewClient's shouldOverrideUrlLoading directly with each kind of link. The page
		// address carries UId=1, zhangsan's user id.
		CustomerServiceActivity service = start(CustomerServiceActivity.class, new Intent());
		WebView web = (WebView) service.findViewById(R.id.webView);
		android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("AfterSale.aspx?UId=1"));

		// Both jumpToProductDetail= and PdId= links open the product screen with the number after
		// "=" as msg2.
		client.shouldOverrideUrlLoading(web, "http://api.shopapp.example/AfterSales/jumpToProductDetail=5");
		Intent open = startedIntent(service, MyProductInfoActivity.class);
		assertEquals("5", open.getStringExtra("msg2"));
		client.shouldOverrideUrlLoading(web, "http://api.shopapp.example/AfterSales/PdId=8");
		assertEquals("8", shadowOf(service).getNextStartedActivity().getStringExtra("msg2"));
		// An OrderNum= link opens that order's detail, with the number as msg1.
		client.shouldOverrideUrlLoading(web, "http://api.shopapp.example/AfterSales/OrderNum=20240520150000004");
		open = startedIntent(service, OrderDetailActivity.class);
		assertEquals("20240520150000004", open.getStringExtra("msg1"));

		// An imgId= link asks for a photo for the page's image slot named after "=". Choosing the
		// album starts a pick, its result starts a crop, and the cropped bitmap is uploaded. The
		// file path then goes back to the page through its UpImg script together with the slot
		// name.
		client.shouldOverrideUrlLoading(web, "http://api.shopapp.example/AfterSales/imgId=pic2");
		Dialog choose = ShadowDialog.getLatestDialog();
		assertTrue(texts(choose.getWindow().getDecorView()).contains("从相册选择"));
		clickText(choose.getWindow().getDecorView(), "从相册选择");
		Intent album = shadowOf(service).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		shadowOf(service).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(service).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(service).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		waitFor("the photo address handed to the page", () -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:UpImg('/files/upload/"));
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("','pic2')"));
		// 拍照：相机另回了一个 Intent 时，也只裁剪存下的照片一次
		client.shouldOverrideUrlLoading(web, "http://api.shopapp.example/AfterSales/imgId=pic3");
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照");
		Intent camera = shadowOf(service).getNextStartedActivity();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(service).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// The crop runs on the file named in the camera intent's EXTRA_OUTPUT, and no second crop
		// follows even though the camera returned an intent.
		assertEquals(camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT), shadowOf(service).getNextStartedActivity().getData());
		org.junit.Assert.assertNull(shadowOf(service).getNextStartedActivity());

		// A back link finishes the screen.
		client.shouldOverrideUrlLoading(web, "http://api.shopapp.example/AfterSales/back");
		assertTrue(service.isFinishing());
	}

	/** Rule: goods, freight, event and coupon discounts add up; the coupon can be taken off again; no address is refused. */
	@Test
	public void totalsWithCouponAndFreight() throws Exception {
		// Product 8 gets a fare of 8, so freight appears in the totals.
		server.store.find("products", "Id", "8").put("Fare", 8);
		MyShoppingAddOrderActivity confirm = confirm(items("8", "801", 2));
		// Two shirts: 2 × 129 = 258 for the goods, plus 8 freight, minus the 10 event discount,
		// gives 256.
		assertEquals("￥258.00", text(confirm, R.id.s_a_o_tv_shangpinprice));
		assertEquals("￥8.00", text(confirm, R.id.s_a_o_tv_yunfei));
		assertEquals("￥10.00", text(confirm, R.id.s_a_o_tv_fanxian));
		assertEquals("￥256.00", text(confirm, R.id.s_a_o_tv_totalmoney));
		assertEquals("使用优惠券", text(confirm, R.id.s_a_o_tv_coupon));

		confirm.findViewById(R.id.s_a_o_ll_youhuiquan).performClick();
		pick(confirm, coupons -> {
			AdapterView<?> list = (AdapterView<?>) coupons.findViewById(R.id.mycoupon_list_lvns);
			// Only two of zhangsan's coupons can be used on this order.
			waitFor("the usable coupons", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
			clickLoadedRow(list, 0);
		});
		// Coupon 0 takes 10.00 off, so 256 − 10 = 246. Clicking the coupon line again takes it
		// off, back to 256.
		waitFor("the coupon", () -> "￥10.00".equals(text(confirm, R.id.s_a_o_tv_privilege_discount)));
		assertEquals("￥246.00", text(confirm, R.id.s_a_o_tv_totalmoney));
		assertEquals("取消使用优惠券", text(confirm, R.id.s_a_o_tv_coupon));
		confirm.findViewById(R.id.s_a_o_ll_youhuiquan).performClick();
		waitFor("the coupon taken off", () -> "￥256.00".equals(text(confirm, R.id.s_a_o_tv_totalmoney)));
		assertEquals("使用优惠券", text(confirm, R.id.s_a_o_tv_coupon));

		confirm.findViewById(R.id.s_a_o_ll_youhuiquan).performClick();
		// Coupon 1 takes a share of the goods price: 15% of 258 = 38.70.
		pick(confirm, coupons -> clickLoadedRow((AdapterView<?>) coupons.findViewById(R.id.mycoupon_list_lvns), 1));
		waitFor("the 15% coupon", () -> "￥38.70".equals(text(confirm, R.id.s_a_o_tv_privilege_discount)));

		// Index 1 is removed before index 0 so the second index still points at an address.
		// Afterwards zhangsan has none, and the submit is refused on the screen with no other
		// screen started.
		server.store.list("addresses").remove(1);
		server.store.list("addresses").remove(0);
		MyShoppingAddOrderActivity noAddress = confirm(items("8", "801", 1));
		assertTrue(noAddress.findViewById(R.id.ll_no_address).isShown());
		noAddress.findViewById(R.id.s_a_o_ib_commitorder).performClick();
		assertEquals("请选择收货地址和支付方式", toast());
		assertEquals(null, shadowOf(noAddress).getNextStartedActivity());
	}

	/** Rule: with too little cash the order stays unpaid and the top-up opens, at submit and in the list. */
	@Test
	public void payWithTooLittleBalance() throws Exception {
		// 50 cash covers neither the 129 shirt nor the 70 seeded unpaid order.
		zhangsan().put("Cash", 50.0);
		MyShoppingAddOrderActivity confirm = confirm(items("8", "801", 1));
		confirm.findViewById(R.id.s_a_o_ib_commitorder).performClick();
		awaitToast(NO_CASH);
		// The top-up screen opens with the new order's number in msg1, and the order stays unpaid.
		Intent topUp = startedIntent(confirm, UserCashTopupActivity.class);
		assertEquals(1, order(topUp.getStringExtra("msg1")).getInt("Status"));

		ShoppingAllOrderListActivity all = orderList();
		// Clears the toast from the submit, so the same text cannot satisfy the next wait before
		// the list shows its own refusal.
		ShadowToast.reset();
		clickButton(row(all, "20240601100000001"), "立即付款");
		awaitToast(NO_CASH);
		assertEquals(1, order("20240601100000001").getInt("Status"));
		assertEquals(50.0, zhangsan().getDouble("Cash"), 0.001);
	}

	/** Opens the screen the activity started for a result, lets the action run there, and hands its result back. */
	private static Activity pick(Activity from, java.util.function.Consumer<Activity> action) throws Exception {
		// Reads the request before next(from) opens the child, so it can be answered with the
		// child's result code and intent.
		Intent request = shadowOf(from).peekNextStartedActivity();
		Activity child = next(from);
		action.accept(child);
		// The action must have finished the child, whose result is then delivered to the opener as
		// if Android returned it.
		assertTrue(child.isFinishing());
		shadowOf(from).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		return child;
	}

	private static String rowStatus(ShoppingAllOrderListActivity all, String orderNum) {
		return rowStatus(all, R.id.s_o_a_o_l_lmlv_myorderlist, orderNum);
	}

	/** The status shown in the row of the given order, null while the list (re)loads. */
	private static String rowStatus(Activity activity, int listId, String orderNum) {
		AdapterView<?> list = (AdapterView<?>) activity.findViewById(listId);
		// No adapter means the list is still loading or reloading; null lets waitFor keep polling.
		if (list.getAdapter() == null) return null;
		return ((TextView) row(activity, listId, orderNum).findViewById(R.id.i_s_o_iv_status)).getText().toString();
	}

	/** Clicks row i of a list view (loaded when the condition holds) as a user would. */
	private static void clickLoadedRow(AdapterView<?> list, int i) {
		// Waits until row i exists, draws it from the adapter and clicks it through
		// performItemClick, so the list's item click listener runs.
		waitFor("the list rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > i);
		View row = list.getAdapter().getView(i, null, (ViewGroup) list);
		list.performItemClick(row, i, list.getAdapter().getItemId(i));
	}

	/** The visible button labels of an order row, in order. */
	private static List<String> buttons(View row) {
		List<String> out = new ArrayList<>();
		for (int id : new int[] {R.id.i_s_o_btn_function1, R.id.i_s_o_btn_function2}) {
			TextView b = (TextView) row.findViewById(id);
			if (b.getVisibility() == View.VISIBLE) out.add(b.getText().toString());
		}
		return out;
	}

	private static View row(ShoppingAllOrderListActivity all, String orderNum) {
		return row(all, R.id.s_o_a_o_l_lmlv_myorderlist, orderNum);
	}

	/** The row of the given order in an order list, drawn by its adapter. */
	private static View row(Activity activity, int listId, String orderNum) {
		AdapterView<?> list = (AdapterView<?>) activity.findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (orderNum.equals(((java.util.Map<?, ?>) list.getAdapter().getItem(i)).get("OrderNum"))) {
				return ((ListAdapter) list.getAdapter()).getView(i, null, (ViewGroup) list);
			}
		}
		throw new AssertionError("no row for order " + orderNum);
	}

	/**
	 * Only visible buttons count; when none carries the label, the error lists the labels that are
	 * shown.
	 */
	private static void clickButton(View row, String label) {
		for (int id : new int[] {R.id.i_s_o_btn_function1, R.id.i_s_o_btn_function2}) {
			TextView b = (TextView) row.findViewById(id);
			if (b.getVisibility() == View.VISIBLE && label.contentEquals(b.getText())) {
				b.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + label + " in " + buttons(row));
	}

	/**
	 * Waits until the order list view exists and has an adapter, the same sign of a finished load
	 * that rowStatus uses.
	 */
	private ShoppingAllOrderListActivity orderList() {
		ShoppingAllOrderListActivity list = start(ShoppingAllOrderListActivity.class, new Intent());
		waitFor("the orders", () -> list.findViewById(R.id.s_o_a_o_l_lmlv_myorderlist) != null
				&& ((AdapterView<?>) list.findViewById(R.id.s_o_a_o_l_lmlv_myorderlist)).getAdapter() != null);
		return list;
	}
}
