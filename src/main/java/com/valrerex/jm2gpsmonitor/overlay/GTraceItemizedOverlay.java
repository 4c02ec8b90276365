/*
 * Draws a recorded vehicle track on a map for playback: start and end markers, the vehicle at the
 * current point with its number and speed, and the route line. The caller moves playback by
 * calling nextIndex, which records the current index into the point list and picks a direction
 * icon. draw then renders from that shared index. Until nextIndex is first called the index is -1
 * and draw paints nothing. An index of 0 draws the whole track in red, while any later index draws
 * only the part travelled so far in green.
 */
package com.valrerex.jm2gpsmonitor.overlay;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.valrerex.jm2gpsmonitor.R;
import com.valrerex.jm2gpsmonitor.models.CarModel;
import com.valrerex.jm2gpsmonitor.models.GHPointModel;
import com.valrerex.jm2gpsmonitor.utils.ActivityUtils;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.List;

/**
 * 在线监控轨迹图层
 * 
 */
public class GTraceItemizedOverlay extends Overlay {
	/**
	 * Track points in playback order; the first and last give the start and end markers.
	 */
	private List<GHPointModel> pointArr = null;
	private Resources resouses = null;
	private CarModel carModel = null;

	/**
	 * Start and end marker icons are chosen once, by language. car_bitmap starts as the dot icon
	 * and is replaced by a direction icon from nextIndex.
	 */
	private Bitmap s_bitmap;
	private Bitmap e_bitmap;
	private Bitmap car_bitmap;

	public GTraceItemizedOverlay(CarModel carModel, List<GHPointModel> pointArr, Resources resouses) {
		this.pointArr = pointArr;
		this.resouses = resouses;
		this.carModel = carModel;

		// The Chinese marker images are chosen for the "chinese" language setting and the English
		// ones otherwise.
		if (ActivityUtils.language == "chinese") {
			this.s_bitmap = BitmapFactory.decodeResource(resouses, R.drawable.hist_car_start_zh);
			this.e_bitmap = BitmapFactory.decodeResource(resouses, R.drawable.hist_car_end_zh);
		} else {
			this.s_bitmap = BitmapFactory.decodeResource(resouses, R.drawable.hist_car_start_en);
			this.e_bitmap = BitmapFactory.decodeResource(resouses, R.drawable.hist_car_end_en);
		}
		this.car_bitmap = BitmapFactory.decodeResource(resouses, R.drawable.dot);
	}

	/**
	 * 索引
	 */
	private int currentIndex = -1;

