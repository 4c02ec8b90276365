package com.valrerex.jm2gpsmonitor.utils;

import com.baidu.mapapi.GeoPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步调用百度坐标转换接口，把 GPS 原始坐标转换为百度坐标
 */
public class BaiduAPIConverter {
	private static final String CONVERT_URL = "http://api.map.baidu.com/ag/coord/convert?from=0&to=4";

	/**
	 * @return 转换后的坐标；接口返回的状态不是 0 时为 null
	 */
	public static GeoPoint getPost(String x, String y) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(CONVERT_URL + "&x=" + x + "&y=" + y).openConnection();
		conn.setConnectTimeout(5000);
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
		} finally {
			conn.disconnect();
		}
		// 回复形如 {"error":0,"x":"Base64","y":"Base64"}
		String r = sb.toString();
		String[] rs = r.substring(1, r.length() - 1).split("\\,");
		if (rs.length != 3 || !rs[0].split("\\:")[1].equals("0")) {
			return null;
		}
		String rx = rs[1].split("\\:")[1];
		String ry = rs[2].split("\\:")[1];
		double lng = Double.parseDouble(new String(Base64.decode(rx.substring(1, rx.length() - 1))));
		double lat = Double.parseDouble(new String(Base64.decode(ry.substring(1, ry.length() - 1))));
		return new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
	}
}
