package com.software.taobei.util;

import android.graphics.Paint;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * 字符串工具：金额格式、手机号、邮箱
 */
public class StringUtil {
	/** 微信开放平台的 AppID */
	public static final String WECHAT_APP_ID = "wx0000000000000000";

	/**
	 * 金额保留两位小数，例如 "12.5" → "12.50"；不是数字时按 0
	 */
	public static String StringTodouble(String str) {
		double value = 0;
		try {
			value = Double.parseDouble(str.trim());
		} catch (Exception e) {
		}
		return new DecimalFormat("0.00").format(value);
	}

	/**
	 * 带人民币符号的金额，例如 "12.5" → "￥12.50"
	 */
	public static String StringTodouble2(String str) {
		return "￥" + StringTodouble(str);
	}

	/**
	 * 手机号中间四位隐藏：13812341234 → 138****1234
	 */
	public static String encryptionPhone(String phone) {
		if (phone == null || phone.length() < 11) {
			return phone;
		}
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}

	/**
	 * 是否为手机号（1 开头的11位数字）
	 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}

	/**
	 * 是否为邮箱
	 */
	public static boolean getEmail(String email) {
		return email != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	/**
	 * 文字加删除线（原价）
	 */
	public static void setStrikeTrue(TextView tv) {
		tv.getPaint().setFlags(tv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	}
}
