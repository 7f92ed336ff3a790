package com.software.taobei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.software.taobei.activity.MyProductInfoActivity;
import com.software.taobei.activity.UserActivity;
import com.software.taobei.util.getdata.LoginUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import mallserver.MallServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts a fresh stand-in backend for each test, points the app at it, and drives screens as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppTestBase {
	protected MallServer server;
	private static final List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = MallServer.start(0);
		System.setProperty("mall.api", server.address());
	}

	@After
	public void stopServer() {
		// Closes every screen the test opened, so that none of their timers reaches into the next test.
		for (int i = opened.size() - 1; i >= 0; i--) {
			try {
				opened.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// already closed
			}
		}
		opened.clear();
		server.stop();
	}

	/** Runs the main looper, letting its clock move on, until the condition holds without throwing (10 s at the most). */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			RuntimeException notYet = null;
			try {
				if (condition.getAsBoolean()) return;
			} catch (RuntimeException e) {
				notYet = e;// the screen is between two states
			}
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what, notYet);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return controller(cls, intent).get();
	}

	/** Creates, starts and resumes a screen; it is closed when the test ends. */
	public static <T extends Activity> ActivityController<T> controller(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		opened.add(controller);
		return controller;
	}

	/** Starts the activity that the given one started last, as Android would. */
	@SuppressWarnings("unchecked")
	public static Activity next(Activity from) throws ClassNotFoundException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
		return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	/** The intent of the activity the given one started last, taken off its queue, checked to be for that class. */
	public static Intent startedIntent(Activity from, Class<?> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
		return intent;
	}

	/** Starts the activity the given one started last, after checking it is of that class. */
	public static <T extends Activity> T started(Activity from, Class<T> expected) {
		return start(expected, startedIntent(from, expected));
	}

	/** Starts the app as its icon would: the launcher activity of the manifest, followed into MainActivity's home tab. */
	@SuppressWarnings("unchecked")
	public static MainActivity launchApp() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = start((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch);
		waitFor("the splash to go on", () -> shadowOf(splash).peekNextStartedActivity() != null);
		return (MainActivity) next(splash);
	}

	/** Signs the seed user in, as a successful login leaves it. */
	protected void signIn(String userName) throws Exception {
		JSONObject user = server.store.find("users", "UserName", userName);
		android.content.Context context = RuntimeEnvironment.getApplication();
		LoginUtil.setUserId(context, user.getString("userId"));
		LoginUtil.setUserName(context, user.getString("UserName"));
		LoginUtil.setUserPhone(context, user.getString("Phone"));
		LoginUtil.setNickName(context, user.optString("NickName"));
		LoginUtil.setUserCode(context, user.optString("InviteCode"));
	}

	/** The texts of every shown TextView under a view. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		if (!view.isShown()) return out;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return out;
	}

	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** Types the text into the EditText with this id. */
	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The text the TextView with this id shows. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks the view with this id, which must handle the click. */
	public static void click(Activity activity, int id) {
		assertTrue(activity.findViewById(id).performClick());
	}

	/** Clicks the view with this id under root, which must handle the click. */
	public static void click(View root, int id) {
		assertTrue(root.findViewById(id).performClick());
	}

	/** The first shown view under root whose text is the given one, or null. */
	public static View find(View root, String text) {
		if (!root.isShown()) return null;
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), text);
				if (v != null) return v;
			}
		}
		return null;
	}

	/** Clicks the first shown view under root whose text is the given one. */
	public static void clickText(View root, String text) {
		View v = find(root, text);
		assertNotNull("no view showing " + text, v);
		v.performClick();
	}

	/** The text of the latest toast (null if none since the last reset). */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until the latest toast is the given text. */
	public static void awaitToast(String text) {
		waitFor("the toast " + text, () -> text.equals(toast()));
	}

	/** Confirms the dialog shown last: it must be showing, and its sure button handles the click. */
	public static void confirmDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(dialog.findViewById(R.id.exit_sure).performClick());
	}

	/** The content of the popup window shown last. */
	public static View popup() {
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull("no popup", window);
		return window.getContentView();
	}

	/** Clicks the row at this position of a list or grid (no row view; the position as id). */
	public static void clickRow(AdapterView<?> list, int position) {
		list.performItemClick(null, position, position);
	}

	/** The texts a list's rows, drawn by its adapter, show under the given view id, in order. */
	public static List<String> rows(View list, int textId) {
		List<String> out = new ArrayList<>();
		ListAdapter adapter = (ListAdapter) ((AdapterView<?>) list).getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			out.add(((TextView) adapter.getView(i, null, (AdapterView<?>) list).findViewById(textId)).getText().toString());
		}
		return out;
	}

	/** The names (R.id.i_p_l_tv_name) the rows of a product or shop list show, in order. */
	public static List<String> rows(View list) {
		return rows(list, R.id.i_p_l_tv_name);
	}

	/** Opens a product's detail as the lists do (msg2 the id) and, given its name, waits until it shows. */
	public static MyProductInfoActivity openProduct(String id, String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyProductInfoActivity.class).putExtra("msg2", id);
		MyProductInfoActivity a = start(MyProductInfoActivity.class, intent);
		if (name != null) waitFor("the product " + id, () -> texts(a).contains(name));
		return a;
	}

	/** The user-centre tab of the started app, brought to the front. */
	public static UserActivity userTab(MainActivity main) {
		main.getTabHost().setCurrentTab(3);
		return (UserActivity) main.getLocalActivityManager().getActivity("UserActivity");
	}

	/** The seed user zhangsan's row in the stand-in. */
	protected JSONObject zhangsan() throws Exception {
		return server.store.find("users", "UserName", "zhangsan");
	}
}
