/*
 * Draws one vehicle on a map as a direction icon, with its number and speed written above it, and
 * opens the activity's dialog when the icon is tapped. The constructor places the vehicle from its
 * CarModel. chgStatus later moves it to a PointModel position, swaps the icon and pans the map
 * there; after that, draw shows the PointModel speed instead. draw also stores the pixel position
 * that onTap compares taps against, so a tap is matched only to where the icon was last drawn.
 */
package com.valrerex.jm2gpsmonitor.overlay;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.valrerex.jm2gpsmonitor.GMonitorActivity;
import com.valrerex.jm2gpsmonitor.R;
import com.valrerex.jm2gpsmonitor.models.CarModel;
import com.valrerex.jm2gpsmonitor.models.PointModel;
import com.valrerex.jm2gpsmonitor.utils.ActivityUtils;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.Date;

/**
 * 在线监控自定义图层
 */
public class GGPSCarOverlay extends Overlay {

	/**
	 * Map position in microdegrees, with latitude taken from wy and longitude from wx.
	 */
	private GeoPoint geoPoint = null;
	private Bitmap bitmap = null;
	private MapView mapView = null;
	private CarModel carModel = null;
	private Resources resouses = null;

	/**
	 * Receives onCreateDialog when the icon is tapped; when null, a matching tap does nothing.
	 */
	private GMonitorActivity monitorActivity = null;

	/**
	 * Pixel position of geoPoint from the latest draw; onTap measures taps against it.
	 */
	private Point point = null;

	Paint paint = new Paint();
	Paint paint_text = new Paint();

	/**
	 * 查询返回的坐标,方向
	 */
	private PointModel pointModel = null;

	public GGPSCarOverlay(CarModel carModel, GMonitorActivity monitorActivity, MapView mapView, Resources resouses) {

		this.carModel = carModel;
		this.resouses = resouses;
		this.mapView = mapView;
		this.monitorActivity = monitorActivity;

		// Degrees are scaled by one million and truncated, so a wy of "31.2345678" becomes
		// latitude 31234567.
		geoPoint = new GeoPoint((int) (Double.parseDouble(carModel.wy) * 1E6), (int) (Double.parseDouble(carModel.wx) * 1E6));
		// 根据方向确定图标
		if (carModel.Direction.equals("0")) {
			// Direction codes "0" to "7" pick icons n_0 to n_7; any other code leaves bitmap as it
			// was.
			this.bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_0);
		} else if (carModel.Direction.equals("1")) {
			this.bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_1);
		} else if (carModel.Direction.equals("2")) {
			this.bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_2);
		} else if (carModel.Direction.equals("3")) {
			this.bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_3);
		} else if (carModel.Direction.equals("4")) {
			this.bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_4);
		} else if (carModel.Direction.equals("5")) {
			this.bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_5);
		} else if (carModel.Direction.equals("6")) {
			this.bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_6);
		} else if (carModel.Direction.equals("7")) {
			this.bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_7);
		}
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {

		paint_text.setTextSize(14);
		paint_text.setColor(Color.BLUE);

		// 绘制地图Layer
		this.mapView = mapView;
		if (this.geoPoint != null) {
			Projection projection = this.mapView.getProjection();
			// The projection is recomputed on every draw so the icon follows panning and zooming,
			// and the result is kept for onTap.
			point = projection.toPixels(this.geoPoint, null);
			int b_height = this.bitmap.getHeight();
			int b_width = this.bitmap.getWidth();
			// Top-left corner that centres the icon on the point: a 32x32 icon at pixel (100, 100)
			// is drawn from (84, 84), with its two text lines at y 66 and 79 above it.
			int x = point.x - b_width / 2;
			int y = point.y - b_height / 2;
			// 更改状态
			if (this.pointModel != null) {
				// After chgStatus the speed comes from the latest PointModel; otherwise the branch
				// below shows the CarModel speed.
				canvas.drawText(ActivityUtils.getResString(R.string.car)+":"+carModel.CarNO, x, y - 18, paint_text);
				canvas.drawText(ActivityUtils.getResString(R.string.speed)+":" + this.pointModel.Speed, x, y - 5, paint_text);
				canvas.drawBitmap(this.bitmap, x, y, paint);

			}
			// 默认状态
			else {
				canvas.drawText(ActivityUtils.getResString(R.string.car)+":"+carModel.CarNO, x, y  - 18, paint_text);
				canvas.drawText(ActivityUtils.getResString(R.string.speed)+":" + carModel.Speed, x, y - 5, paint_text);
				canvas.drawBitmap(this.bitmap, x, y, paint);
			}
		}
	}

	/**
	 * 改变状态
	 * 
	 * @param pointmodel
	 */
	public void chgStatus(PointModel pointmodel) {

		// From here on, draw shows this model's speed instead of the CarModel's.
		this.pointModel = pointmodel;
		this.geoPoint = new GeoPoint((int) (Double.parseDouble(pointmodel.wy) * 1E6), (int) (Double.parseDouble(pointmodel.wx) * 1E6));
		// 根据方向确定图标
		if (pointmodel.Direction.equals("0")) {
			// Any direction other than "0" to "7" keeps the previous icon while the position still
			// changes.
			this.bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_0);
		} else if (pointmodel.Direction.equals("1")) {
			this.bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_1);
		} else if (pointmodel.Direction.equals("2")) {
			this.bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_2);
		} else if (pointmodel.Direction.equals("3")) {
			this.bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_3);
		} else if (pointmodel.Direction.equals("4")) {
			this.bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_4);
		} else if (pointmodel.Direction.equals("5")) {
			this.bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_5);
		} else if (pointmodel.Direction.equals("6")) {
			this.bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_6);
		} else if (pointmodel.Direction.equals("7")) {
			this.bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_7);
		}

		// Pans the map to the new position using the MapView last stored by the constructor or by
		// draw.
		MapController mapController = this.mapView.getController();
		mapController.animateTo(geoPoint);

	}

	public CarModel getCarModel() {
		return carModel;
	}

	public GeoPoint getGeoPoint() {
		return geoPoint;
	}

	/**
	 * 事件响应方法
	 */
	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {

		Projection projection = this.mapView.getProjection();
		Point p = projection.toPixels(point, null);
		// A tap counts when it lies within 30 pixels of the stored point on both axes: with the
		// point at (100, 200), a tap at (125, 190) matches, but one at (131, 200) does not.
		if (p != null && Math.abs(p.x - this.point.x) <= 30 && Math.abs(p.y - this.point.y) <= 30) {
			System.out.println("1" + new Date().toGMTString());
			if (monitorActivity != null) {
				monitorActivity.onCreateDialog();
			}
		}
		// The parent's result is returned whether or not the tap matched.
		return super.onTap(point, mapView);
	}
}
