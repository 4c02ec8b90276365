/*
 * Performs a blocking address lookup against the WmsServlet from a longitude and latitude and
 * returns the response body as one string. Its cookie handling matches the other services, but the
 * session is held per instance. The body is decoded as GBK.
 */
package com.valrerex.jm2gpsmonitor.services;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class GeoServer {

	private String sessionId;
	private String url = "http://gps-server.example:8080/GeoServer/WmsServlet?";

	public String actAddress(String lng, String lat) {
		// lng and lat are inserted without encoding, and no cache-varying parameter is added.
		String Server_url = url + "actAddress=1&lng=" + lng
				+ "&lat="+ lat;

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

			// Decodes as GBK rather than the platform default used by the GisServlet clients.
			InputStreamReader in = new InputStreamReader(
					urlConn.getInputStream(), "GBK");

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
}
