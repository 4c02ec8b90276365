/*
 * Escapes each char above 127 as backslash-u and four lowercase hex digits, so 0x4E2D gives 4e2d;
 * ASCII is kept.
 */
package com.valrerex.jm2gpsmonitor.utils;

/**
 * 把非 ASCII 字符转成 \\uXXXX 形式
 */
public class Native2AsciiUtils {
	public static String native2Ascii(String str) {
		StringBuilder sb = new StringBuilder();
		for (char c : str.toCharArray()) {
			if (c > 127) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
