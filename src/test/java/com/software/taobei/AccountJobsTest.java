/*
 * Runs the account screens under Robolectric. Each test starts real activities, types into fields,
 * clicks buttons, and waits for toasts or for a screen to finish. It then checks what LoginUtil
 * holds and which rows the test server's store recorded. Codes requested through the UI are read
 * back from the store's "codes" list and typed in. The tests rely on existing users with ids "1"
 * and "2" and their known phones and passwords. They also rely on helpers inherited from
 * AppTestBase, such as signIn, waitFor and awaitToast.
 */
package com.software.taobei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.software.taobei.activity.BindPhoneActivity;
import com.software.taobei.activity.ChangePhoneActivity;
import com.software.taobei.activity.ForgetPwdActivity;
import com.software.taobei.activity.MyOrderActivity;
import com.software.taobei.activity.MyUserInfoActivity;
import com.software.taobei.activity.RegisterActivity;
import com.software.taobei.activity.RegisterProtocolActivity;
import com.software.taobei.activity.SafeCenterActivity;
import com.software.taobei.activity.UpdatePwdActivity;
import com.software.taobei.activity.UserActivity;
import com.software.taobei.activity.UserBankCardListActivity;
import com.software.taobei.activity.UserFeedBackActivity;
import com.software.taobei.activity.UserLoginActivity;
import com.software.taobei.activity.UserMoreAboutActivity;
import com.software.taobei.activity.UserMoreActivity;
import com.software.taobei.util.getdata.LoginUtil;
import com.software.taobei.view.wheelview.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 10: sign-in, registration, passwords, phone, profile, settings and the user centre, through the real screens. */
public class AccountJobsTest extends AppTestBase {
	/**
	 * This is the Robolectric application: it resolves strings, backs LoginUtil's stored sign-in,
	 * and is cast to MyApplication for the cart count.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	// ---------- helpers ----------

	private String str(int id) {
		// Expected texts come from the app's own resources, so the assertions follow any change to
		// the wording.
		return app.getString(id);
	}

	/** The code the stand-in "sent" to a phone for a purpose. */
	private String code(String phone, String purpose) throws Exception {
		JSONArray codes = server.store.list("codes");
		for (int i = 0; i < codes.length(); i++) {
			JSONObject row = codes.getJSONObject(i);
			// The first row matching both phone and purpose, in the list's order, is used.
			if (phone.equals(row.getString("Phone")) && purpose.equals(row.getString("Purpose"))) return row.getString("Code");
		}
		// Throwing rather than returning null lets awaitCode treat a missing code as one not yet
		// sent.
		throw new AssertionError("no " + purpose + " code for " + phone);
	}

	/**
	 * Code requests complete asynchronously, so this polls until code() stops throwing and then
	 * reads the code once more to return it. Any Throwable, including a JSON error, counts as not
	 * ready yet.
	 */
	private String awaitCode(String phone, String purpose) throws Exception {
		waitFor(purpose + " code for " + phone, () -> {
			try {
				code(phone, purpose);
				return true;
			} catch (Throwable e) {
				return false;
			}
		});
		return code(phone, purpose);
	}

	private JSONObject user(String field, String value) throws Exception {
		// This returns null when no row matches, which the registration rule test depends on.
		return server.store.find("users", field, value);
	}

	/** Signs in through the login screen; returns it. */
	private UserLoginActivity login(String account, String password) {
		// The wait below accepts any toast as the reply, so a toast left from an earlier step
		// would end it at once.
		ShadowToast.reset();
		UserLoginActivity login = start(UserLoginActivity.class, new Intent());
		type(login, R.id.u_l_et_uname, account);
		type(login, R.id.u_l_et_upwd, password);
		click(login, R.id.u_l_ib_login);
		// A successful sign-in finishes the screen and a failure shows a toast. Either ends the
		// wait, and callers check isFinishing to tell which happened.
		waitFor("the login reply", () -> login.isFinishing() || toast() != null);
		return login;
	}

	// ---------- 1. sign in with account / phone and password ----------

