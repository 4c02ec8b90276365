/*
 * Provides a blocking HTTP client for the GisServlet that shares one session cookie through a
 * single eagerly created instance. Every request method builds a query URL, opens a connection and
 * sends the stored cookie, except login, which sends none. Each method then stores the name=value
 * part of any Set-Cookie reply header and joins the response body lines into one string. Call
 * login first so that later requests carry its session. On any exception the stack trace is
 * printed and whatever text was read so far is returned, often an empty string.
 */
package com.valrerex.jm2gpsmonitor.services;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

public class CarService {

	/**
	 * Holds the text before the first ';' of the last Set-Cookie header received, and stays null
	 * until a response carries one.
	 */
	private String sessionId;
	private String url = "http://gps-server.example:8080/webgps/GisServlet?";

	/**
	 * Because there is one instance, all callers share the same sessionId.
	 */
	private static CarService carSerice = new CarService();

	public static CarService getInstance() {
		return carSerice;
	}

	public String login(String user, String pwd) {
		// The user and password are percent-encoded as GB2312 bytes, and type is fixed at 3.
		String Server_url = url
				+ "act=1&version=2&mapID=0&type=3&name="
				+ urlencodeGB2312(user) + "&pw=" + urlencodeGB2312(pwd) + "&forexp=0";

		String result = "";
		try {

			URL url = new URL(Server_url);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			// Reading a header makes the connection send the request, so the cookie is captured
			// before the body is read.
			String cookieValue = urlConn.getHeaderField("Set-Cookie");
			System.out.println("cookie value:" + cookieValue);

			if (cookieValue != null) {
				// For example, "JSESSIONID=abc; Path=/" is stored as "JSESSIONID=abc". A header
				// with no ';' makes substring throw, which lands in the catch and returns an empty
				// result.
				sessionId = cookieValue
						.substring(0, cookieValue.indexOf(";"));
			}
			InputStreamReader in = new InputStreamReader(
					urlConn.getInputStream());

			BufferedReader bufferedReader = new BufferedReader(in);

			String strLine = null;

			while ((strLine = bufferedReader.readLine()) != null) {
				// Lines are concatenated with no separator, so the line breaks are lost.
				result += strLine;
			}

			in.close();
			urlConn.disconnect();

		} catch (Exception e) {
			// No exception reaches the caller; a failure shows up only as an empty or partial
			// result.
			e.printStackTrace();
		}
		return result;
	}

	public String getLastGPS(String carid) {
		// The ram parameter carries the current time in milliseconds, so each request URL differs.
		// carid is inserted without encoding.
		String Server_url = url + "act=50&carID=" + carid + "&ram="
				+ new Date().getTime();

		String result = "";
		try {

			URL url = new URL(Server_url);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			// Before any login this sends a null cookie value.
			urlConn.setRequestProperty("Cookie", sessionId);
			String cookieValue = urlConn.getHeaderField("Set-Cookie");
			System.out.println("cookie value:" + cookieValue);

			if (cookieValue != null) {
				sessionId = cookieValue
						.substring(0, cookieValue.indexOf(";"));
			}

			InputStreamReader in = new InputStreamReader(
					urlConn.getInputStream());

			BufferedReader bufferedReader = new BufferedReader(in);

			String strLine = null;

			while ((strLine = bufferedReader.readLine()) != null) {
				result += strLine;
			}

			in.close();
			urlConn.disconnect();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public String getNewGPS() {
		// Differs from getLastGPS only in sending no carID.
		String Server_url = url + "act=50" + "&ram=" + new Date().getTime();

		String result = "";
		try {

			URL url = new URL(Server_url);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			urlConn.setRequestProperty("Cookie", sessionId);
			String cookieValue = urlConn.getHeaderField("Set-Cookie");
			System.out.println("cookie value:" + cookieValue);

			if (cookieValue != null) {
				sessionId = cookieValue.substring(0, cookieValue.indexOf(";"));
			}

			InputStreamReader in = new InputStreamReader(
					urlConn.getInputStream());

			BufferedReader bufferedReader = new BufferedReader(in);

			String strLine = null;

			while ((strLine = bufferedReader.readLine()) != null) {
				result += strLine;
			}

			in.close();
			urlConn.disconnect();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public String getCarInfo(String cid) {
		String Server_url = url + "act=75&subact=get&cid=" + cid + "&ram="
				+ new Date().getTime();

		String result = "";
		try {

			URL url = new URL(Server_url);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			urlConn.setRequestProperty("Cookie", sessionId);
			String cookieValue = urlConn.getHeaderField("Set-Cookie");
			System.out.println("cookie value:" + cookieValue);

			if (cookieValue != null) {
				sessionId = cookieValue.substring(0, cookieValue.indexOf(";"));
			}

			InputStreamReader in = new InputStreamReader(
					urlConn.getInputStream());

			BufferedReader bufferedReader = new BufferedReader(in);

			String strLine = null;

			while ((strLine = bufferedReader.readLine()) != null) {
				result += strLine;
			}

			in.close();
			urlConn.disconnect();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * For example, "a b" becomes "a+b", and each non-ASCII character becomes %XX escapes of its
	 * GB2312 bytes. Returns null if the charset is unsupported.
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
