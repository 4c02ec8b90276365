/* Stand-in for the Baidu map SDK 2.x map manager, a sign-in to a map service that is not rebuilt:
 * init always refuses the key (permission error 300), so the placeholder key stays a placeholder. */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	public static final int E_KEY_REFUSED = 300;
	private final MKLocationManager locationManager = new MKLocationManager();

	public BMapManager(Context context) {
	}

	public boolean init(String strKey, MKGeneralListener listener) {
		if (listener != null) {
			listener.onGetPermissionState(E_KEY_REFUSED);
		}
		return false;
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public void destroy() {
		stop();
	}
}