	@Test
	public void signInWithPasswordFillsLoginUtilAndTheUserCentre() throws Exception {
		MainActivity main = launchApp();
		UserActivity centre = userTab(main);
		// Before sign-in, the name slot holds the sign-in prompt, and tapping the head opens the
		// login screen.
		assertEquals(str(R.string.user_centre_login), text(centre, R.id.user_tv_name));
		click(centre, R.id.user_ll_head);
		UserLoginActivity login = (UserLoginActivity) next(centre);

		type(login, R.id.u_l_et_uname, "13800000001");
		type(login, R.id.u_l_et_upwd, "12345");
		assertFalse("a password under 6 keeps login off", login.findViewById(R.id.u_l_ib_login).isEnabled());
		// A wrong six-character password is sent and must be refused without storing a user.
		type(login, R.id.u_l_et_upwd, "654321");
		click(login, R.id.u_l_ib_login);
		awaitToast("用户名或密码错误");
		assertFalse(LoginUtil.isLogin(app));

		type(login, R.id.u_l_et_upwd, "123456");
		click(login, R.id.u_l_ib_login);
		awaitToast(str(R.string.user_login_tv_loginok));
		assertTrue(login.isFinishing());
		assertEquals("1", LoginUtil.getUserId(app));
		assertEquals("zhangsan", LoginUtil.getUserName(app));
		assertEquals("13800000001", LoginUtil.getUserPhone(app));
		assertEquals("ZS0001", LoginUtil.getUserCode(app));

		// Leaving the user tab and coming back to it makes the centre load the signed-in account.
		// Its points arrive asynchronously, hence the wait.
		main.getTabHost().setCurrentTab(0);
		main.getTabHost().setCurrentTab(3);
		waitFor("the points", () -> "1000".equals(text(centre, R.id.user_tv_point)));
		assertEquals("张三", text(centre, R.id.user_tv_name));
		assertEquals("￥500.00", text(centre, R.id.user_tv_cash));
	}

	// ---------- 2. QQ / WeChat through the Umeng stand-in ----------

