/*
 * Robolectric tests for user zhangsan's wallet screens, with zhangsan signed in before every test.
 * Each test seeds or reads zhangsan's record and the store's lists (rechargeOrders, cashLedger,
 * bankCards), then starts one screen. It drives the screen by clicks and typed text and checks the
 * toasts, the intents started and the records written. Amounts are shown with two decimals: 20.5
 * shows as 20.50. A withdrawal must be at least 100 and at most the usable cash.
 */
package com.software.taobei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.software.taobei.activity.MyCashActivity;
import com.software.taobei.activity.MyCashoftixianActivity;
import com.software.taobei.activity.MyCommissionActivity;
import com.software.taobei.activity.MyInvitationActivity;
import com.software.taobei.activity.MyTalkUActivity;
import com.software.taobei.activity.PointCenterActivity;
import com.software.taobei.activity.TransactionDetailActivity;
import com.software.taobei.activity.UserBandBankCardActivity;
import com.software.taobei.activity.UserBankCardListActivity;
import com.software.taobei.activity.UserCashTopupActivity;
import com.software.taobei.activity.UserCouponActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Issue 12: the cash account, top-up, withdrawal, bank cards, cash history, invitations, followers and coupons. */
public class WalletJobsTest extends AppTestBase {

	@Before
	public void signInZhangsan() throws Exception {
		// Runs before each test, so every screen sees zhangsan, user 1, as signed in.
		signIn("zhangsan");
	}

	@Test
	public void walletShowsBalanceAndOpensItsScreens() throws Exception {
		// Locked cash of 20.5 shows as 20.50 beside the usable 500.00 from zhangsan's record.
		zhangsan().put("LockedCash", 20.5);
		MyCashActivity cash = start(MyCashActivity.class, new Intent());
		TextView usable = cash.findViewById(R.id.i_c_y_tv_money);
		waitFor("the balance", () -> "500.00".equals(usable.getText().toString()));
		assertEquals("20.50", text(cash, R.id.i_c_s_tv_money));

		clickText(cash.getWindow().getDecorView(), "申请提现");
		// The withdrawal screen gets the usable cash as a string in msg1 and the minimum of 100 as
		// an int in msg2.
		Intent withdraw = startedIntent(cash, MyCashoftixianActivity.class);
		assertEquals(500.0, Double.parseDouble(withdraw.getStringExtra("msg1")), 0.001);
		assertEquals(100, withdraw.getIntExtra("msg2", 0));

		cash.findViewById(R.id.btn_fun).performClick();
		startedIntent(cash, UserCashTopupActivity.class);
		// Each row id pairs with the screen at the same index in the second array; each click must
		// start that screen.
		int[] rows = {R.id.mycash_rl_coupon, R.id.mycash_rl_transaction, R.id.mycash_rl_point, R.id.mycash_rl_mytalku, R.id.mycash_rl_mycommission,
				R.id.mycash_rl_invitation, R.id.mycash_rl_bindcard};
		Class<?>[] screens = {UserCouponActivity.class, TransactionDetailActivity.class, PointCenterActivity.class, MyTalkUActivity.class,
				MyCommissionActivity.class, MyInvitationActivity.class, UserBankCardListActivity.class};
		for (int i = 0; i < rows.length; i++) {
			cash.findViewById(rows[i]).performClick();
			startedIntent(cash, screens[i]);
		}
	}

	@Test
	public void walletBelowTheMinimumRefusesWithdrawal() throws Exception {
		// With 60 of cash the withdrawal button only toasts the minimum of 100 and starts nothing.
		zhangsan().put("Cash", 60.0);
		MyCashActivity cash = start(MyCashActivity.class, new Intent());
		TextView usable = cash.findViewById(R.id.i_c_y_tv_money);
		waitFor("the balance", () -> "60.00".equals(usable.getText().toString()));
		clickText(cash.getWindow().getDecorView(), "申请提现");
		assertEquals("满100元才可以提现哟", toast());
		assertEquals(null, shadowOf(cash).getNextStartedActivity());
	}

