// Replacement of the aym library (aym.util.log.Log): android.util.Log behind a global on/off switch.
package aym.util.log;

public class Log {

	private static boolean showLog = false;

	public static void isShowLog(boolean isShow) {
		showLog = isShow;
	}

	public static boolean isShowLog() {
		return showLog;
	}

	public static void d(String tag, String msg) {
		if (showLog) {
			android.util.Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (showLog) {
			android.util.Log.e(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (showLog) {
			android.util.Log.i(tag, msg);
		}
	}
}
