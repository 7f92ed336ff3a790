// Replacement of the shanku utilslibrary (so.shanku.utilslibrary.httputils.SingletEntity): one server reply
// {"Code":…,"Msg":…,"Info":…}; Info is handed on as JSON text.
package so.shanku.utilslibrary.httputils;

public class SingletEntity {

	private String code;
	private String msg;
	private String info;

	public SingletEntity(String code, String msg, String info) {
		this.code = code;
		this.msg = msg;
		this.info = info;
	}

	/** "0" 为成功 */
	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	/** Info 的 JSON 文本, 没有时为 "" */
	public String getInfo() {
		return info;
	}
}