	/**
	 * 设置当前轨迹点索引
	 * 
	 * @param index
	 */
	public void nextIndex(int index) {
		// index must be valid for pointArr, since the lookups below read it before draw's range
		// check applies.
		this.currentIndex = index;

		// 根据方向确定图标
		if (this.pointArr.get(currentIndex).Direction.equals("0")) {
			// Direction "0" to "7" picks icons n_0 to n_7; any other code keeps the previous icon,
			// which before the first match is the dot.
			this.car_bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_0);
		} else if (this.pointArr.get(currentIndex).Direction.equals("1")) {
			this.car_bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_1);
		} else if (this.pointArr.get(currentIndex).Direction.equals("2")) {
			this.car_bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_2);
		} else if (this.pointArr.get(currentIndex).Direction.equals("3")) {
			this.car_bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_3);
		} else if (this.pointArr.get(currentIndex).Direction.equals("4")) {
			this.car_bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_4);
		} else if (this.pointArr.get(currentIndex).Direction.equals("5")) {
			this.car_bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_5);
		} else if (this.pointArr.get(currentIndex).Direction.equals("6")) {
			this.car_bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_6);
		} else if (this.pointArr.get(currentIndex).Direction.equals("7")) {
			this.car_bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_7);
		}
	}

	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		super.draw(canvas, mapView, shadow);
		// 轨迹画笔通道
		Paint paint = new Paint();
		// Paints are rebuilt on every frame: green marks the travelled part and red the full
		// route.
		paint.setColor(Color.GREEN);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(4);

		// 红线画笔通道
		Paint paint_red = new Paint();
		paint_red.setColor(Color.RED);
		paint_red.setDither(true);
		paint_red.setStyle(Paint.Style.STROKE);
		paint_red.setStrokeJoin(Paint.Join.ROUND);
		paint_red.setStrokeCap(Paint.Cap.ROUND);
		paint_red.setStrokeWidth(4);

		// Nothing is drawn and false is returned while the index is -1 or past the end of the
		// list.
		Projection projection = mapView.getProjection();
		// 从零开始的index
		if (currentIndex != -1 && currentIndex < pointArr.size()) {

			// 画起点
			// 设定图片、Paint、Anchor
			Paint bitmapPaint = new Paint();
			Paint paint_text = new Paint();
			paint_text.setTextSize(14);
			paint_text.setColor(Color.BLUE);

			// 起点
			GeoPoint gp = new GeoPoint((int) (Double.parseDouble(pointArr.get(0).wy) * 1E6),
					(int) (Double.parseDouble(pointArr.get(0).wx) * 1E6));
			Point p = mapView.getProjection().toPixels(gp, null);
			int s_height = this.s_bitmap.getHeight();
			int s_width = this.s_bitmap.getWidth();
			int s_x = p.x - s_width / 2;
			// Markers are anchored at their bottom centre so they stand on the point: a 20x40
			// marker at pixel (50, 100) is drawn from (40, 60).
			int s_y = p.y - s_height;
			canvas.drawBitmap(s_bitmap, s_x, s_y, bitmapPaint);
			// 终点
			GeoPoint g = new GeoPoint((int) (Double.parseDouble(pointArr.get(pointArr.size() - 1).wy) * 1E6),
					(int) (Double.parseDouble(pointArr.get(pointArr.size() - 1).wx) * 1E6));
			Point pe = mapView.getProjection().toPixels(g, null);
			int e_height = this.e_bitmap.getHeight();
			int e_width = this.e_bitmap.getWidth();
			int e_x = pe.x - e_width / 2;
			int e_y = pe.y - e_height;
			canvas.drawBitmap(e_bitmap, e_x, e_y, bitmapPaint);
			// 根据索引位置确定当前车辆位置
			GeoPoint cp = new GeoPoint((int) (Double.parseDouble(pointArr.get(currentIndex).wy) * 1E6), (int) (Double
					.parseDouble(pointArr.get(currentIndex).wx) * 1E6));
			Point cpoint = mapView.getProjection().toPixels(cp, null);
			int car_height = this.car_bitmap.getHeight();
			int car_width = this.car_bitmap.getWidth();
			int x = cpoint.x - car_width / 2;
			int y = cpoint.y - car_height / 2;
			canvas.drawText(ActivityUtils.getResString(R.string.car)+":"+this.carModel.CarNO, x, y  - 18, paint_text);
			canvas.drawText(ActivityUtils.getResString(R.string.speed)+":" + this.pointArr.get(currentIndex).Speed, x, y
					- 5, paint_text);
			canvas.drawBitmap(this.car_bitmap, x, y, bitmapPaint);

			// The path starts with moveTo at point 0 and adds one lineTo for each later point.
			Path path = new Path();
			// 根据Index罗列Point
			if (currentIndex == 0) {
				// At index 0 nothing has been travelled yet, so the whole route is outlined in
				// red.
				for (int i = 0; i < pointArr.size(); i++) {
					Point point = new Point();
					GeoPoint geoPoint = new GeoPoint((int) (Double.parseDouble(pointArr.get(i).wy) * 1E6), (int) (Double
							.parseDouble(pointArr.get(i).wx) * 1E6));
					projection.toPixels(geoPoint, point);
					if (i == 0) {
						path.moveTo(point.x, point.y);
					} else {
						path.lineTo(point.x, point.y);
					}
				}
				canvas.drawPath(path, paint_red);
			} else {
				// Otherwise points 0 to currentIndex inclusive are joined: at index 3 that is four
				// points and three green segments.
				for (int i = 0; i < currentIndex + 1; i++) {
					Point point = new Point();
					GeoPoint geoPoint = new GeoPoint((int) (Double.parseDouble(pointArr.get(i).wy) * 1E6), (int) (Double
							.parseDouble(pointArr.get(i).wx) * 1E6));
					projection.toPixels(geoPoint, point);
					if (i == 0) {
						path.moveTo(point.x, point.y);
					} else {
						path.lineTo(point.x, point.y);
					}
				}
				canvas.drawPath(path, paint);
			}
			// true is returned only when the track was drawn.
			return true;
		}
		return false;
	}
}