	@Test
	public void qqNewIdentityRegistersByPhoneAndWeChatBindsAnExistingAccount() throws Exception {
		UserLoginActivity login = start(UserLoginActivity.class, new Intent());
		click(login, R.id.iv_qq_login);
		// The third-party sign-in reply is asynchronous, so the test waits for the bind screen to
		// be started.
		waitFor("the bind screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		BindPhoneActivity bind = (BindPhoneActivity) next(login);

		type(bind, R.id.bindphone_et_phone, "13900000009");
		click(bind, R.id.bindphone_btn_getcode);
		// For a phone with no account, the bind screen reveals password fields; this is how the
		// new-account path shows.
		waitFor("the new-account fields", () -> bind.findViewById(R.id.bindphone_ll_pwd).getVisibility() == View.VISIBLE);
		type(bind, R.id.bindphone_et_code, awaitCode("13900000009", "bind"));
		awaitToast(str(R.string.forgetpwd_tv_code_msg));
		type(bind, R.id.bindphone_et_pwd, "abcdef");
		// A mismatched repeat password is refused before anything is stored.
		type(bind, R.id.bindphone_et_repwd, "abcdeg");
		click(bind, R.id.bindphone_btn_sure);
		awaitToast(str(R.string.user_reg_renpwdfalse1));
		type(bind, R.id.bindphone_et_repwd, "abcdef");
		// User 1's invite code makes that user the new account's Referrer, checked below.
		type(bind, R.id.register_et_invicationcode, "ZS0001");
		click(bind, R.id.bindphone_btn_sure);
		waitFor("the bound sign-in", bind::isFinishing);
		// The new row carries the QQ open id from the sign-in, and the signed-in user id must be
		// that row's userId.
		JSONObject created = user("QQOpenId", "qq-openid");
		assertEquals("13900000009", created.getString("Phone"));
		assertEquals("abcdef", created.getString("Password"));
		assertEquals("1", created.getString("Referrer"));
		assertEquals(created.getString("userId"), LoginUtil.getUserId(app));

		// 微信：未知身份绑定已有账户的手机号（不要密码），之后直接登录
		LoginUtil.deleteUserId(app);
		UserLoginActivity wx = start(UserLoginActivity.class, new Intent());
		click(wx, R.id.iv_wechat_login);
		waitFor("the bind screen", () -> shadowOf(wx).peekNextStartedActivity() != null);
		BindPhoneActivity bindOld = (BindPhoneActivity) next(wx);
		type(bindOld, R.id.bindphone_et_phone, "13800000002");
		click(bindOld, R.id.bindphone_btn_getcode);
		type(bindOld, R.id.bindphone_et_code, awaitCode("13800000002", "bind"));
		awaitToast(str(R.string.forgetpwd_tv_code_msg));
		// For a phone that already has an account the password fields stay hidden, and binding
		// leaves the stored password as it was.
		assertEquals(View.GONE, bindOld.findViewById(R.id.bindphone_ll_pwd).getVisibility());
		click(bindOld, R.id.bindphone_btn_sure);
		waitFor("the bound sign-in", bindOld::isFinishing);
		assertEquals("weixin-openid", user("UserName", "lisi").getString("WeiXinOpenId"));
		assertEquals("123456", user("UserName", "lisi").getString("Password"));

		LoginUtil.deleteUserId(app);
		// With the WeChat id now stored on the account, WeChat sign-in finishes the login screen
		// directly, without a bind screen.
		UserLoginActivity again = start(UserLoginActivity.class, new Intent());
		click(again, R.id.iv_wechat_login);
		waitFor("the WeChat sign-in", again::isFinishing);
		assertEquals("lisi", LoginUtil.getUserName(app));
	}

	// ---------- 3. register ----------

	@Test
	public void registerWithCodeAndInviteCodeSignsTheNewUserIn() throws Exception {
		UserLoginActivity login = start(UserLoginActivity.class, new Intent());
		click(login, R.id.u_l_ib_reg);
		RegisterActivity reg = (RegisterActivity) next(login);

		// The protocol link opens a screen showing both the title and the content strings.
		click(reg, R.id.register_tv_protocol);
		Activity protocol = next(reg);
		assertTrue(protocol instanceof RegisterProtocolActivity);
		assertTrue(texts(protocol).contains(str(R.string.register_protocol_title)));
		assertTrue(texts(protocol).contains(str(R.string.register_protocol_content)));

		type(reg, R.id.register_et_phone, "13900000001");
		click(reg, R.id.register_btn_getcode);
		awaitToast(str(R.string.forgetpwd_tv_code_msg));
		// The code is read without polling, so this step relies on it being stored by the time the
		// sent-code toast appears.
		type(reg, R.id.register_et_code, code("13900000001", "register"));
		// The next button is found by its text within step 1's layout.
		find(reg.findViewById(R.id.register_ll_step1), "下一步").performClick();
		waitFor("step 2", () -> reg.findViewById(R.id.register_ll_step2).isShown());

		type(reg, R.id.register_et_pwd, "abcdef");
		type(reg, R.id.register_et_repwd, "abcdef");
		type(reg, R.id.register_et_invicationcode, "ZS0001");
		// register_tv_yes works as a toggle. After one click the submit is refused with the
		// agreement message; after a second click the same submit succeeds.
		click(reg, R.id.register_tv_yes);
		click(reg, R.id.register_btn_sumit);
		awaitToast(str(R.string.user_reg_send_infoisnull3));
		click(reg, R.id.register_tv_yes);
		click(reg, R.id.register_btn_sumit);
		awaitToast("注册成功");
		assertTrue(reg.isFinishing());
		JSONObject created = user("Phone", "13900000001");
		assertEquals("1", created.getString("Referrer"));
		assertEquals(created.getString("userId"), LoginUtil.getUserId(app));
		// A phone registration signs the new user in with the phone number as its user name.
		assertEquals("13900000001", LoginUtil.getUserName(app));
	}

	// ---------- 4. forgotten and changed password ----------

	@Test
	public void forgottenPasswordIsResetByCodeAndTheNewOneSignsIn() throws Exception {
		UserLoginActivity first = start(UserLoginActivity.class, new Intent());
		click(first, R.id.u_l_tv_login_forgetpwd);
		ForgetPwdActivity forget = (ForgetPwdActivity) next(first);
		type(forget, R.id.forgetpwd_et_phone, "13800000002");
		click(forget, R.id.forgetpwd_btn_getcode);
		awaitToast(str(R.string.forgetpwd_tv_code_msg));
		// Password resets use the "password" purpose, the same one the security centre uses below.
		type(forget, R.id.forgetpwd_et_code, code("13800000002", "password"));
		click(forget, R.id.forgetpwd_btn_nextstep);
		waitFor("step 2", () -> forget.findViewById(R.id.forgetpwd_ll_step2).isShown());
		type(forget, R.id.forgetpwd_et_pwd, "newpass");
		type(forget, R.id.forgetpwd_et_repwd, "newpass");
		click(forget, R.id.forgetpwd_btn_sumit);
		awaitToast("密码修改成功");
		assertTrue(forget.isFinishing());

		// The old password must now fail, leaving the screen open, and the new one must sign in as
		// user 2.
		assertFalse(login("lisi", "123456").isFinishing());
		assertTrue(login("lisi", "newpass").isFinishing());
		assertEquals("2", LoginUtil.getUserId(app));
	}

	@Test
	public void signedInUserChangesPasswordFromTheSecurityCentre() throws Exception {
		signIn("zhangsan");
		SafeCenterActivity safe = start(SafeCenterActivity.class, new Intent());
		click(safe, R.id.safecenter_ll_updatepwd);
		UpdatePwdActivity update = (UpdatePwdActivity) next(safe);
		// The phone field comes filled from the signed-in account, so the code is sent to that
		// number.
		assertEquals("13800000001", text(update, R.id.udpatepwd_et_phone));
		click(update, R.id.updatepwd_btn_getcode);
		type(update, R.id.updatepwd_et_code, awaitCode("13800000001", "password"));
		click(update, R.id.updatepwd_btn_nextstep);
		waitFor("step 2", () -> update.findViewById(R.id.updatepwd_ll_step2).isShown());
		type(update, R.id.updatepwd_et_pwd, "654321");
		type(update, R.id.updatepwd_et_repwd, "654321");
		click(update, R.id.updatepwd_btn_sumit);
		waitFor("the change", update::isFinishing);
		assertEquals("654321", user("UserName", "zhangsan").getString("Password"));

		// The other two security entries are checked only for the screen they start.
		click(safe, R.id.safecenter_ll_changephone);
		startedIntent(safe, ChangePhoneActivity.class);
		click(safe, R.id.safecenter_ll_bandingbank);
		startedIntent(safe, UserBankCardListActivity.class);
	}

	// ---------- 5. change phone ----------

	@Test
	public void changePhoneAfterThePasswordCheck() throws Exception {
		signIn("zhangsan");
		ChangePhoneActivity change = start(ChangePhoneActivity.class, new Intent());
		assertEquals("13800000001", text(change, R.id.changephone_tv_username));
		// A wrong password stops at step 1 with the same message a failed login shows.
		type(change, R.id.changephone_et_pwd, "000000");
		click(change, R.id.changephone_btn_next);
		awaitToast("用户名或密码错误");
		type(change, R.id.changephone_et_pwd, "123456");
		click(change, R.id.changephone_btn_next);
		waitFor("step 2", () -> change.findViewById(R.id.changephone_ll_step2).isShown());

		// A phone that another account already uses is refused.
		type(change, R.id.changephone_et_phone, "13800000002");
		click(change, R.id.changephone_btn_getcode);
		awaitToast("该手机号已被使用");
		type(change, R.id.changephone_et_phone, "13900000005");
		click(change, R.id.changephone_btn_getcode);
		type(change, R.id.changephone_et_code, awaitCode("13900000005", "phone"));
		awaitToast(str(R.string.forgetpwd_tv_code_msg));
		click(change, R.id.changephone_btn_submit);
		awaitToast(str(R.string.changephone_success_msg));
		assertEquals("13900000005", user("UserName", "zhangsan").getString("Phone"));
		// Both the stored row and LoginUtil's kept phone must change.
		assertEquals("13900000005", LoginUtil.getUserPhone(app));
	}

	// ---------- 6. profile ----------

	@Test
	public void editProfileLoadsSavesAndChecksEmailAndIdCard() throws Exception {
		signIn("lisi");
		MyUserInfoActivity info = start(MyUserInfoActivity.class, new Intent());
		// Waiting for the email field ensures the profile reply has filled the form before other
		// fields are read.
		waitFor("the profile", () -> "lisi@example.com".equals(text(info, R.id.myuserinfo_et_email)));
		assertEquals("1992-5-3", text(info, R.id.myuserinfo_tv_birth_value));
		assertEquals("13800000002", text(info, R.id.myuserinfo_tv_phone_value));

		click(info, R.id.myuserinfo_ll_sex_male);
		click(info, R.id.myuserinfo_tv_birth_value);
		// For the date confirmed below, index 40 on the year wheel must map to 1990 and the
		// untouched month and day wheels to 01.
		View wheels = popup();
		((WheelView) wheels.findViewById(R.id.year)).setCurrentItem(40);
		wheels.findViewById(R.id.selectarea_ppw_tv_sure).performClick();
		assertEquals("1990-01-01", text(info, R.id.myuserinfo_tv_birth_value));
		// Each submit has one bad field: an email with no domain suffix, a 17-character id card,
		// an 18-digit card that fails its check, and finally a card ending in X that passes.
		type(info, R.id.myuserinfo_et_email, "lisi@example");
		click(info, R.id.myuserinfo_et_btn_submit);
		awaitToast(str(R.string.emailformat));
		type(info, R.id.myuserinfo_et_email, "li.si@example.com");
		type(info, R.id.myuserinfo_et_idcard, "11010519491231002");
		click(info, R.id.myuserinfo_et_btn_submit);
		awaitToast("身份证号码长度应该为18位");
		type(info, R.id.myuserinfo_et_idcard, "110105194912310020");
		click(info, R.id.myuserinfo_et_btn_submit);
		awaitToast(str(R.string.user_reg_tv_idcardno_invalidation));
		type(info, R.id.myuserinfo_et_idcard, "11010519491231002X");
		type(info, R.id.myuserinfo_et_name, "李思");
		click(info, R.id.myuserinfo_et_btn_submit);
		awaitToast("修改成功");
		JSONObject lisi = user("UserName", "lisi");
		// The male option is stored as Sex 1.
		assertEquals(1, lisi.getInt("Sex"));
		assertEquals("li.si@example.com", lisi.getString("Email"));
		assertEquals("11010519491231002X", lisi.getString("IdCard"));
		assertEquals("李思", lisi.getString("realName"));
		assertEquals("1990-01-01", lisi.getString("StrBirthday"));
	}

	@Test
	public void savingTheProfileKeepsTheLoadedSex() throws Exception {
		signIn("lisi");
		MyUserInfoActivity info = start(MyUserInfoActivity.class, new Intent());
		waitFor("the profile", () -> "lisi@example.com".equals(text(info, R.id.myuserinfo_et_email)));
		// Only the email changes; the sex that goes back to the server must be the loaded 0, not
		// some default.
		type(info, R.id.myuserinfo_et_email, "li.si@example.com");
		click(info, R.id.myuserinfo_et_btn_submit);
		awaitToast("修改成功");
		assertEquals("li.si@example.com", user("UserName", "lisi").getString("Email"));
		assertEquals(0, user("UserName", "lisi").getInt("Sex"));
	}

	// ---------- 7. settings ----------

	@Test
	public void settingsAboutHotlineUpdateFeedbackAndSignOut() throws Exception {
		// The session and the main screen are both set up first so the sign-out step at the end
		// can check the cart badge and the user tab.
		signIn("zhangsan");
		MainActivity main = launchApp();
		UserMoreActivity more = start(UserMoreActivity.class, new Intent());
		click(more, R.id.u_m_tr_about);
		UserMoreAboutActivity about = (UserMoreAboutActivity) next(more);
		assertTrue(String.join("|", texts(about)).contains("1.0"));

		// GetConfig 的回复关掉加载框后, 点一次客服电话
		waitFor("the GetConfig reply", () -> !more.loadingToast.isShowing());
		click(more, R.id.u_m_tr_phone);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(String.join("|", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())).contains("400-800-8888"));
		// Confirming the hotline dialog must start a dial intent for the same number the dialog
		// showed.
		confirmDialog();
		Intent dial = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-800-8888", dial.getDataString());

		click(more, R.id.u_m_tr_detection);
		awaitToast(str(R.string.app_version_newest));

		click(more, R.id.u_m_tr_idea);
		UserFeedBackActivity feedback = (UserFeedBackActivity) next(more);
		// Feedback checks run in order: empty content, empty contact, a contact that is neither a
		// phone nor an email, then a valid email.
		click(feedback, R.id.u_f_b_a_btnconfirm);
		awaitToast(str(R.string.user_idea_content_notnull));
		type(feedback, R.id.etcontent, "发货太慢");
		click(feedback, R.id.u_f_b_a_btnconfirm);
		awaitToast(str(R.string.user_more_feed_contact_notnull));
		type(feedback, R.id.u_m_f_et_phones, "a@b");
		click(feedback, R.id.u_f_b_a_btnconfirm);
		awaitToast(str(R.string.user_more_feed_contact_nopass));
		type(feedback, R.id.u_m_f_et_phones, "1380000000");
		// The next check expects the same message as the previous one, so without this reset
		// awaitToast could match the old toast.
		ShadowToast.reset();
		click(feedback, R.id.u_f_b_a_btnconfirm);
		awaitToast(str(R.string.user_more_feed_contact_nopass));
		type(feedback, R.id.u_m_f_et_phones, "zs@example.com");
		click(feedback, R.id.u_f_b_a_btnconfirm);
		awaitToast("提交成功，感谢您的反馈");
		// The newest opinion is taken as the last row in the list.
		JSONObject opinion = server.store.list("opinions").getJSONObject(server.store.list("opinions").length() - 1);
		assertEquals("1", opinion.getString("userId"));
		assertEquals("发货太慢", opinion.getString("Content"));

		((MyApplication) app).setShoppingCarNum(3);
		main.flushShoppingCatrProCount("yes");
		click(more, R.id.u_more_btn_exit);
		confirmDialog();
		awaitToast(str(R.string.user_exitok));
		assertFalse(LoginUtil.isLogin(app));
		assertEquals("", LoginUtil.getUserName(app));
		assertEquals(0, ((MyApplication) app).getShoppingCarNum());
		assertEquals(View.GONE, main.findViewById(R.id.main_tab_tv_num).getVisibility());
		assertEquals(str(R.string.user_centre_login), text(userTab(main), R.id.user_tv_name));
	}

