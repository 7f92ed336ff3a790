/*
 * Startup screen that checks for a newer app version and then hands over to MainActivity. On each
 * resume, upversion asks the server for version data. A differing version with a download path
 * opens an update dialog; any other outcome goes straight on. Confirming the dialog starts and
 * binds DownloadWcsApkService, whose binder arrives through conn and is released in onDestroy.
 * next loads payment settings from the server into Confing and Keys.
 */
package com.software.taobei;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.util.sdcard.SdcardHelper;
import aym.util.versionup.VersionUpdateUtil;
import aym.view.asyimgview.AsyImgConfig;

import com.alipay.android.msp.demo.Keys;
import com.software.taobei.util.Confing;
import com.software.taobei.util.DownloadWcsApkService;
import com.software.taobei.util.DownloadWcsApkService.DownloadBinder;
import com.software.taobei.util.ICallbackResult;
import com.software.taobei.util.getdata.GetDataQueue;
import com.software.taobei.util.getdata.ShowGetDataCipher;
import com.software.taobei.util.getdata.ShowGetDataError;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class InitActivity extends MyActivity {
	private final String TAG = InitActivity.class.getSimpleName();
	private SdcardHelper sdHelper;
	private VersionUpdateUtil util;
	private String downUrl;
	/**
	 * True from onServiceConnected until disconnect or onDestroy. It guards the unbind in
	 * onDestroy.
	 */
	private boolean isBinded;
	private DownloadBinder binder;
	/**
	 * When the bound download service connects, its binder gets this activity's callback and is
	 * told to start.
	 */
	ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			isBinded = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			InitActivity.this.binder = (DownloadBinder) service;
			binder = (DownloadBinder) service;
			isBinded = true;
			binder.addCallback(callback);
			binder.start();

		}
	};
	private ICallbackResult callback = new ICallbackResult() {
		@Override
		public void OnBackResult(Object result) {
			if ("finish".equals(result)) {
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Full screen and no title must be set before any content is set, so both come before
		// setContentView.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 去掉状态栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_init);
		// unregisterReceiver throws when the receiver is not registered. The exception is dropped
		// so startup goes on either way.
		try {
			unregisterReceiver(goShoppingCartBroadcastReceiver);// 清空购物车使用的
		} catch (Exception e) {
		}
		AsyImgConfig.init(true, 6);
		util = VersionUpdateUtil.init(this);
		sdHelper = new SdcardHelper();
		// Missing external storage only produces a toast here. Startup still continues.
		if (!sdHelper.ExistSDCard()) {
			Toast.makeText(this, R.string.nosdcard, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume. Each outcome ends in goMainActivity or the update dialog.
		upversion();
	}

	/**
	 * Creates the product directory when external storage exists (mkdir makes only one level),
	 * then requests the payment configuration. goMainActivity runs right after the request is
	 * queued, without waiting for the callback.
	 */
	private void next() {
		if (sdHelper.ExistSDCard()) {
			File downLoadDir = new File(Confing.productPath);
			if (!downLoadDir.exists()) {
				downLoadDir.mkdir();
			}
		}
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ShoppingCartWebService.asmx/GetWebAlipayConfig");
		queue.setParams(new HashMap<String, Object>());
		queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {

			@Override
			public void onLoaded(GetServicesDataQueue entity) {
				if (entity.isOk()) {
					// Settings come from the first entry of the Info array. An empty array goes
					// straight to MainActivity.
					List<JsonMap<String, Object>> list = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
					if (list.size() == 0) {
						goMainActivity();
						return;
					}
					JsonMap<String, Object> info = list.get(0);
					Confing.PayPartnerID = info.getStringNoNull("PartnerID");
					Confing.PaySellerNo = info.getStringNoNull("SellerNo");
					Confing.PayPrivateKey = info.getStringNoNull("PrivateKey");
					Confing.RSA_ALIPAY_PUBLIC = info.getStringNoNull("AlipayPublicKey");
					Confing.PayNotifyUrl = info.getStringNoNull("NotifyUrl");
					// Missing numeric settings fall back to the defaults given here: 30, 10, and a
					// discount factor of 1.
					Confing.ValidationCodeEffectionTime = info.getInt("ValidationCodeEffectionTime", 30);//认证码有效时间 默认30
					Confing.PageSize = info.getInt("PageSize", 10);//分页大小默认10
					getMyApplication().setStudentdiscount(info.getDouble("StudentPriceDiscount", 1));//设置学生特权的折扣
					// If any of the five payment strings is empty, this activity is finished. The
					// assignments below still run.
					if ("".equals(Confing.PayPartnerID) || "".equals(Confing.PaySellerNo) || "".equals(Confing.PayPrivateKey) || "".equals(Confing.PayNotifyUrl) || "".equals(Confing.RSA_ALIPAY_PUBLIC)) {
						InitActivity.this.finish();
					}
					// Copies the loaded values into Keys so that code reading Keys sees the server
					// configuration.
					Keys.PRIVATE = Confing.PayPrivateKey;
					Keys.DEFAULT_PARTNER = Confing.PayPartnerID;
					Keys.DEFAULT_SELLER = Confing.PaySellerNo;
					Keys.URL = Confing.PayNotifyUrl;
					Keys.PUBLIC = Confing.RSA_ALIPAY_PUBLIC;
				}
			}
		});
		getDataUtil.getData(queue);
		goMainActivity();
	}

	private void upversion() {
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/SelectAppVersionInfo");
		queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {
			@Override
			public void onLoaded(GetServicesDataQueue entity) {
				if (entity.isOk()) {
					// The payload is decrypted and parsed only when ShowGetDataError.isCodeIsNot1
					// returns true. Every other path, including an empty list, goes to
					// MainActivity.
					if (ShowGetDataError.isCodeIsNot1(InitActivity.this, entity.getInfo())) {
						String infoJson = ShowGetDataCipher.DataDecryptCipher(InitActivity.this, entity.getInfo());// 解析返回JSON
						List<JsonMap<String, Object>> infoData = JsonParseHelper.getList_JsonMap(infoJson);
						if (infoData.size() == 0) {
							goMainActivity();
							return;
						}
						JsonMap<String, Object> info = infoData.get(0);
						// An update is offered when VersionNo and VersionPath are both non-empty
						// and VersionNo differs, as a string, from the installed versionName.
						// Example: server "2.1" against installed "2.0" shows the dialog, while
						// equal strings skip it. Any difference counts, not only a higher number.
						if (!info.getStringNoNull("VersionNo").equals(getVersionName(InitActivity.this)) && !"".equals(info.getStringNoNull("VersionNo")) && !"".equals(info.getStringNoNull("VersionPath"))) {
							downUrl = info.getStringNoNull("VersionPath");
							showNewVersion(info);
						} else {
							goMainActivity();
						}

					} else {
						goMainActivity();
					}
				} else {
					goMainActivity();
				}
			}
		});
		queue.setParams(null);
		getDataUtil.getData(queue);
	}

	/**
	 * Returns the installed versionName, or an empty string if the package lookup fails.
	 */
	private String getVersionName(Context context) {
		String versionName = "";
		try {
			/* 获取packagemanager实例 */
			PackageManager pckMan = context.getPackageManager();
			PackageInfo packageInfo = pckMan.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	private void showNewVersion(JsonMap<String, Object> info) {
		final Dialog dialog = new Dialog(InitActivity.this, R.style.MyDialogStyle);
		// A forced update (IsConstraintNew) cannot be dismissed with back or an outside touch.
		// Otherwise, cancelling it goes on to MainActivity.
		if (info.getBoolean("IsConstraintNew")) {
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
		} else {
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);
			// 返回键或点外面关掉时也进入首页
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					goMainActivity();
				}
			});
		}
		View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_upversion, null);
		TextView dialog_tv_upversion_msg = ((TextView) view.findViewById(R.id.dialog_tv_upversion_msg));
		dialog_tv_upversion_msg.setText(info.getStringNoNull("Description"));

		TextView tvCancel = (TextView) view.findViewById(R.id.exit_cancel);
		TextView tvSure = (TextView) view.findViewById(R.id.exit_sure);
		dialog.setContentView(view);

		Window dialogWindow = dialog.getWindow();
		LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值

		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// Example: a 1080-pixel-wide screen gives a 648-pixel-wide dialog.
		lp.width = (int) (screenWidth * 0.6); // 宽度为屏幕宽度的60%
		dialogWindow.setAttributes(lp);

		// Forced updates also lose the cancel button, so the sure button is the only way forward.
		if (info.getBoolean("IsConstraintNew")) {
			tvCancel.setVisibility(View.GONE);
		}
		// 取消选项
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				goMainActivity();
			}
		});
		// 确定选项
		tvSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// 跳转到下载
				Intent intentDownload = new Intent(InitActivity.this, DownloadWcsApkService.class);
				intentDownload.putExtra("downurl", downUrl);
				InitActivity.this.startService(intentDownload);
				InitActivity.this.bindService(intentDownload, conn, BIND_AUTO_CREATE);
				goMainActivity();
			}
		});
		dialog.show();

	}

	@Override
	protected void onDestroy() {
		// Detaches the callback and unbinds only when a binding was made, since unbinding an
		// unknown connection throws.
		if (isBinded) {
			binder.addCallback(null);
			unbindService(conn);
			isBinded = false;
		}
		super.onDestroy();
	}

	/**
	 * Starts MainActivity and finishes this activity, so back does not return to the startup
	 * screen.
	 */
	private void goMainActivity() {
		Intent intent = new Intent(InitActivity.this, MainActivity.class);
		startActivity(intent);
		InitActivity.this.finish();
	}
}
