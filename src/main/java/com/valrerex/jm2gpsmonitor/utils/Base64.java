/*
 * Decodes Base64 text with the platform decoder; malformed input throws IllegalArgumentException.
 */
package com.valrerex.jm2gpsmonitor.utils;

/**
 * Base64 解码（百度坐标转换接口返回的坐标）
 */
public class Base64 {
	public static byte[] decode(String str) {
		return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
	}
}
