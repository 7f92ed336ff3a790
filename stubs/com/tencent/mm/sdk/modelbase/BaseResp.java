// Stand-in for WeChat (com.tencent.mm.sdk.modelbase.BaseResp): the answer WeChat hands back; errCode 0 is paid.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public int errCode;
}
