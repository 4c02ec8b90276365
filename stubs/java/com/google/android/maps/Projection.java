/* Stand-in for the Google Maps add-on v1: a linear projection of the map's centre and zoom,
 * 256 pixels for the whole world at zoom 0. */
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Linear in latitude, unlike the add-on's Mercator projection.
	 */
	private double pixelsPerMicrodegree() {
		return 256.0 * (1 << mapView.getZoomLevel()) / 360E6;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		GeoPoint c = mapView.getMapCenter();
		double scale = pixelsPerMicrodegree();
		out.x = (int) Math.round(mapView.getWidth() / 2.0 + (in.getLongitudeE6() - c.getLongitudeE6()) * scale);
		out.y = (int) Math.round(mapView.getHeight() / 2.0 - (in.getLatitudeE6() - c.getLatitudeE6()) * scale);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint c = mapView.getMapCenter();
		double scale = pixelsPerMicrodegree();
		return new GeoPoint((int) Math.round(c.getLatitudeE6() - (y - mapView.getHeight() / 2.0) / scale),
				(int) Math.round(c.getLongitudeE6() + (x - mapView.getWidth() / 2.0) / scale));
	}
}
