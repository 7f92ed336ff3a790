package com.software.taobei.util.getdata;

import aym.util.getservicesdata.GetServicesDataQueue;

/**
 * 应用自己的请求（交给 MyActivity.getDataUtil.getData 发送）
 */
public class GetDataQueue extends GetServicesDataQueue {

	public GetDataQueue() {
		super();
	}
}
