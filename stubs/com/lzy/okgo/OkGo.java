// Replacement of the OkGo library (com.lzy.okgo.OkGo): only the global request settings MyApplication makes;
// a plain holder (the app's requests go through so.shanku GetDataUtil).
package com.lzy.okgo;

import android.app.Application;

import com.lzy.okgo.cache.CacheMode;

import java.util.logging.Level;

public class OkGo {

	private static OkGo instance;
	private static Application context;

	/**
	 * The setters only store these values and nothing in this stub reads them, whereas OkGo
	 * applies the logging, timeouts, cache mode and retry count to the requests it sends.
	 */
	private String debugTag;
	private Level debugLevel;
	private boolean debug;
	private long connectTimeout;
	private long readTimeOut;
	private long writeTimeOut;
	private CacheMode cacheMode = CacheMode.NO_CACHE;
	private long cacheTime;
	private int retryCount;

	public static void init(Application app) {
		context = app;
	}

	public static OkGo getInstance() {
		if (instance == null) {
			instance = new OkGo();
		}
		return instance;
	}

	public OkGo debug(String tag, Level level, boolean isLogException) {
		debugTag = tag;
		debugLevel = level;
		debug = isLogException;
		return this;
	}

	public OkGo setConnectTimeout(long connectTimeout) {
		this.connectTimeout = connectTimeout;
		return this;
	}

	public OkGo setReadTimeOut(long readTimeOut) {
		this.readTimeOut = readTimeOut;
		return this;
	}

	public OkGo setWriteTimeOut(long writeTimeOut) {
		this.writeTimeOut = writeTimeOut;
		return this;
	}

	public OkGo setCacheMode(CacheMode cacheMode) {
		this.cacheMode = cacheMode;
		return this;
	}

	public OkGo setCacheTime(long cacheTime) {
		this.cacheTime = cacheTime;
		return this;
	}

	public OkGo setRetryCount(int retryCount) {
		this.retryCount = retryCount;
		return this;
	}
}
