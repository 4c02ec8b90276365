/*
 * Draws a recorded track for one car on a Baidu map. It shows start and end flag images at the
 * first and last points, a direction arrow with car number and speed at the current playback
 * point, and a line through the points. Playback is driven from outside by calling nextIndex with
 * each new index, and draw renders nothing until the first such call. Points are placed from their
 * wx and wy decimal-degree strings scaled to microdegrees. At index 0 the whole route is drawn in
 * red; from index 1 on, only the part travelled so far is drawn in green.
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

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.Projection;
import com.valrerex.jm2gpsmonitor.R;
import com.valrerex.jm2gpsmonitor.models.BHPointModel;
import com.valrerex.jm2gpsmonitor.models.CarModel;
import com.valrerex.jm2gpsmonitor.utils.ActivityUtils;

import java.util.List;

public class BTraceItemizedOverlay extends Overlay {
	
	/**
	 * Stored as given, so later changes by the caller show up in the next draw. It must be
	 * non-empty once an index is set.
	 */
	private List<BHPointModel> pointArr = null;
	/**
	 * -1 means playback has not started.
	 */
	private int currentIndex = -1;
	private Resources resouses;
	private Bitmap s_bitmap;
	private Bitmap e_bitmap;
	private Bitmap car_bitmap;
	private CarModel carModel = null;
		
	public BTraceItemizedOverlay(CarModel carModel, List<BHPointModel> parrList, Resources resouses){
		this.pointArr = parrList;
		this.resouses = resouses;
		this.carModel = carModel;
		// The flag images come in a Chinese set and an English set, chosen by the current language
		// setting.
		if(ActivityUtils.language == "chinese"){
			s_bitmap = BitmapFactory.decodeResource(resouses, R.drawable.hist_car_start_zh);
			e_bitmap = BitmapFactory.decodeResource(resouses, R.drawable.hist_car_end_zh);
		}else{
			s_bitmap = BitmapFactory.decodeResource(resouses, R.drawable.hist_car_start_en);
			e_bitmap = BitmapFactory.decodeResource(resouses, R.drawable.hist_car_end_en);
		}
		
		// Until nextIndex picks an arrow, the car marker is a plain dot image.
		car_bitmap = BitmapFactory.decodeResource(resouses, R.drawable.dot);
	}

	/**
	 * cIndex must be a valid list index, or get throws; a direction outside 0 to 7 keeps the
	 * previous image.
	 */
	public void nextIndex(int cIndex){
		currentIndex = cIndex;
		if(pointArr.get(currentIndex).Direction.equals("0")){
			car_bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_0);
		}else if(pointArr.get(currentIndex).Direction.equals("1")){
			car_bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_1);
		}else if(pointArr.get(currentIndex).Direction.equals("2")){
			car_bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_2);
		}else if(pointArr.get(currentIndex).Direction.equals("3")){
			car_bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_3);
		}else if(pointArr.get(currentIndex).Direction.equals("4")){
			car_bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_4);
		}else if(pointArr.get(currentIndex).Direction.equals("5")){
			car_bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_5);
		}else if(pointArr.get(currentIndex).Direction.equals("6")){
			car_bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_6);
		}else if(pointArr.get(currentIndex).Direction.equals("7")){
			car_bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_7);
		}
	}	

	
	@Override
	public boolean draw(Canvas canvas, MapView mapView,	boolean shadow, long when) {
		
		super.draw(canvas, mapView, shadow);
		
		// Paints are rebuilt on every frame: green for the travelled part, red for the full route.
		Paint paint = new Paint();
		paint.setColor(Color.GREEN);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4);
        
    	Paint paint_red = new Paint();
    	paint_red.setColor(Color.RED);
    	paint_red.setDither(true);
    	paint_red.setStyle(Paint.Style.STROKE);
    	paint_red.setStrokeJoin(Paint.Join.ROUND);
    	paint_red.setStrokeCap(Paint.Cap.ROUND);
    	paint_red.setStrokeWidth(4);
    	
		Projection projection = mapView.getProjection();
				
		// Draws nothing until nextIndex has been called.
		if (currentIndex != -1 && currentIndex < pointArr.size()) {
				
			Paint ps_paint = new Paint();
			Paint ps_text = new Paint();
			ps_text.setTextSize(14);
			ps_text.setColor(Color.BLUE);
			// wy is latitude and goes first; for example, wy "39.5" becomes 39500000 microdegrees.
			GeoPoint op0 = new GeoPoint((int) (Double.parseDouble(pointArr.get(0).wy) * 1E6),
				(int) (Double.parseDouble(pointArr.get(0).wx) * 1E6));
			Point opt = mapView.getProjection().toPixels(op0, null);
			int os_height = s_bitmap.getHeight();
			int os_width = s_bitmap.getWidth();
			int ox = opt.x-os_width/2; 
			// Flags are anchored with their bottom centre on the point, while the car arrow is
			// centred on its point.
			int oy = opt.y-os_height;
			canvas.drawBitmap(s_bitmap, ox, oy, ps_paint);
			
			GeoPoint ep0 = new GeoPoint((int) (Double.parseDouble(pointArr.get(pointArr.size()-1).wy) * 1E6),
				(int) (Double.parseDouble(pointArr.get(pointArr.size()-1).wx) * 1E6));
			Point ept = mapView.getProjection().toPixels(ep0, null);
			int ex = ept.x-os_width/2; 
			int ey = ept.y-os_height;
			canvas.drawBitmap(e_bitmap, ex, ey, ps_paint);		
			
			GeoPoint ce0 = new GeoPoint((int) (Double.parseDouble(pointArr.get(currentIndex).wy) * 1E6),
				(int) (Double.parseDouble(pointArr.get(currentIndex).wx) * 1E6));
			Point cept = mapView.getProjection().toPixels(ce0, null);
			int e_height = car_bitmap.getHeight();
			int e_width = car_bitmap.getWidth();
			int cx = cept.x - e_width/2;
		    int cy = cept.y - e_height/2;
			// The labels sit 18 and 5 pixels above the arrow's top edge, the same layout as the
			// live car overlay.
			canvas.drawText(ActivityUtils.getResString(R.string.car) + ":" + carModel.CarNO, cx, cy-18, ps_text);
		    canvas.drawText(ActivityUtils.getResString(R.string.speed) + ":" + pointArr.get(currentIndex).Speed, cx, cy-5,  ps_text);
			canvas.drawBitmap(car_bitmap, cx, cy, ps_paint);

			Path path = new Path();
			
			// At index 0 the full route is drawn in red. Later indexes join points 0 through
			// currentIndex in green, so index 3 joins four points.
			if(currentIndex == 0){
				for(int i = 0; i < pointArr.size(); i++) {
					Point p0= new Point();
					GeoPoint gp0 = new GeoPoint((int) (Double.parseDouble(pointArr.get(i).wy) * 1E6),(int) (Double.parseDouble(pointArr.get(i).wx) * 1E6));
					// toPixels writes the screen position into p0.
					projection.toPixels(gp0, p0);
					if( i == 0){
						path.moveTo(p0.x, p0.y);
					}else{
						path.lineTo(p0.x, p0.y);
					}
				}
				canvas.drawPath(path, paint_red);
			}else{
				for(int i = 0; i < currentIndex+1; i++) {
					Point p0= new Point();
					GeoPoint gp0 = new GeoPoint((int) (Double.parseDouble(pointArr.get(i).wy) * 1E6),(int) (Double.parseDouble(pointArr.get(i).wx) * 1E6));
					projection.toPixels(gp0, p0);
					if( i == 0){
						path.moveTo(p0.x, p0.y);
					}else{
						path.lineTo(p0.x, p0.y);
					}
				}			
				canvas.drawPath(path, paint);
			}
			
			// Returns true only when something was drawn.
			return true;
		}
		return false;
	}
}
