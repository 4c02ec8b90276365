/*
 * Reads this app's installed version code and version name from the package manager, looked up by
 * the context's own package name; lookup failures reach the caller as NameNotFoundException.
 */
package com.valrerex.jm2gpsmonitor.utils;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * 当前安装版本的版本号和版本名称（取自清单文件）
 */
public class CurrentVersion {
	public static int getVerCode(Context context) throws NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	}

	public static String getVerName(Context context) throws NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}
}
