/*
 * Saves and reads one string under the key "NewOrder" in the private "sp_info" preferences file;
 * reading before any save gives an empty string.
 */
package com.software.taobei.util.getdata;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class DataUtil {

	/**
	 * 保存用户id
	 * @param activity
	 * @param id
	 */
	public static void setNewOrderNum(Activity activity, String id) {
		SharedPreferences sh = activity.getSharedPreferences("sp_info",
				android.content.Context.MODE_PRIVATE);
		// clear() removes every other key in "sp_info" before the put, and commit() writes
		// synchronously.
		sh.edit().clear().putString("NewOrder", id).commit();
	}

	/**
	 * 获取用户id
	 * @param mContext
	 */
	public static String getNewOrderNum(Context mContext) {
		String id;
		SharedPreferences sh = mContext.getSharedPreferences("sp_info",
				android.content.Context.MODE_PRIVATE);
		id = sh.getString("NewOrder", "");
		if ("".equals(id)) {
			id = "";
		}
		return id;
	}
}
