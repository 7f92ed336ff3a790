package com.software.taobei.util;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import aym.util.log.Log;

import com.software.taobei.util.getdata.GetDataConfing;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包：启动并绑定时带上 "downurl"，绑定后 addCallback、start，
 * 下载到 Confing.productPath，完成后在主线程回调 OnBackResult("finish")
 */
public class DownloadWcsApkService extends Service {
	private static final String TAG = "DownloadWcsApkService";
	private String downUrl;
	private ICallbackResult callback;
	private boolean isDownloading = false;
	private DownloadBinder binder = new DownloadBinder();
	private Handler handler = new Handler(Looper.getMainLooper());

	public class DownloadBinder extends Binder {
		public void addCallback(ICallbackResult callback) {
			DownloadWcsApkService.this.callback = callback;
		}

		public void start() {
			startDownload();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getStringExtra("downurl") != null) {
			downUrl = intent.getStringExtra("downurl");
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		if (intent.getStringExtra("downurl") != null) {
			downUrl = intent.getStringExtra("downurl");
		}
		return binder;
	}

	private synchronized void startDownload() {
		if (isDownloading || downUrl == null || downUrl.length() == 0) {
			return;
		}
		isDownloading = true;
		final String url = downUrl;
		new Thread() {
			@Override
			public void run() {
				final boolean ok = download(url);
				isDownloading = false;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (ok && callback != null) {
							callback.OnBackResult("finish");
						}
						stopSelf();
					}
				});
			}
		}.start();
	}

	/**
	 * 后台返回的地址是相对路径时加上服务器地址
	 */
	private boolean download(String url) {
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			String base = System.getProperty("mall.api", GetDataConfing.ip);
			url = base + (url.startsWith("/") ? "" : "/") + url;
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			File dir = new File(Confing.productPath);
			dir.mkdirs();
			String name = url.substring(url.lastIndexOf('/') + 1);
			if (name.indexOf('?') >= 0) {
				name = name.substring(0, name.indexOf('?'));
			}
			if (name.length() == 0) {
				name = "update.apk";
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "download failed: " + conn.getResponseCode() + " " + url);
				return false;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(new File(dir, name));
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return true;
		} catch (Exception e) {
			Log.e(TAG, "download failed: " + e + " " + url);
			return false;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
