/* Stand-in for the Google Maps add-on v1: moves the centre and sets the zoom of its MapView. */
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Jumps at once; the real controller animates the pan.
	 */
	public void animateTo(GeoPoint point) {
		mapView.setMapCenter(point);
	}

	public int setZoom(int zoomLevel) {
		return mapView.setZoomLevel(zoomLevel);
	}
}
