/* Stand-in for the Google Maps add-on v1 MapView, a renderer that is not served: it draws no
 * tiles, keeps centre, zoom and the satellite flag, draws its overlays and hands a tap to them. */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoomLevel = 1;
	private boolean satellite;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	void setMapCenter(GeoPoint point) {
		center = point;
		invalidate();
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	int setZoomLevel(int level) {
		zoomLevel = Math.max(1, Math.min(21, level));
		invalidate();
		return zoomLevel;
	}

	/**
	 * Does nothing here, unlike the add-on's MapView, where true shows its zoom buttons.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	public boolean isSatellite() {
		return satellite;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, false, getDrawingTime());
		}
	}

	/**
	 * Unlike the add-on, a drag never pans the map here; only a lifted finger counts, as a tap.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = projection.fromPixels((int) event.getX(), (int) event.getY());
			for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
				overlay.onTap(p, this);
			}
		}
		return true;
	}
}