	@Test
	public void topUpCreatesARechargeOrder() throws Exception {
		UserCashTopupActivity topUp = start(UserCashTopupActivity.class, new Intent());
		// The order count before the click tells where the new order lands, at index before.
		int before = server.store.list("rechargeOrders").length();
		topUp.findViewById(R.id.u_p_u_bt_config).performClick();
		// The button refuses three times in order: no amount, an amount of 10000000, and no pay
		// way chosen.
		assertEquals(topUp.getString(R.string.cash_top_up_nomoney), toast());
		type(topUp, R.id.u_i_u_et_upmoney, "10000000");
		topUp.findViewById(R.id.u_p_u_bt_config).performClick();
		assertEquals("充值金额不能大于一千万", toast());
		type(topUp, R.id.u_i_u_et_upmoney, "200");
		topUp.findViewById(R.id.u_p_u_bt_config).performClick();
		assertEquals("请选择充值方式", toast());

		// The wait reads this array, fetched before the click, so it sees the new order only if
		// the store appends to the same array.
		JSONArray orders = server.store.list("rechargeOrders");
		choosePayWay(topUp, "支付宝");
		topUp.findViewById(R.id.u_p_u_bt_config).performClick();
		waitFor("the recharge order", () -> orders.length() == before + 1);
		// The new order holds the typed 200 and zhangsan's userId of 1.
		assertEquals(200.0, orders.getJSONObject(before).getDouble("RechargeAmount"), 0.001);
		assertEquals("1", orders.getJSONObject(before).getString("userId"));
	}

