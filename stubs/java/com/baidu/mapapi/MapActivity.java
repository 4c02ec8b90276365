/* Stand-in for the Baidu map SDK 2.x: the activity that hosts a MapView. */
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	public boolean initMapActivity(BMapManager mapManager) {
		return mapManager != null;
	}

	protected abstract boolean isRouteDisplayed();
}
