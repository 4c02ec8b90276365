/* Stand-in for the Baidu map SDK 2.x location manager: no device, so it only keeps the interval. */
package com.baidu.mapapi;

public class MKLocationManager {
	private int minInterval;
	private int maxInterval;

	public boolean setNotifyInternal(int maxInterval, int minInterval) {
		this.maxInterval = maxInterval;
		this.minInterval = minInterval;
		return true;
	}
}
