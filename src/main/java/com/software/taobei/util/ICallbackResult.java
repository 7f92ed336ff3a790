package com.software.taobei.util;

/**
 * 下载服务的结果回调（下载完成时 result 为 "finish"）
 */
public interface ICallbackResult {
	void OnBackResult(Object result);
}
