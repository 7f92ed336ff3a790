package com.software.taobei;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.software.taobei.util.getdata.GetData;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;

/** The app's own HTTP path (GetData.doPost) against the stand-in backend. */
public class BackendTest extends AppTestBase {
	private final List<Message> messages = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper(), msg -> messages.add(Message.obtain(msg)));

	@Test
	public void goodCallHandsTheReplyToTheHandler() throws Exception {
		GetData.doPost(handler, server.address() + "/UserWebService.asmx/CheckLogin",
				Collections.singletonList(new BasicNameValuePair("userInfo", "{\"UserAccount\":\"zhangsan\",\"Password\":\"123456\"}")), 7);
		waitFor("the reply", () -> !messages.isEmpty());
		Message msg = messages.get(0);
		assertEquals(R.id.msgResultSuccess, msg.what);
		assertEquals(7, msg.arg1);
		JSONObject reply = new JSONObject((String) msg.obj);
		assertEquals("0", reply.getString("Code"));
		assertEquals("zhangsan", reply.getJSONArray("Info").getJSONObject(0).getString("UserName"));
	}

	@Test
	public void unreachableAddressGivesTheFailureMessage() throws Exception {
		int port;
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		GetData.doPost(handler, "http://127.0.0.1:" + port + "/UserWebService.asmx/CheckLogin", null, 1);
		waitFor("the failure", () -> !messages.isEmpty());
		assertEquals(R.id.msgTimeOut, messages.get(0).what);
	}
}
