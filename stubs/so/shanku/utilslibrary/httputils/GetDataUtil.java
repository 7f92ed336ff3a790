// Replacement of the shanku utilslibrary (so.shanku.utilslibrary.httputils.GetDataUtil): the app's HTTP client.
// POST base + action, form-encoded UTF-8, one field named `key` holding the params as JSON text (doPost(action, tag)
// sends an empty body); the reply is cut from the first '{' to the last '}' and parsed into a SingletEntity.
// The callback always runs on the main thread: flag 1 = reply parsed, -1 = network failure; tag is handed back as is.
// Base address: System.getProperty("mall.api", GetDataConfing.ip), through GetServicesDataUtil.post.
package so.shanku.utilslibrary.httputils;

import android.os.Handler;
import android.os.Looper;

import aym.util.getservicesdata.GetServicesDataUtil;


import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetDataUtil {

	public interface ICallBackResult {
		/**
		 * @param flag 1: 收到并解析了返回, -1: 网络错误
		 */
		void resultReturn(int flag, Object tag, SingletEntity entity);
	}

	private static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
		Thread thread = new Thread(r, "GetDataUtil");
		thread.setDaemon(true);
		return thread;
	});

	private ICallBackResult callBack;

	public GetDataUtil(ICallBackResult callBack) {
		this.callBack = callBack;
	}

	public void doPost(String action, Object tag) {
		request(action, "", tag);
	}

	public void doPost(String action, String key, Map<String, String> params, Object tag) {
		request(action, field(key, params), tag);
	}

	public void doPostMap(String action, String key, Map<String, Object> params, Object tag) {
		request(action, field(key, params), tag);
	}

	/** key=参数的 JSON 文本 */
	private static String field(String key, Object params) {
		Object json = JSONObject.wrap(params);
		try {
			return URLEncoder.encode(key, "UTF-8") + "="
					+ URLEncoder.encode(json == null || json == JSONObject.NULL ? "" : json.toString(), "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private void request(final String action, final String body, final Object tag) {
		final Handler handler = new Handler(Looper.getMainLooper());
		executor.execute(() -> {
			SingletEntity entity;
			int flag;
			try {
				entity = parse(GetServicesDataUtil.post(action, body));
				flag = 1;
			} catch (Exception e) {
				e.printStackTrace();
				entity = new SingletEntity("", "", "");
				flag = -1;
			}
			final int resultFlag = flag;
			final SingletEntity result = entity;
			handler.post(() -> {
				if (callBack != null) {
					callBack.resultReturn(resultFlag, tag, result);
				}
			});
		});
	}

	private static SingletEntity parse(String reply) throws Exception {
		JSONObject json = new JSONObject(reply.substring(reply.indexOf("{"), reply.lastIndexOf("}") + 1));
		Object info = json.opt("Info");
		String infoText;
		if (info == null || info == JSONObject.NULL) {
			infoText = "";
		} else if (info instanceof JSONObject || info instanceof JSONArray) {
			infoText = info.toString();
		} else {
			infoText = String.valueOf(info);
		}
		Object code = json.opt("Code");
		return new SingletEntity(code == null || code == JSONObject.NULL ? "" : String.valueOf(code),
				json.optString("Msg", ""), infoText);
	}
}
