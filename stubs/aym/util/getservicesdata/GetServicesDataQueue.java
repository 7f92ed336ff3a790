// Replacement of the aym library (aym.util.getservicesdata.GetServicesDataQueue): one request for
// GetServicesDataUtil (action path, form params, callback) and, once loaded, its result.
package aym.util.getservicesdata;

import java.util.Map;

public class GetServicesDataQueue {

	/** 请求标识, 由调用者自定 */
	public int what;

	private String actionName;
	private Map<String, Object> params;
	private GetServicesDataUtil.IGetServicesDataCallBack callBack;
	private boolean ok;
	private String info;

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	/** null 表示没有参数 */
	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	public void setCallBack(GetServicesDataUtil.IGetServicesDataCallBack callBack) {
		this.callBack = callBack;
	}

	/** 请求成功 (HTTP 200) */
	public boolean isOk() {
		return ok;
	}

	/** 服务器返回的原始文本 */
	public String getInfo() {
		return info;
	}

	String getActionName() {
		return actionName;
	}

	Map<String, Object> getParams() {
		return params;
	}

	GetServicesDataUtil.IGetServicesDataCallBack getCallBack() {
		return callBack;
	}

	void setResult(boolean ok, String info) {
		this.ok = ok;
		this.info = info;
	}
}
