/*
 * Shows an about page. The installed version name is read from PackageManager and appended to the
 * version label. An about request is then posted, and the PicPath of the first returned record is
 * loaded into the image view.
 */
package com.software.taobei.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.view.asyimgview.AsyImgView;

import com.software.taobei.AymActivity;
import com.software.taobei.R;
import com.software.taobei.util.getdata.GetDataConfing;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

public class UserMoreAboutActivity extends AymActivity {
	@ViewInject(id = R.id.aboutus_tv_nowversion)
	private TextView tvVersion;
	@ViewInject(id = R.id.aboutus_iv_code)
	private AsyImgView aboutus_iv_code;
	@ViewInject(id = R.id.usermore_tv_content)
	private TextView usermore_tv_content;
	@ViewInject(id = R.id.usermore_tv_desc)
	private TextView usermore_tv_desc;

	/**
	 * Request tag matched in callBackResult to recognise the about reply.
	 */
	private final int what_getInfo = 1;
	/**
	 * 创建
	 * 
	 * @see com.software.taobei.AymActivity#onCreate(Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_more_about);
		// 初始化导航 标题
		initActivityTitle(R.string.user_about, true);

		tvVersion.setText(getResources().getString(R.string.about_tv_version)
				+ getVersion());

		getData();
	}
	private void flushData(JsonMap<String, Object> json) {
		aboutus_iv_code.setImgUrl(json.getStringNoNull("PicPath"));
	}

	/**
	 * Returns this package's versionName, or a fixed placeholder text if the lookup throws.
	 */
	public String getVersion() {
		String versionName = "";
		try {
			PackageManager pm = getPackageManager();

			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (Exception e) {
			versionName = "未发现版本";
			e.printStackTrace();
		}
		return versionName;
	}

	private void getData() {
		loadingToast.show();

		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPost(GetDataConfing.Action_SelectAppAbout,
				what_getInfo);

	}
	/** 网络请求返回的结果 */
	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {
		// Dismisses the loading toast first. On flag 1 with code "0" it shows the first record;
		// any other code shows the server message; flag -1 shows a network-error toast. An empty
		// result list leaves the page unchanged.
		@Override
		public void resultReturn(int flag, Object tag, SingletEntity entity) {
			loadingToast.dismiss();
			if (flag == 1) {
				Integer what = (Integer) tag;
				String code = entity.getCode();
				String msg = entity.getMsg();// 非0为失败 tishi
				if (!"0".equals(code)) {
					toast.showToast(msg);
					return;
				}

				// 获取关于信息
				if (what == what_getInfo) {
					if (code.equals("0")) {
						List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper
								.getList_JsonMap(entity.getInfo());
						if (list_jsonMap.size() > 0) {
							flushData(list_jsonMap.get(0));
						}
					}

				}
			} else if (flag == -1) {
				toast.showToast(getString(R.string.neterror));
			}
		}

	};
}
