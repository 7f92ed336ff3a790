package com.software.taobei;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import org.robolectric.annotation.Config;

/** Starts a fresh stand-in backend for each test, points the app at it, and drives screens as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppTestBase {
	protected MallServer server;

	@Before
	public void startServer() throws Exception {
		server = MallServer.start(0);
		System.setProperty("mall.api", server.address());
	}

	@After
	public void stopServer() {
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
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the activity that the given one started last, as Android would. */
	@SuppressWarnings("unchecked")
	public static Activity next(Activity from) throws ClassNotFoundException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
		return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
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
}
