package com.software.taobei.util;

import aym.util.log.Log;

/**
 * 调试日志（只在打开日志时输出）
 */
public class MyLog {
	public static void logMessage(String tag, String msg) {
		Log.i(tag, msg);
	}
}
