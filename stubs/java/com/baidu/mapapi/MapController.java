/* Stand-in for the Baidu map SDK 2.x: moves the centre and sets the zoom of its MapView. */
package com.baidu.mapapi;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mapView.setMapCenter(point);
	}

	public int setZoom(int zoomLevel) {
		return mapView.setZoomLevel(zoomLevel);
	}
}
