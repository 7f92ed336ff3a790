/*
 * Sends a UTF-8 URL-encoded form POST and reports the outcome to an Android Handler instead of
 * returning it. A 200 response is trimmed to its outer braces and posted as msgResultSuccess with
 * the caller's mark as arg1. Any other status posts msgResultFailure, and thrown exceptions post
 * msgTimeOut or msgServerError. The call blocks while the request runs.
 */
package com.software.taobei.util.getdata;

import android.os.Handler;

import com.software.taobei.R;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class GetData {
	//post 请求
	public static void doPost(Handler handler, String strurl, List<NameValuePair> params, int mark) {
		HttpPost httpRequest = null;
		try {
			// A null list becomes an empty one, so the entity still builds and an empty form body
			// is sent.
			if(params == null) params = new ArrayList<>();
			HttpClient httpClient = new DefaultHttpClient();
			httpRequest = new HttpPost(strurl);
			//发出HTTP request
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			//取得HTTP response
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			//若状态码为200 ok
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				//取出响应字符串
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				// Keeps the text from the first { through the last }, so x{"a":1}y becomes
				// {"a":1}. With no brace the substring throws, and msgServerError is sent.
				strResult = strResult.substring(strResult.indexOf("{"), strResult.lastIndexOf("}") + 1);
				handler.sendMessage(handler.obtainMessage(R.id.msgResultSuccess, mark, 0, strResult));
			} else {
				handler.sendEmptyMessage(R.id.msgResultFailure);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			// Java requires these IOException subtypes to be caught before IOException itself.
			// They map to msgTimeOut, while IOException and any other exception map to
			// msgServerError.
			handler.sendEmptyMessage(R.id.msgTimeOut);
			HttpConnection.release();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(R.id.msgTimeOut);
			HttpConnection.release();
		} catch (ConnectException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(R.id.msgTimeOut);
			HttpConnection.release();
		} catch (SocketException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(R.id.msgTimeOut);
			HttpConnection.release();
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(R.id.msgServerError);
			HttpConnection.release();
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(R.id.msgServerError);
			HttpConnection.release();
		} finally {
			// Runs on every path; httpRequest stays null only when the failure came before it was
			// built.
			if(httpRequest != null) {
				httpRequest.abort();
			}
		}
	}
}