	// ---------- 8. user-centre entries ----------

	@Test
	public void userCentreEntriesOpenTheirScreensAndAskForSignInFirst() throws Exception {
		MainActivity main = launchApp();
		UserActivity centre = userTab(main);
		// Before sign-in, an entry that needs an account starts the login screen instead of its
		// own.
		click(centre, R.id.user_tv_safe);
		startedIntent(centre, UserLoginActivity.class);

		signIn("wangwu");
		main.getTabHost().setCurrentTab(0);
		main.getTabHost().setCurrentTab(3);
		waitFor("the nickname for want of a real name", () -> "王五".equals(text(centre, R.id.user_tv_name)));
		// ids and screens are parallel arrays. Each entry is clicked, and the activity it asked
		// for is then started from that intent to show the screen opens with it.
		int[] ids = {R.id.user_ll_head, R.id.user_tv_unshipped, R.id.user_tv_safe, R.id.user_tv_more};
		Class<?>[] screens = {MyUserInfoActivity.class, MyOrderActivity.class, SafeCenterActivity.class, UserMoreActivity.class};
		for (int i = 0; i < ids.length; i++) {
			click(centre, ids[i]);
			start((Class<Activity>) screens[i], startedIntent(centre, screens[i]));
		}
		click(centre, R.id.user_tv_unpaid);
		// The unpaid entry is checked only through the "flag" extra on its intent.
		assertEquals("2", shadowOf(centre).getNextStartedActivity().getStringExtra("flag"));
	}

