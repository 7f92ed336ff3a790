package com.software.taobei.util;

import java.util.Calendar;

/**
 * 18位居民身份证号校验：出生日期和校验码
 */
public class IDCardValidate {
	/** 前17位的加权因子 */
	private static final int[] WEIGHT = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	/** 余数 0~10 对应的校验码 */
	private static final char[] CHECK_CODE = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

	/**
	 * @return 合法时返回 "right"；号码格式不对返回 ""；其他情况返回原因
	 */
	public static String IDCardValidate(String id) {
		if (id == null) {
			return "";
		}
		id = id.trim().toUpperCase();
		if (id.length() != 18) {
			return "身份证号码长度应该为18位";
		}
		if (!id.matches("\\d{17}[0-9X]")) {
			return "身份证号码除最后一位外都应为数字";
		}
		int year = Integer.parseInt(id.substring(6, 10));
		int month = Integer.parseInt(id.substring(10, 12));
		int day = Integer.parseInt(id.substring(12, 14));
		Calendar birth = Calendar.getInstance();
		birth.setLenient(false);
		birth.clear();
		boolean dateOk = year >= 1900 && month >= 1 && month <= 12 && day >= 1;
		if (dateOk) {
			try {
				birth.set(year, month - 1, day);
				birth.getTimeInMillis();
			} catch (IllegalArgumentException e) {
				dateOk = false;
			}
		}
		if (!dateOk || birth.after(Calendar.getInstance())) {
			return "身份证出生日期无效";
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * WEIGHT[i];
		}
		if (CHECK_CODE[sum % 11] != id.charAt(17)) {
			return "";
		}
		return "right";
	}
}