	/** Picks a pay way in the popup the pay-way row opens (the list comes from PayTypeCurrentaccount). */
	private static void choosePayWay(UserCashTopupActivity topUp, String name) {
		// Waits until the latest dialog, the one shown while the pay ways load, is closed. The
		// popup must then list two ways, and each row whose text contains name is clicked. The
		// close button then puts the chosen name on the pay-way row.
		waitFor("the pay ways", () -> !ShadowDialog.getLatestDialog().isShowing());
		topUp.findViewById(R.id.s_z_p_w_sp_upway).performClick();
		ListView list = popup().findViewById(R.id.ppw_item_listview);
		assertEquals(2, list.getAdapter().getCount());
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i).toString().contains(name)) clickRow(list, i);
		popup().findViewById(R.id.confirmorder_ppw_item_close).performClick();
		assertEquals(name, text(topUp, R.id.s_z_p_w_sp_upway));
	}

	private MyCashoftixianActivity withdrawal() {
		// The extras match those MyCashActivity sends; the screen is ready once the default card's
		// bank name shows.
		Intent intent = new Intent().putExtra("msg1", "500.0").putExtra("msg2", 100);
		MyCashoftixianActivity screen = start(MyCashoftixianActivity.class, intent);
		TextView bank = screen.findViewById(R.id.user_acount_tv_bank_name);
		waitFor("the bank cards", () -> "招商银行".equals(bank.getText().toString()));
		return screen;
	}

	@Test
	public void withdrawalMovesTheAmountToLocked() throws Exception {
		MyCashoftixianActivity screen = withdrawal();
		// Withdrawing 150 of 500 leaves 350 usable and 150 locked, and the newest ledger row is a
		// WITHDRAW of -150.
		type(screen, R.id.user_acount_et_apply_money, "150");
		screen.findViewById(R.id.btn_apply_money).performClick();
		awaitToast("提现成功");
		assertTrue(screen.isFinishing());
		assertEquals(350.0, zhangsan().getDouble("Cash"), 0.001);
		assertEquals(150.0, zhangsan().getDouble("LockedCash"), 0.001);
		JSONArray ledger = server.store.list("cashLedger");
		JSONObject row = ledger.getJSONObject(ledger.length() - 1);
		assertEquals("WITHDRAW", row.getString("Type"));
		assertEquals(-150.0, row.getDouble("Amount"), 0.001);
	}

	@Test
	public void withdrawalRefusesBadAmountsAndUnapprovedCards() throws Exception {
		MyCashoftixianActivity screen = withdrawal();
		View submit = screen.findViewById(R.id.btn_apply_money);
		// Submitting an empty field, then 99.99 (below the 100 minimum) and 500.01 (above the 500
		// usable), gives a different toast each time.
		submit.performClick();
		assertEquals(screen.getString(R.string.apply_money), toast());
		type(screen, R.id.user_acount_et_apply_money, "99.99");
		submit.performClick();
		assertEquals("满100元才可以提现哟", toast());
		type(screen, R.id.user_acount_et_apply_money, "500.01");
		submit.performClick();
		assertEquals(screen.getString(R.string.apply_moneymax), toast());

		// 审核中的卡：选不上；点外面关掉弹窗再提交，提现到界面上仍显示的那张卡
		screen.findViewById(R.id.user_acount_tv_apply_card).performClick();
		// Card 1 of the three is under review, so confirming it is refused. Dismissing the popup
		// keeps the card shown before, and the withdrawal goes to it, named in the ledger remark.
		ListView cards = popup().findViewById(R.id.lmlv_selectbank);
		assertEquals(3, cards.getAdapter().getCount());
		clickRow(cards, 1);
		popup().findViewById(R.id.tv_sure).performClick();
		assertEquals("该银行卡正在审核中，请重新选择", toast());
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		assertEquals("6225880137654324", text(screen, R.id.user_acount_tv_apply_card));
		type(screen, R.id.user_acount_et_apply_money, "100");
		submit.performClick();
		awaitToast("提现成功");
		JSONArray ledger = server.store.list("cashLedger");
		assertEquals("申请提现（招商银行）", ledger.getJSONObject(ledger.length() - 1).getString("Remark"));
	}

	@Test
	public void bankCardIsBoundAfterTheLuhnCheck() throws Exception {
		UserBankCardListActivity list = start(UserBankCardListActivity.class, new Intent());
		waitFor("the cards", () -> texts(list).contains("6225880137654324"));
		list.findViewById(R.id.btn_fun).performClick();
		UserBandBankCardActivity bind = (UserBandBankCardActivity) next(list);
		// The bind screen first requires the opening bank. It then runs the Luhn check on the card
		// number: the number ending in 1 is refused and the one ending in 9 is bound.
		bind.findViewById(R.id.user_bandcard_btn_sure).performClick();
		assertEquals(bind.getString(R.string.bandcard_msg_notnull_openbank), toast());
		type(bind, R.id.user_bandcard_et_bank, "建设银行");
		type(bind, R.id.user_bandcard_et_user, "张三");
		type(bind, R.id.user_bandcard_et_number, "6217000010001234561");
		bind.findViewById(R.id.user_bandcard_btn_sure).performClick();
		assertEquals(bind.getString(R.string.bandcard_msg_false_bankno), toast());
		type(bind, R.id.user_bandcard_et_number, "6217000010001234569");
		bind.findViewById(R.id.user_bandcard_btn_sure).performClick();
		awaitToast(bind.getString(R.string.bandcard_msg_success));
		assertTrue(bind.isFinishing());
		// The bound card is stored with its bank name under zhangsan's userId of 1.
		JSONObject card = server.store.find("bankCards", "BankNo", "6217000010001234569");
		assertEquals("建设银行", card.getString("BankName"));
		assertEquals("1", card.getString("userId"));
	}

	@Test
	public void cashHistoryAndCommissions() throws Exception {
		TransactionDetailActivity history = start(TransactionDetailActivity.class, new Intent());
		waitFor("the cash history", () -> texts(history).contains("李四好友购物佣金"));
		List<String> shown = texts(history);
		// The commission row must be listed above the order payment row, and a payment of 168
		// shows as -168.00.
		assertTrue(shown.toString(), shown.indexOf("李四好友购物佣金") < shown.indexOf("张三订单支付 20240603090000003"));
		assertTrue(shown.toString(), shown.contains("-168.00"));

		MyCommissionActivity commission = start(MyCommissionActivity.class, new Intent());
		TextView total = commission.findViewById(R.id.mycommssion_tv_all);
		// The commission total of 5.00 is made up of two commission rows.
		waitFor("the commission total", () -> "5.00".equals(total.getText().toString()));
		ListView rows = commission.findViewById(R.id.s_o_a_o_l_lmlv_myorderlist);
		waitFor("the commission rows", () -> texts(commission).contains("王五好友购物佣金"));
		assertEquals(2, rows.getAdapter().getCount());
	}

	@Test
	public void invitationShowsTheCode() throws Exception {
		MyInvitationActivity invitation = start(MyInvitationActivity.class, new Intent());
		TextView code = invitation.findViewById(R.id.myinvitation_tv_code);
		// The invite code and nickname come from zhangsan's record.
		waitFor("the invite code", () -> "ZS0001".equals(code.getText().toString()));
		assertEquals("张三", text(invitation, R.id.myinvitation_tv_nickname));
	}

	@Test
	public void followersOfBothLevels() throws Exception {
		MyTalkUActivity talk = start(MyTalkUActivity.class, new Intent());
		TextView tabA = talk.findViewById(R.id.mytalk_tv_classA), tabB = talk.findViewById(R.id.mytalk_tv_classB);
		// Each tab label ends with its count in full-width brackets: two first-level followers and
		// one second-level follower.
		waitFor("the counts", () -> tabA.getText().toString().endsWith("（2）") && tabB.getText().toString().endsWith("（1）"));
		waitFor("the first level", () -> texts(talk).contains("李四") && texts(talk).contains("王五"));
		// Tapping the second tab reloads the list with the second-level followers.
		tabB.performClick();
		waitFor("the second level", () -> texts(talk).contains("zhaoliu"));
	}

	@Test
	public void couponsByState() throws Exception {
		UserCouponActivity coupons = start(UserCouponActivity.class, new Intent());
		ListView list = coupons.findViewById(R.id.mycoupon_list_lvns);
		// The unused coupons show first; the used and expired tabs each reload the same list with
		// one coupon.
		waitFor("the unused coupons", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		waitFor("the coupon names", () -> texts(coupons).contains("满100减10元券") && texts(coupons).contains("全场8.5折券"));
		coupons.findViewById(R.id.mycoupon_tv_used).performClick();
		waitFor("the used coupon", () -> list.getAdapter().getCount() == 1 && texts(coupons).contains("满100减10元券"));
		coupons.findViewById(R.id.mycoupon_tv_overdue).performClick();
		waitFor("the expired coupon", () -> list.getAdapter().getCount() == 1 && texts(coupons).contains("新人5元券"));
	}

	// Issue 28: the chosen pay way stays chosen when its row is bound again (a redraw or a scroll)
	@Test
	public void chosenPayWayStaysWhenItsRowIsBoundAgain() throws Exception {
		UserCashTopupActivity topUp = start(UserCashTopupActivity.class, new Intent());
		// Picks the pay way at row 1, then binds that row twice, the second time reusing the view
		// as a scroll would. The choice must survive, and the close button must still apply it.
		waitFor("the pay ways", () -> !ShadowDialog.getLatestDialog().isShowing());
		topUp.findViewById(R.id.s_z_p_w_sp_upway).performClick();
		ListView list = popup().findViewById(R.id.ppw_item_listview);
		clickRow(list, 1);
		View row = list.getAdapter().getView(1, null, list);
		list.getAdapter().getView(1, row, list);
		popup().findViewById(R.id.confirmorder_ppw_item_close).performClick();
		assertEquals("微信支付", text(topUp, R.id.s_z_p_w_sp_upway));
	}
}
