/*
 * Talks to a GPS web service over HTTP GET. Each public method appends an act code and its
 * parameters to one base URL, sends the request, and returns the whole response body as one
 * string. A single shared instance holds the session cookie: fkLogin captures it, and the other
 * calls send it back and replace it whenever a response carries a new Set-Cookie header. A login
 * call is therefore expected before the car, GPS and password queries. Any exception is printed,
 * and the method returns whatever text was read before it, possibly the empty string.
 */
package com.valrerex.jm2gpsmonitor.services;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

public class UserService {
	/**
	 * Created when the class loads, so getInstance never returns null and every caller shares one
	 * sessionId.
	 */
	private static UserService userService = new UserService();
	/**
	 * Holds only the name=value part of the latest Set-Cookie header; it is null until a response
	 * carries one.
	 */
	private String sessionId;
	/**
	 * Ends in '?', so each method appends its query string directly, e.g. url + "act=4".
	 */
	private String url = "http://gps.example:8080/webgps/GisServlet?";
	
	public static UserService getInstance() {
		return userService;
	}
	/**
	 * 分客服登录
	 * @param user
	 * @param pwd
	 * @return
	 */
	public String fkLogin(String user, String pwd) {
		// The only difference between this URL and the sysLogin URL is type=1 versus type=0. Name
		// and pw are GB2312-encoded so non-ASCII input survives the query string.
		String Server_url = url + "act=1&version=2&mapID=0&type=1&name="
				+ urlencodeGB2312(user) + "&pw=" + urlencodeGB2312(pwd) + "&forexp=0";
		String result = "";
		try {
			URL url = new URL(Server_url);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			// Reading a header makes the connection send the request. No Cookie header is set
			// before this, so this login starts without the stored session.
			String cookieValue = urlConn.getHeaderField("Set-Cookie");
			System.out.println("cookie received:" + (cookieValue != null));
			if (cookieValue != null) {
				// Keeps the text before the first ';', e.g. "sid=ab12; Path=/" becomes "sid=ab12",
				// which is the form later sent back in the Cookie header.
				sessionId = cookieValue.substring(0, cookieValue.indexOf(";"));
			}
			// Decodes with the platform default charset, because no charset is given.
			InputStreamReader in = new InputStreamReader(
					urlConn.getInputStream());
			BufferedReader bufferedReader = new BufferedReader(in);
			String readLine;
			while ((readLine = bufferedReader.readLine()) != null) {
				// Lines are joined without separators, so line breaks in the body are lost.
				result += readLine;
			}
			in.close();
			urlConn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 系统登录
	 * @param user
	 * @param pwd
	 * @return
	 */
	public String sysLogin(String user, String pwd) {
		String Server_url = url + "act=1&version=2&mapID=0&type=0&name="
				+ urlencodeGB2312(user) + "&pw=" + urlencodeGB2312(pwd) + "&forexp=0";
		String result = "";
		try {
			URL url = new URL(Server_url);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();

			// Must come before getHeaderField, which opens the connection; request properties
			// cannot be added once the connection is open.
			urlConn.setRequestProperty("Cookie", sessionId);

			String cookieValue = urlConn.getHeaderField("Set-Cookie");
			System.out.println("cookie received:" + (cookieValue != null));
			if (cookieValue != null) {
				sessionId = cookieValue.substring(0, cookieValue.indexOf(";"));
			}
			InputStreamReader in = new InputStreamReader(
					urlConn.getInputStream());
			BufferedReader bufferedReader = new BufferedReader(in);
			String readLine;
			while ((readLine = bufferedReader.readLine()) != null) {
				result += readLine;
			}
			in.close();
			urlConn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 查询车辆
	 * @return 车辆
	 */
	public String getAllCars() {
		// act=4 takes no parameters and relies entirely on the session cookie.
		String Server_url = url + "act=4";
		String result = "";
		try {
			URL url = new URL(Server_url);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();

			urlConn.setRequestProperty("Cookie", sessionId);

			String cookieValue = urlConn.getHeaderField("Set-Cookie");
			System.out.println("cookie received:" + (cookieValue != null));
			if (cookieValue != null) {
				sessionId = cookieValue.substring(0, cookieValue.indexOf(";"));
			}
			InputStreamReader in = new InputStreamReader(
					urlConn.getInputStream());
			BufferedReader bufferedReader = new BufferedReader(in);
			String readLine;
			while ((readLine = bufferedReader.readLine()) != null) {
				result += readLine;
			}
			in.close();
			urlConn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public String getNewGPS() {
		// ram carries the current time in milliseconds, so consecutive calls send different URLs.
		String Server_url = url + "act=50"
				+ "&ram=" + new Date().getTime();
		String result = "";
		try {
			URL url = new URL(Server_url);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();

			urlConn.setRequestProperty("Cookie", sessionId);

			String cookieValue = urlConn.getHeaderField("Set-Cookie");
			System.out.println("cookie received:" + (cookieValue != null));
			if (cookieValue != null) {
				sessionId = cookieValue.substring(0, cookieValue.indexOf(";"));
			}
			InputStreamReader in = new InputStreamReader(
					urlConn.getInputStream());
			BufferedReader bufferedReader = new BufferedReader(in);
			String readLine;
			while ((readLine = bufferedReader.readLine()) != null) {
				result += readLine;
			}
			in.close();
			urlConn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	

	/**
	 * cid is appended as given, without encoding, so it must already be valid in a query string.
	 */
	public String getCarInfo(String cid) {
		// 车辆编号cid
		String Server_url = url + "act=75&subact=get&cid=" + cid
				+ "&ram=" + new Date().getTime();
		String result = "";
		try {
			URL url = new URL(Server_url);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();

			urlConn.setRequestProperty("Cookie", sessionId);

			String cookieValue = urlConn.getHeaderField("Set-Cookie");
			System.out.println("cookie received:" + (cookieValue != null));
			if (cookieValue != null) {
				sessionId = cookieValue.substring(0, cookieValue.indexOf(";"));
			}
			InputStreamReader in = new InputStreamReader(
					urlConn.getInputStream());
			BufferedReader bufferedReader = new BufferedReader(in);
			String readLine;
			while ((readLine = bufferedReader.readLine()) != null) {
				result += readLine;
			}
			in.close();
			urlConn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public String checkPwd(String pwd) {
		// The password is GB2312-encoded like the login credentials and is sent along with the
		// session cookie.
		String Server_url = url + "act=7&pwd="+urlencodeGB2312(pwd)
				+ "&ram=" + new Date().getTime();
		String result = "";
		try {
			URL url = new URL(Server_url);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();

			urlConn.setRequestProperty("Cookie", sessionId);

			String cookieValue = urlConn.getHeaderField("Set-Cookie");
			System.out.println("cookie received:" + (cookieValue != null));
			if (cookieValue != null) {
				sessionId = cookieValue.substring(0, cookieValue.indexOf(";"));
			}
			InputStreamReader in = new InputStreamReader(
					urlConn.getInputStream());
			BufferedReader bufferedReader = new BufferedReader(in);
			String readLine;
			while ((readLine = bufferedReader.readLine()) != null) {
				result += readLine;
			}
			in.close();
			urlConn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Spaces become '+' and other unsafe characters become %XX escapes of their GB2312 bytes, e.g.
	 * "a b" gives "a+b". If GB2312 is unsupported, the stack trace is printed and null is
	 * returned.
	 */
	public static String urlencodeGB2312(String utf8_value) {
		String result = null;
		try {
			result = URLEncoder.encode(utf8_value, "GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
}
