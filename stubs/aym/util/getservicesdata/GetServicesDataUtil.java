// Replacement of the aym library (aym.util.getservicesdata.GetServicesDataUtil): posts a queue's params as
// form fields to base + action on a background thread and calls its callback on the UI thread.
// Base address: System.getProperty("mall.api", GetDataConfing.ip).
package aym.util.getservicesdata;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.software.taobei.util.getdata.GetDataConfing;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class GetServicesDataUtil {

	public interface IGetServicesDataCallBack {
		void onLoaded(GetServicesDataQueue entity);
	}

	private static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
		Thread thread = new Thread(r, "GetServicesData");
		thread.setDaemon(true);
		return thread;
	});

	private Context context;

	public GetServicesDataUtil(Context context) {
		this.context = context;
	}

	public void getData(final GetServicesDataQueue queue) {
		final Handler handler = new Handler(Looper.getMainLooper());
		executor.execute(() -> {
			try {
				queue.setResult(true, post(queue.getActionName(), queue.getParams()));
			} catch (Exception e) {
				e.printStackTrace();
				queue.setResult(false, "");
			}
			handler.post(() -> {
				if (queue.getCallBack() != null) {
					queue.getCallBack().onLoaded(queue);
				}
			});
		});
	}

	private static String post(String action, Map<String, Object> params) throws Exception {
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				Object value = JSONObject.wrap(entry.getValue());
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value == null || value == JSONObject.NULL ? "" : value.toString(), "UTF-8"));
			}
		}
		return post(action, body.toString());
	}

	/** POSTs a form-encoded body to base + action; the reply's text. */
	public static String post(String action, String body) throws java.io.IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("mall.api", GetDataConfing.ip) + action).openConnection();
		try {
			conn.setConnectTimeout(60000);
			conn.setReadTimeout(60000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != 200) {
				throw new java.io.IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return new String(bytes.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
