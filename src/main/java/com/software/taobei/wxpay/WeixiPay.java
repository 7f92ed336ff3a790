/*
 * Fills a WeChat PayReq from the app id, the partner id and a prepay id from the backend, with a
 * fresh nonce and timestamp. It then signs the request with an uppercase MD5 of the joined
 * parameters plus the merchant key.
 */
package com.software.taobei.wxpay;

import com.alipay.android.msp.demo.Keys;
import com.software.taobei.util.StringUtil;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.security.MessageDigest;
import java.util.Random;

/**
 * 微信支付：用后台返回的预支付单号生成调起支付的请求（MD5 签名）
 */
public class WeixiPay {

	public static PayReq genPayReq(PayReq req, String prepayId) {
		req.appId = StringUtil.WECHAT_APP_ID;
		req.partnerId = Keys.WeiXinPartnerId;
		req.prepayId = prepayId;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = genNonceStr();
		// The timestamp is in seconds, not milliseconds.
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		// 参数按名称排序后拼接，最后加上商户密钥
		String signStr = "appid=" + req.appId
				+ "&noncestr=" + req.nonceStr
				+ "&package=" + req.packageValue
				+ "&partnerid=" + req.partnerId
				+ "&prepayid=" + req.prepayId
				+ "&timestamp=" + req.timeStamp
				+ "&key=" + Keys.WeiXinPaySignKey;
		// The signature covers exactly the six fields set above, so changing any of them after
		// this line makes the signature wrong.
		req.sign = md5(signStr).toUpperCase();
		return req;
	}

	private static String genNonceStr() {
		// Hashing a random number together with nanoTime gives a 32-character hex nonce.
		return md5(String.valueOf(new Random().nextInt(10000)) + System.nanoTime());
	}

	private static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from sign-extending, so the byte -1
				// prints as "ff" and the digest is always 32 lowercase hex characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// The checked exceptions from the digest lookup and the encoding are wrapped, so
			// callers need no try block.
			throw new RuntimeException(e);
		}
	}
}
