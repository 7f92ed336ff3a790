/*
 * Checks the points screens as zhangsan, who starts with 1000 points and whose GongYun account
 * also holds 1000, reading both screen texts and the server's stored records. Tests that come back
 * to a screen after a child changed the points keep its ActivityController. Calling
 * pause().resume() on it makes the screen reload its total and history.
 */
package com.software.taobei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.software.taobei.activity.ExchangeActivity;
import com.software.taobei.activity.IntoPointActivity;
import com.software.taobei.activity.PointCenterActivity;
import com.software.taobei.activity.UserIntegralActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Issue 12: points total and history, GongYun points transferred in, points exchanged for coupons. */
public class PointsJobsTest extends AppTestBase {

	/**
	 * Runs before every test, so each starts signed in as zhangsan.
	 */
	@Before
	public void signInZhangsan() throws Exception {
		signIn("zhangsan");
	}

	@Test
	public void pointCenterShowsTotalAndHistoryAndTransfersGongYunPoints() throws Exception {
		ActivityController<PointCenterActivity> controller = controller(PointCenterActivity.class, new Intent());
		PointCenterActivity center = controller.get();
		TextView total = center.findViewById(R.id.pointcenter_tv_point);
		waitFor("the total", () -> "1000".equals(total.getText().toString()));
		waitFor("the history", () -> texts(center).contains("每日签到") && texts(center).contains("购物抵扣"));
		// 有公允账号：标题上的加号去转入积分
		View add = center.findViewById(R.id.btn_fun);
		// The plus icon appears only once the center knows zhangsan has a GongYun account.
		waitFor("the transfer icon", () -> add.getVisibility() == View.VISIBLE);
		add.performClick();
		IntoPointActivity into = (IntoPointActivity) next(center);
		TextView available = into.findViewById(R.id.intopoint_tv_point);
		waitFor("the GongYun points", () -> "1000".equals(available.getText().toString()));
		assertEquals("张三", text(into, R.id.intopoint_tv_nickname));
		// 400 is a multiple of 200 and within the 1000 GongYun points, so it is accepted. That
		// gives 1000 + 400 = 1400 points, and GongYun user 9001 keeps 1000 − 400 = 600.
		type(into, R.id.intopoint_et_intopoint, "400");
		into.findViewById(R.id.intopoint_btn_sure).performClick();
		awaitToast("转入成功");
		assertTrue(into.isFinishing());
		assertEquals(1400, zhangsan().getInt("Points"));
		assertEquals(600, server.store.find("gongYun", "GongYunUserId", "9001").getInt("Point"));

		// Pausing and resuming makes the center reload its total and history.
		controller.pause().resume();
		waitFor("the new total", () -> "1400".equals(total.getText().toString()));
		waitFor("the new history row", () -> texts(center).contains("公允积分转入"));
	}

	@Test
	public void transferTakesOnlyMultiplesOf200WithinTheGongYunPoints() throws Exception {
		IntoPointActivity into = start(IntoPointActivity.class, new Intent());
		View sure = into.findViewById(R.id.intopoint_btn_sure);
		TextView available = into.findViewById(R.id.intopoint_tv_point);
		waitFor("the GongYun points", () -> "1000".equals(available.getText().toString()));
		// An empty amount is refused with the app's own string resource.
		sure.performClick();
		assertEquals(into.getString(R.string.into_point_et_point_notnull), toast());
		// 客户端先拒绝, 不发请求(请求会先亮出加载框)
		type(into, R.id.intopoint_et_intopoint, "250");
		ShadowToast.reset();
		sure.performClick();
		assertFalse(into.loadingToast.isShowing());
		awaitToast("转入积分必须是200的倍数");
		// 1200 is a multiple of 200 but above the 1000 GongYun points, so it is refused too and
		// zhangsan keeps 1000.
		type(into, R.id.intopoint_et_intopoint, "1200");
		sure.performClick();
		assertEquals("转入的桃蓓积分大于当前的公允积分哟", toast());
		assertEquals(1000, zhangsan().getInt("Points"));
		assertTrue(!into.isFinishing());
	}

	@Test
	public void integralHistoryByMonthsAndExchangeForACoupon() throws Exception {
		ActivityController<UserIntegralActivity> controller = controller(UserIntegralActivity.class, new Intent());
		UserIntegralActivity integral = controller.get();
		TextView total = integral.findViewById(R.id.i_c_y_tv_integral);
		waitFor("the total", () -> "1000".equals(total.getText().toString()));
		ListView list = integral.findViewById(R.id.s_o_a_o_l_lmlv_myintegrallist);
		// One month shows 2 history rows and three months show 4, including the GongYun transfer.
		waitFor("one month", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		integral.findViewById(R.id.s_o_a_o_l_tv_threemonth).performClick();
		waitFor("three months", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		waitFor("the rows", () -> texts(integral).contains("公允积分转入"));

		integral.findViewById(R.id.btn_fun).performClick();
		ExchangeActivity exchange = (ExchangeActivity) next(integral);
		waitFor("the coupons to exchange", () -> texts(exchange).contains("100积分换券"));
		// The new coupon is appended, so it is found at the old length as its index.
		int before = server.store.list("userCoupons").length();
		clickText(exchange.getWindow().getDecorView(), "100积分换券");
		awaitToast("兑换成功");
		// The 100-point coupon costs 1000 − 100 = 900, and the stored coupon links coupon 1 to
		// user 1.
		assertEquals(900, zhangsan().getInt("Points"));
		JSONArray mine = server.store.list("userCoupons");
		assertEquals(before + 1, mine.length());
		assertEquals("1", mine.getJSONObject(before).getString("CouponId"));
		assertEquals("1", mine.getJSONObject(before).getString("userId"));

		// 回到积分页：仍选着三个月，明细也是三个月的（多了兑换那一条）
		controller.pause().resume();
		waitFor("the new total", () -> "900".equals(total.getText().toString()));
		// Three months are still selected, now with 5 rows: the 4 from before plus the exchange.
		waitFor("three months again", () -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
	}

	@Test
	public void exchangeRefusesWithoutEnoughPoints() throws Exception {
		ExchangeActivity exchange = start(ExchangeActivity.class, new Intent());
		// 2000 points is more than zhangsan's 1000, so the exchange is refused and neither the
		// points nor the coupons change.
		waitFor("the coupons to exchange", () -> texts(exchange).contains("2000积分换券"));
		int before = server.store.list("userCoupons").length();
		clickText(exchange.getWindow().getDecorView(), "2000积分换券");
		awaitToast("您的积分不足");
		assertEquals(1000, zhangsan().getInt("Points"));
		assertEquals(before, server.store.list("userCoupons").length());
	}
}
