/*
 * Provides a blocking GisServlet client, shared through one eagerly created instance, that logs in
 * with type 2 and keeps the returned session cookie for later calls. getAllCars and getNewGPS
 * parse the response straight into a DOM Document, refusing DOCTYPE declarations where the parser
 * supports that. login and getCarInfo return the body lines joined into one string. Failures are
 * printed and give an empty string or a null Document.
 */
package com.valrerex.jm2gpsmonitor.services;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public class TeamService {

	private String sessionId;
	private String url = "http://gps-server.example:8080/webgps/GisServlet?";

	private static TeamService teamService = new TeamService();

	public static TeamService getInstance() {
		return teamService;
	}

	public String login(String user, String pwd) {
		String Server_url = "";
		try {
			// If GB2312 encoding fails, Server_url stays empty, new URL then throws, and login
			// returns "".
			Server_url = url
					+ "act=1&version=2&mapID=0&type=2&name="
					+ URLEncoder.encode(user,"GB2312") + "&pw=" + URLEncoder.encode(pwd,"GB2312") + "&forexp=0";
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		String result = "";
		try {
			URL url = new URL(Server_url);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			// No cookie is sent here; the session comes from the response's Set-Cookie header.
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

	public Document getAllCars() {
		// Unlike the other requests, this URL has no ram timestamp.
		String Server_url = url + "act=4";

		Document doc = null;
		try {

			URL url = new URL(Server_url);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			urlConn.setRequestProperty("Cookie", sessionId);
			String cookieValue = urlConn.getHeaderField("Set-Cookie");
			System.out.println("cookie value:" + cookieValue);

			if (cookieValue != null) {
				sessionId = cookieValue
						.substring(0, cookieValue.indexOf(";"));

			}

			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// Refuse DOCTYPE declarations where the parser supports it
			try {
				// The feature name is Xerces-specific. A parser that rejects it throws
				// ParserConfigurationException, which is swallowed so parsing continues without
				// the restriction.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Any network or parse error leaves doc null, so callers must check for null.
			doc = builder.parse(urlConn.getInputStream());

			urlConn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return doc;
	}

	public Document getNewGPS() {
		String Server_url = url + "act=50" + "&ram=" + new Date().getTime();

		Document doc = null;
		try {

			URL url = new URL(Server_url);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			urlConn.setRequestProperty("Cookie", sessionId);
			// The header is read and printed but not stored, so this call leaves sessionId
			// unchanged.
			String cookieValue = urlConn.getHeaderField("Set-Cookie");
			System.out.println("cookie value:" + cookieValue);

			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// Refuse DOCTYPE declarations where the parser supports it
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(urlConn.getInputStream());
			urlConn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * Returns the body as joined lines, like login, rather than a Document.
	 */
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
	 * The same byte reinterpretation as GPSAppService.urlencodeGB2312: low bytes are read as
	 * ISO-8859-1 and decoded as GB2312, with no percent-encoding. Returns null on an unsupported
	 * charset.
	 */
	public static String urlencodeGB2312(String utf8_value) {
		String result = null;
		try {
			byte[] b = utf8_value.getBytes("8859_1");
			result = new String(b, "GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return result;
	}
}
