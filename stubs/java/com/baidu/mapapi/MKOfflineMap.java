/* Stand-in for the Baidu map SDK 2.x offline maps: scan counts the packs that lie under
 * <external storage>/BaiduMapSdk. */
package com.baidu.mapapi;

import android.os.Environment;

import java.io.File;

public class MKOfflineMap {
	public static final String OFFLINE_DIR = "BaiduMapSdk";
	private MKOfflineMapListener listener;

	public boolean init(BMapManager mapManager, MKOfflineMapListener listener) {
		this.listener = listener;
		return true;
	}

	public int scan() {
		File[] packs = new File(Environment.getExternalStorageDirectory(), OFFLINE_DIR).listFiles();
		int count = 0;
		if (packs != null) {
			for (File pack : packs) {
				if (pack.isFile()) {
					count++;
				}
			}
		}
		if (count > 0 && listener != null) {
			listener.onGetOfflineMapState(6, count);
		}
		return count;
	}
}
