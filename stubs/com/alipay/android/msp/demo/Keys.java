// Stand-in for Alipay (com.alipay.android.msp.demo.Keys): the payment keys the app fills in from its backend.
package com.alipay.android.msp.demo;

public class Keys {
	public static String DEFAULT_PARTNER = "";
	public static String DEFAULT_SELLER = "";
	public static String PRIVATE = "";
	public static String PUBLIC = "";
	public static String URL = "";

	public static String WeiXinPaySignKey = "";
	public static String WeiXinPartnerId = "";
	public static String WeiXinPartnerKey = "";
	public static String WeiXinNotifyUrl = "";
}
