package com.software.taobei.util.getdata;

import android.content.Context;

import org.json.JSONObject;

/**
 * 取出后台返回中的 Info（JSON 文本）。后台按原样发送 Info，不需要解密。
 */
public class ShowGetDataCipher {

	public static String DataDecryptCipher(Context context, String json) {
		JSONObject obj = ShowGetDataError.parse(json);
		if (obj == null || obj.isNull("Info")) {
			return "";
		}
		return obj.opt("Info").toString();
	}
}