	// ---------- rules ----------

	@Test
	public void registrationRefusesBadPhonesShortOrUnequalPasswordsAndKnownPhones() throws Exception {
		RegisterActivity reg = start(RegisterActivity.class, new Intent());
		// Refusals come in order: an empty phone, a malformed number, and a phone already
		// registered; only a fresh phone gets a code.
		click(reg, R.id.register_btn_getcode);
		awaitToast(str(R.string.u_f_p_alerm_infonull));
		type(reg, R.id.register_et_phone, "12800000001");
		click(reg, R.id.register_btn_getcode);
		awaitToast(str(R.string.telephoneformat));
		type(reg, R.id.register_et_phone, "13800000001");
		click(reg, R.id.register_btn_getcode);
		awaitToast("该手机号已注册");

		type(reg, R.id.register_et_phone, "13900000002");
		click(reg, R.id.register_btn_getcode);
		String code = awaitCode("13900000002", "register");
		awaitToast(str(R.string.forgetpwd_tv_code_msg));
		View next = find(reg.findViewById(R.id.register_ll_step1), "下一步");
		type(reg, R.id.register_et_code, code);
		next.performClick();
		waitFor("step 2", () -> reg.findViewById(R.id.register_ll_step2).isShown());

		// A five-character password fails the length rule even when both fields match.
		type(reg, R.id.register_et_pwd, "abcde");
		type(reg, R.id.register_et_repwd, "abcde");
		click(reg, R.id.register_btn_sumit);
		awaitToast("密码" + str(R.string.user_reg_numbershort));
		type(reg, R.id.register_et_pwd, "abcdef");
		type(reg, R.id.register_et_repwd, "abcdeg");
		click(reg, R.id.register_btn_sumit);
		awaitToast(str(R.string.user_reg_renpwdfalse));
		// After the refusals no user row exists for the phone, and the screen stays open.
		assertNull(user("Phone", "13900000002"));
		assertFalse(reg.isFinishing());
	}
}
