/*
 * Runs HTTP GET requests on a background pool and hands each reply back through one shared
 * Handler. execute queues a job on a three-thread pool. The job calls WebUtil.get, packs the body
 * and the request type into a Bundle, and sends it with the listener attached as the message
 * object. The Handler passes that Bundle to the listener. WebUtil keeps one session cookie in a
 * static field, so all requests share it.
 */
package com.valrerex.jm2gpsmonitor.asynctask;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

public class JQuery {
	private static final int POOL_SIZE = 3;
	private static final int HTTP_200 = 200;
	private static final Executor worker = Executors.newFixedThreadPool(POOL_SIZE);
	private static final String TAG_HTTPGET = "GET";
	private static final String KEY = "key";
	private static final String TYPE = "type";
	/**
	 * The no-argument Handler binds to the looper of the thread that creates it, which here is the
	 * thread that first loads JQuery.
	 */
	private static final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 执行到这里刚好在 UI 线程
			TaskListener l = (TaskListener) msg.obj;
			Bundle b = msg.getData();
			if (l != null) {
				// The listener receives the whole Bundle, with the body under "key" and the
				// request type under "type", not the bare string.
				l.callBack(b);
			}
			destory();
		}
	};

	private static void destory() {
		if (null != worker && worker instanceof ExecutorService) {
			ExecutorService es = (ExecutorService) worker;
			es.isShutdown();
		}
	}

	private static String TAG = JQuery.class.getSimpleName();

	private JQuery() {
	}

	/**
	 * type travels with the request: it selects the cookie and charset rules in WebUtil.get and
	 * comes back in the Bundle, so one listener can tell replies apart.
	 */
	public static void execute(final String url, final TaskListener listener, final String type) {
		worker.execute(new Runnable() {
			@Override
			public void run() {

				// 通过 Message 通知 UI 组件
				String result = WebUtil.get(url, type);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putSerializable(KEY, result);
				b.putSerializable(TYPE, type);
				msg.setData(b);
				msg.obj = listener;
				handler.sendMessage(msg);
			}
		});

	}

	public static interface TaskListener {
		void callBack(Object result);
	}

	public static class WebUtil {
		private static String sessionId;
		private static Header[] cookieValue;
		private static BasicHttpContext localcontext = new BasicHttpContext();
		private static BasicScheme basicScheme = new BasicScheme();
		static HttpClient httpClient = new DefaultHttpClient();

		/**
		 * Returns the joined body, or "-1" when the body is empty or any exception occurs.
		 */
		public static String get(String urlstr, String type) {
			HttpURLConnection urlConn = null;
			String result = "-1";

			try {
				System.out.println(urlstr);
				URL url = new URL(urlstr);
				urlConn = (HttpURLConnection) url.openConnection();
				urlConn.setConnectTimeout(5000);
				urlConn.setRequestProperty("Cookie", sessionId);

				// get cookie
				String cv = urlConn.getHeaderField("Set-Cookie");
				System.out.println("cookie value received:" + (cv != null));
				// Keeps only the part before the first semicolon, so "sid=42; Path=/" gives end 6
				// and sessionId "sid=42". Replies to getBaiduRPoint and getAddress never replace
				// the stored session.
				if (cv != null && !type.equals("getBaiduRPoint") && !type.equals("getAddress")) {
					int end = cv.indexOf(";");
					sessionId = end >= 0 ? cv.substring(0, end) : cv;
				}

				InputStreamReader in = null;
				// getAddress replies are decoded as GBK and every other type as UTF-8.
				if (type.equals("getAddress"))
					in = new InputStreamReader(urlConn.getInputStream(), "GBK");
				else
					in = new InputStreamReader(urlConn.getInputStream(), "UTF-8");

				BufferedReader buffer = new BufferedReader(in);
				String tempStr = "";
				String tempResult = "";

				// readLine drops line terminators, so a multi-line body comes back as one line.
				while ((tempStr = buffer.readLine()) != null) {
					tempResult += tempStr;
				}

				if (!tempResult.equals("")) {
					result = tempResult;
				}
				in.close();
				urlConn.disconnect();
			} catch (Exception e) {
				Log.d(TAG, "网络连接异常-msg-" + e.getMessage());

				if (urlConn != null)
					urlConn.disconnect();
			}
			return result;

		}
	}

}
