package com.software.taobei.util.getdata;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.software.taobei.R;

import org.json.JSONObject;

/**
 * 检查后台返回的 {"Code":…,"Msg":…,"Info":…}：Code 为 "0" 表示成功，否则提示 Msg
 */
public class ShowGetDataError {

	/**
	 * @return Code 为 "0" 时 true；否则提示 Msg 并返回 false
	 */
	public static boolean isCodeIsNot1(Context context, String json) {
		JSONObject obj = parse(json);
		if (obj == null) {
			showNetError(context);
			return false;
		}
		if ("0".equals(obj.optString("Code"))) {
			return true;
		}
		String msg = obj.optString("Msg");
		if (TextUtils.isEmpty(msg)) {
			showNetError(context);
		} else {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	/**
	 * 有返回内容且 Code 为 "0" 时 true；没有返回内容时提示网络错误
	 */
	public static boolean isOkAndCodeIsNot1(Context context, String json) {
		if (TextUtils.isEmpty(json)) {
			showNetError(context);
			return false;
		}
		return isCodeIsNot1(context, json);
	}

	public static void showNetError(Context context) {
		Toast.makeText(context, R.string.neterror, Toast.LENGTH_SHORT).show();
	}

	/** 返回内容从第一个 { 到最后一个 } 解析为 JSON，失败时为 null */
	static JSONObject parse(String json) {
		if (json == null || json.indexOf('{') < 0 || json.lastIndexOf('}') < json.indexOf('{')) {
			return null;
		}
		try {
			return new JSONObject(json.substring(json.indexOf('{'), json.lastIndexOf('}') + 1));
		} catch (Exception e) {
			return null;
		}
	}
}
