package com.software.taobei.util.getdata;

/**
 * GetData 出错时调用的连接释放。GetData 每次请求都新建自己的 HttpClient 并在 finally 里 abort，
 * 没有共用的连接需要释放。
 */
public class HttpConnection {
	public static void release() {
	}
}
