/*
 * Drives the delivery-address screens against the per-test server from the base class, checking
 * both what the screens show and what the server's "addresses" store holds afterwards. The helpers
 * find the recipient ListView and its rows, wait for the list to settle, look rows up in the store
 * and walk the region picker one level at a time. The tests cover managing addresses from the user
 * centre (set default, edit, delete), adding one through the picker, picking one for an order, and
 * the form's checks in order. Each test signs in a seed user first.
 */
package com.software.taobei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.software.taobei.activity.MyAddressEditActivity;
import com.software.taobei.activity.ShoppingUserRecipientActivity;
import com.software.taobei.activity.UserActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Issue 11: delivery addresses — manage, add/edit with the region picker, pick for an order. */
public class AddressJobsTest extends AppTestBase {

	// ---------- helpers ----------

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.s_u_r_lmlv_recipient_list);
	}

	/** Waits until the recipient list shows the given number of rows. */
	private static void awaitRows(Activity a, int count) {
		// The adapter count and the ListView's child count must both match, because the adapter
		// can hold the data before the list has laid out its child views, and row() reads child
		// views; waiting on the adapter alone could make row() return null.
		waitFor(count + " address rows", () -> list(a).getAdapter() != null && list(a).getAdapter().getCount() == count
				&& list(a).getChildCount() == count);
	}

	private static View row(Activity a, int position) {
		// getChildAt counts laid-out children, so a position here matches the adapter position
		// only while the first row sits at the top of the list.
		return list(a).getChildAt(position);
	}

	/** The address rows of the stand-in for a user id, by Id. */
	private JSONObject address(String id) throws Exception {
		// Looks the row up by its "Id" column; once address 1 is deleted, the test expects null
		// (see the delete step).
		return server.store.find("addresses", "Id", id);
	}

	/**
	 * Gives the row's index in the store's array, because JSONArray.remove takes an index; an id
	 * that is not there fails with an AssertionError naming it.
	 */
	private int index(String id) throws Exception {
		JSONArray all = server.store.list("addresses");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getString("Id").equals(id)) return i;
		throw new AssertionError(id);
	}

	/**
	 * Counts a user's rows with isDefault set across the whole store, so a test can check that a
	 * user is left with exactly one default.
	 */
	private int defaults(String userId) throws Exception {
		JSONArray all = server.store.list("addresses");
		int n = 0;
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getString("userId").equals(userId) && all.getJSONObject(i).getBoolean("isDefault")) n++;
		return n;
	}

	/** Picks one entry of the region list once it shows the expected names. */
	private static void pick(MyAddressEditActivity edit, String name, String... shown) {
		// Each level's list appears only after the previous pick, so this waits until the list is
		// visible and shows exactly the given names in that order, then clicks the row of the
		// wanted name. For example, pick(edit, "广州市", "广州市", "深圳市") waits for two rows and clicks
		// position 0.
		ListView lv = (ListView) edit.findViewById(R.id.myaddress_lv_area);
		waitFor("regions " + String.join(",", shown), () -> {
			if (lv.getVisibility() != View.VISIBLE || lv.getAdapter() == null || lv.getAdapter().getCount() != shown.length) return false;
			for (int i = 0; i < shown.length; i++)
				if (!shown[i].equals(((java.util.Map<?, ?>) lv.getAdapter().getItem(i)).get("Name"))) return false;
			return true;
		});
		for (int i = 0; i < shown.length; i++) {
			if (shown[i].equals(name)) {
				clickRow(lv, i);
				return;
			}
		}
		// The wanted name was not among the names passed in.
		throw new AssertionError(name);
	}

	private static Intent manage() {
		// The same msg1 extra the user centre sends when it opens the list (checked in the first
		// test).
		return new Intent().putExtra("msg1", "UserActivity");
	}

	// ---------- 1. manage addresses from the user centre ----------

	@Test
	public void manageAddressesFromTheUserCentre() throws Exception {
		signIn("zhangsan");
		MainActivity main = launchApp();
		UserActivity centre = userTab(main);
		click(centre, R.id.user_tv_address);
		ActivityController<ShoppingUserRecipientActivity> controller = controller(
				ShoppingUserRecipientActivity.class, shadowOf(centre).getNextStartedActivity());
		ShoppingUserRecipientActivity list = controller.get();
		assertEquals("UserActivity", list.getIntent().getStringExtra("msg1"));
		// zhangsan's two seed addresses; row 0 starts as the default and row 1 offers "设为默认".
		awaitRows(list, 2);
		assertTrue(texts(row(list, 0)).contains("广东省深圳市南山区粤海街道科技园路1号"));
		assertTrue(texts(row(list, 0)).contains("默认地址"));
		assertTrue(texts(row(list, 1)).contains("设为默认"));

		// 设为默认：只有一个默认地址
		click(row(list, 1), R.id.address_tv_text_isdefault);
		// Both rows must have changed before the store is read; afterwards address 2 is the
		// default and address 1 is not.
		waitFor("address 2 default", () -> texts(row(list, 1)).contains("默认地址") && texts(row(list, 0)).contains("设为默认"));
		assertTrue(address("2").getBoolean("isDefault"));
		assertFalse(address("1").getBoolean("isDefault"));

		// 编辑：表单带着该地址，保存后列表显示修改
		click(row(list, 0), R.id.address_tv_bianji);
		MyAddressEditActivity edit = (MyAddressEditActivity) next(list);
		// The list is paused while the edit screen is in front; resuming it after the save stands
		// for returning to it, after which row 0 should show the new consignee and phone.
		controller.pause();
		assertEquals("张三", text(edit, R.id.myaddress_et_consignee));
		// The area field shows the region names joined together without the detail line; the
		// stored consigneeAddress checked below is area plus detail.
		assertEquals("广东省深圳市南山区粤海街道", text(edit, R.id.myaddress_tv_area));
		assertEquals("科技园路1号", text(edit, R.id.myaddress_et_detail));
		type(edit, R.id.myaddress_et_consignee, "张小三");
		type(edit, R.id.myaddress_et_phone, "13912345678");
		click(edit, R.id.myaddress_btn_save);
		awaitToast("修改成功");
		assertTrue(edit.isFinishing());
		assertEquals("张小三", address("1").getString("consignee"));
		assertEquals("广东省深圳市南山区粤海街道科技园路1号", address("1").getString("consigneeAddress"));
		controller.resume();
		waitFor("the edited row", () -> texts(row(list, 0)).contains("张小三") && texts(row(list, 0)).contains("13912345678"));

		// 删除：确认对话框后删除，列表减少一行
		click(row(list, 0), R.id.address_tv_shanchu);
		// Deleting first asks for confirmation; confirmDialog presses the dialog's sure button.
		confirmDialog();
		awaitToast("删除成功");
		awaitRows(list, 1);
		assertNull(address("1"));
		// The remaining row is the other seed address.
		assertTrue(texts(row(list, 0)).contains("北京市北京市海淀区中关村街道中关村大街27号"));
	}

	// ---------- 2. add an address through the region picker ----------

	@Test
	public void addAddressThroughTheRegionPicker() throws Exception {
		signIn("zhangsan");
		// Opens the list straight in the same mode the user centre uses, without going through the
		// app.
		ShoppingUserRecipientActivity list = start(ShoppingUserRecipientActivity.class, manage());
		awaitRows(list, 2);
		click(list, R.id.btn_fun);
		// peek leaves the intent queued, so next() can still start the edit screen; request code 1
		// is the add request, and forResult.intent is used again to hand the result back.
		ShadowActivity.IntentForResult forResult = shadowOf(list).peekNextStartedActivityForResult();
		assertEquals(1, forResult.requestCode);
		MyAddressEditActivity edit = (MyAddressEditActivity) next(list);

		type(edit, R.id.myaddress_et_consignee, "王五");
		type(edit, R.id.myaddress_et_phone, "13700000005");
		click(edit, R.id.myaddress_tv_area);
		// Four levels: province, city, district, street; each pick's expected names are the
		// children of the previous pick.
		pick(edit, "广东省", "广东省", "北京市", "浙江省");
		pick(edit, "广州市", "广州市", "深圳市");
		pick(edit, "天河区", "天河区", "越秀区");
		pick(edit, "林和街道", "石牌街道", "林和街道");
		// Picking the street closes the picker and fills the area field with the four names
		// joined.
		assertEquals(View.GONE, edit.findViewById(R.id.myaddress_lv_area).getVisibility());
		assertEquals("广东省广州市天河区林和街道", text(edit, R.id.myaddress_tv_area));
		type(edit, R.id.myaddress_et_detail, "体育西路2号");
		((CheckBox) edit.findViewById(R.id.myaddress_cb_default)).setChecked(true);
		click(edit, R.id.myaddress_btn_save);
		awaitToast("添加成功");
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertTrue(edit.isFinishing());

		// Found by consignee, since the new row's Id is not known to the test.
		JSONObject added = server.store.find("addresses", "consignee", "王五");
		// street stores the code of the picked street, not its name.
		assertEquals("440106002", added.getString("street"));
		assertEquals("广东省广州市天河区林和街道体育西路2号", added.getString("consigneeAddress"));
		// 新的默认地址取代旧的
		assertTrue(added.getBoolean("isDefault"));
		// The new row is the default and user 1 still has only one, so the earlier default was
		// cleared.
		assertEquals(1, defaults("1"));

		// Handing RESULT_OK back for request 1 makes the list reload, with the new address as the
		// third row.
		shadowOf(list).receiveResult(forResult.intent, Activity.RESULT_OK, null);
		awaitRows(list, 3);
		assertTrue(texts(row(list, 2)).contains("广东省广州市天河区林和街道体育西路2号"));
	}

	// ---------- 3. pick the delivery address for an order ----------

	@Test
	public void pickTheAddressForAnOrder() throws Exception {
		signIn("zhangsan");
		// 订单页 selectShouHuoRan 的参数
		ShoppingUserRecipientActivity list = start(ShoppingUserRecipientActivity.class,
				new Intent().putExtra("msg2", "1").putExtra("msg3", "Order"));
		awaitRows(list, 2);
		// Clicks position 1 (id 1); in order mode the list finishes at once with RESULT_OK and
		// msg4 set to the picked address's Id, "2".
		list(list).performItemClick(row(list, 1), 1, 1);
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals("2", shadowOf(list).getResultIntent().getStringExtra("msg4"));

		// 没有地址的用户：先打开新增页，保存后回到订单
		server.store.list("addresses").remove(index("3"));
		signIn("lisi");
		ShoppingUserRecipientActivity none = start(ShoppingUserRecipientActivity.class,
				new Intent().putExtra("msg2", "0").putExtra("msg3", "Order"));
		ShadowActivity.IntentForResult forResult = shadowOf(none).peekNextStartedActivityForResult();
		// With no address, the list opens the add screen by itself under request code 2;
		// startedIntent checks its class and takes it off the queue.
		assertEquals(2, forResult.requestCode);
		startedIntent(none, MyAddressEditActivity.class);
		waitFor("the no-data view", () -> none.findViewById(R.id.rl_nodata).getVisibility() == View.VISIBLE);
		// RESULT_OK for request 2 makes the list finish with RESULT_OK as well, so the order
		// screen gets control back.
		shadowOf(none).receiveResult(forResult.intent, Activity.RESULT_OK, null);
		assertTrue(none.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(none).getResultCode());
	}

	// ---------- rules: the form's checks, the picker's levels ----------

	@Test
	public void checksAndDependentPickerLevels() throws Exception {
		signIn("zhangsan");
		// An empty intent opens the form for a new address rather than an existing one.
		MyAddressEditActivity edit = start(MyAddressEditActivity.class, new Intent());
		// The row count before the failing saves, compared below to show none of them stored
		// anything.
		int before = server.store.list("addresses").length();

		// The checks run in order: consignee, phone, area, detail; each failing save shows its
		// toast and stops there.
		click(edit, R.id.myaddress_btn_save);
		awaitToast(edit.getString(R.string.myaddress_edit_consignee_null));
		type(edit, R.id.myaddress_et_consignee, "王五");
		// Ten digits are rejected; the eleven-digit number typed next passes.
		type(edit, R.id.myaddress_et_phone, "1370000000");
		click(edit, R.id.myaddress_btn_save);
		awaitToast(edit.getString(R.string.myaddress_edit_phone_error));
		type(edit, R.id.myaddress_et_phone, "13700000005");

		click(edit, R.id.myaddress_tv_area);
		pick(edit, "浙江省", "广东省", "北京市", "浙江省");
		pick(edit, "杭州市", "杭州市");
		// Only province and city are picked, so the area is incomplete and saving fails with the
		// area toast; the picker stays open for the remaining levels.
		click(edit, R.id.myaddress_btn_save);
		awaitToast(edit.getString(R.string.myaddress_edit_area_null));
		pick(edit, "西湖区", "西湖区");
		pick(edit, "西溪街道", "西溪街道");
		assertEquals("浙江省杭州市西湖区西溪街道", text(edit, R.id.myaddress_tv_area));

		click(edit, R.id.myaddress_btn_save);
		awaitToast(edit.getString(R.string.myaddress_edit_detail_null));
		assertEquals(before, server.store.list("addresses").length());
		assertFalse(edit.isFinishing());

		type(edit, R.id.myaddress_et_detail, "文一路3号");
		click(edit, R.id.myaddress_btn_save);
		awaitToast("添加成功");
		JSONObject added = server.store.find("addresses", "consignee", "王五");
		// The stored street and province are codes of the picked entries.
		assertEquals("330106001", added.getString("street"));
		assertEquals("330000", added.getString("province"));
		// The default box was left unchecked, so the new row is not a default and user 1 keeps its
		// single default.
		assertFalse(added.getBoolean("isDefault"));
		assertEquals(1, defaults("1"));
	}
}
