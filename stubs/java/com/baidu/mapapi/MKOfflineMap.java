/* Stand-in for the Baidu map SDK 2.x offline maps: scan counts the packs that lie under
 * <external storage>/BaiduMapSdk, in it or in its folders. */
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
		int count = count(new File(Environment.getExternalStorageDirectory(), OFFLINE_DIR));
		if (count > 0 && listener != null) {
			listener.onGetOfflineMapState(6, count);
		}
		return count;
	}

	/** Packs are the files anywhere under the folder (such as its Mapdata folder). */
	private static int count(File dir) {
		File[] files = dir.listFiles();
		int count = 0;
		if (files != null) {
			for (File file : files) {
				count += file.isDirectory() ? count(file) : 1;
			}
		}
		return count;
	}
}
