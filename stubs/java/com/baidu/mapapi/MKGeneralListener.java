/* Stand-in for the Baidu map SDK 2.x: told of network and key (permission) errors. */
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
