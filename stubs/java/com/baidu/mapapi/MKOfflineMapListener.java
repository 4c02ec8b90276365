/* Stand-in for the Baidu map SDK 2.x: told of offline map events. */
package com.baidu.mapapi;

public interface MKOfflineMapListener {
	void onGetOfflineMapState(int type, int state);
}
