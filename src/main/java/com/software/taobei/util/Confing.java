package com.software.taobei.util;

import android.os.Environment;

/**
 * 应用配置：第三方平台的 key、下载目录，以及启动时从后台取到的支付宝配置
 */
public class Confing {
	/** 微信 */
	public static final String WECHAT_APP_ID = StringUtil.WECHAT_APP_ID;
	public static final String WECHAT_APP_SECRET = "";
	/** 新浪微博 */
	public static final String SINA_APP_KEY = "";
	public static final String SINA_APP_SECRET = "";
	/** QQ */
	public static final String TENCENT_APP_ID = "";
	public static final String TENCENT_APP_KEY = "";

	/** 下载文件（新版本安装包）存放的目录 */
	public static String productPath = Environment.getExternalStorageDirectory().getPath() + "/taobei/";

	/** 支付宝配置（GetWebAlipayConfig） */
	public static String PayPartnerID = "";
	public static String PaySellerNo = "";
	public static String PayPrivateKey = "";
	public static String RSA_ALIPAY_PUBLIC = "";
	public static String PayNotifyUrl = "";

	/** 验证码有效时间（秒） */
	public static int ValidationCodeEffectionTime = 30;
	/** 分页大小 */
	public static int PageSize = 10;
}
