/*
 * Converts a raw GPS coordinate pair to Baidu coordinates with a blocking request, splits the
 * brace-wrapped reply by commas and colons, Base64-decodes both values and packs them into a
 * GeoPoint.
 */
package com.valrerex.jm2gpsmonitor.utils;

import com.baidu.mapapi.GeoPoint;
import com.valrerex.jm2gpsmonitor.asynctask.JQuery;

import java.io.IOException;

/**
 * 同步调用百度坐标转换接口，把 GPS 原始坐标转换为百度坐标
 */
public class BaiduAPIConverter {
	private static final String CONVERT_URL = "http://api.map.baidu.com/ag/coord/convert?from=0&to=4";

	/**
	 * @return 转换后的坐标；接口返回的状态不是 0 时为 null
	 */
	public static GeoPoint getPost(String x, String y) throws IOException {
		// 与 GPSAppService.getBaiduRPoint 同一请求类型，不改动登录会话
		String r = JQuery.WebUtil.get(CONVERT_URL + "&x=" + x + "&y=" + y, "getBaiduRPoint");
		// A reply of -1 is thrown as a failed request, unlike a non-zero status, which returns
		// null.
		if (r.equals("-1")) {
			throw new IOException("coordinate convert failed");
		}
		// 回复形如 {"error":0,"x":"Base64","y":"Base64"}
		String[] rs = r.substring(1, r.length() - 1).split("\\,");
		if (rs.length != 3 || !rs[0].split("\\:")[1].equals("0")) {
			return null;
		}
		String rx = rs[1].split("\\:")[1];
		String ry = rs[2].split("\\:")[1];
		double lng = Double.parseDouble(new String(Base64.decode(rx.substring(1, rx.length() - 1))));
		double lat = Double.parseDouble(new String(Base64.decode(ry.substring(1, ry.length() - 1))));
		// GeoPoint takes latitude first, in millionths of a degree; 22.5 becomes 22500000, and the
		// cast drops any further fraction.
		return new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
	}
}
