// Stand-in for WeChat (com.tencent.mm.sdk.openapi.IWXAPIEventHandler): takes the answer that handleIntent reads.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
	void onResp(BaseResp resp);
}
