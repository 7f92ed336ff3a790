/*
 * Records each uncaught exception in a timestamped log file under the app's files directory. It
 * then passes the exception to whichever handler was the default when init ran.
 */
package com.software.taobei;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃日志：把未捕获的异常写到文件，再交给原来的处理器
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {
	private static MyCrashHandler instance;
	private Context context;
	/** 系统默认的处理器 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	private MyCrashHandler() {
	}

	public static synchronized MyCrashHandler getInstance() {
		if (instance == null) {
			instance = new MyCrashHandler();
		}
		return instance;
	}

	/**
	 * Stores the context and the handler that is the default at this moment. Without a context,
	 * saveCrashInfo writes nothing.
	 */
	public void init(Context context) {
		this.context = context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(thread, ex);
		// Skips delegation when there is no previous handler, or when that handler is this object,
		// which would otherwise call itself without end.
		if (defaultHandler != null && defaultHandler != this) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 保存到 files/crash/crash-时间.log
	 */
	private void saveCrashInfo(Thread thread, Throwable ex) {
		if (context == null) {
			return;
		}
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date());
		// The crash folder is created if needed. Write failures are ignored so the crash still
		// reaches the previous handler.
		File dir = new File(context.getFilesDir(), "crash");
		dir.mkdirs();
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
			pw.println("time=" + time);
			pw.println("model=" + Build.MODEL + " sdk=" + Build.VERSION.SDK_INT);
			pw.println("thread=" + thread.getName());
			ex.printStackTrace(pw);
		} catch (Exception e) {
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}
}
