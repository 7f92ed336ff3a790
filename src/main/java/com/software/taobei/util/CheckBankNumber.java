package com.software.taobei.util;

/**
 * 银行卡号校验（Luhn 算法）
 */
public class CheckBankNumber {

	/**
	 * @return 合法时返回 "true"；校验位不对返回 ""；其他情况返回原因
	 */
	public static String luhmCheck(String cardNo) {
		if (cardNo == null || !cardNo.matches("\\d+")) {
			return "银行卡号只能是数字";
		}
		if (cardNo.length() < 16 || cardNo.length() > 19) {
			return "银行卡号长度必须在16到19位之间";
		}
		// 从右往左，偶数位乘2（大于9减9），全部相加后能被10整除
		int sum = 0;
		boolean doubleIt = false;
		for (int i = cardNo.length() - 1; i >= 0; i--) {
			int n = cardNo.charAt(i) - '0';
			if (doubleIt) {
				n *= 2;
				if (n > 9) {
					n -= 9;
				}
			}
			sum += n;
			doubleIt = !doubleIt;
		}
		return sum % 10 == 0 ? "true" : "";
	}
}
