/*
 * Draws one live car on a Baidu map as a direction arrow with car number and speed labels, and
 * opens the activity's dialog when the car is tapped. The constructor asks a service for the car's
 * coordinates asynchronously. The callback decodes them, picks the arrow image, makes this the
 * map's only overlay and centres the map on the car. chgStatus later moves the car to a new
 * PointModel position, converted on the caller's thread, and from then on draw shows that point's
 * speed. draw caches the pixel position that onTap tests against.
 */
package com.valrerex.jm2gpsmonitor.overlay;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.valrerex.jm2gpsmonitor.BMonitorActivity;
import com.valrerex.jm2gpsmonitor.R;
import com.valrerex.jm2gpsmonitor.asynctask.JQuery;
import com.valrerex.jm2gpsmonitor.models.CarModel;
import com.valrerex.jm2gpsmonitor.models.PointModel;
import com.valrerex.jm2gpsmonitor.services.GPSAppService;
import com.valrerex.jm2gpsmonitor.utils.ActivityUtils;
import com.valrerex.jm2gpsmonitor.utils.BaiduAPIConverter;
import com.valrerex.jm2gpsmonitor.utils.Base64;

import java.io.IOException;
import java.util.Date;

public class BGPSCarOverlay extends Overlay{

	/**
	 * Null until a coordinate lookup succeeds; draw skips everything while it is null.
	 */
	private GeoPoint geoPoint = null;
	private Bitmap bitmap = null;
	private MapView mapView = null;
	private CarModel carModel = null;
	private PointModel pointmodel = null;
	private Resources resouses = null;
	private BMonitorActivity monitorActivity = null;
	/**
	 * Screen position from the last draw, used as the centre for tap hit-testing.
	 */
	private Point point = null;
	
	@Override
	public boolean onTap(GeoPoint arg0, MapView arg1) {
		
		Point ptTmp = mapView.getProjection().toPixels(arg0, null);
		if(ptTmp != null && point != null){
			// A tap within 30 pixels on both axes hits the car, so a car drawn at (200, 300)
			// responds to taps from (170, 270) to (230, 330).
			if((Math.abs(ptTmp.x - point.x) <= 30) && (Math.abs(ptTmp.y - point.y) <= 30)){
				System.out.println("1" + (new Date()).toGMTString());
			    if(monitorActivity != null){
					monitorActivity.onCreateDialog();
				}
			}
		}		 
		// The tap is passed on whether or not the dialog was opened.
		return super.onTap(arg0, arg1);
	}
	
	public BGPSCarOverlay(CarModel carModel, BMonitorActivity monitorActivity, MapView mapView, Resources resouses){
		this.carModel = carModel;				
		this.resouses = resouses;   
		this.mapView = mapView;
		this.monitorActivity = monitorActivity;
		// Starts the asynchronous lookup; nothing is drawn until its callback sets geoPoint and
		// bitmap.
		initStatus(carModel);
		// Field initialisers run before the constructor body, so paint_text already exists here.
		paint_text.setColor(Color.BLUE);
		paint_text.setTextSize(15);
	}
	
	Paint paint = new Paint();
	Paint paint_text = new Paint();
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		this.mapView = mapView;
		if(geoPoint != null) {
			// Recomputed every frame because the projection changes when the map pans or zooms.
			point = mapView.getProjection().toPixels(geoPoint, null);
			int b_height = bitmap.getHeight();
			int b_width = bitmap.getWidth();
			// Centres the arrow on the point; the two text lines sit 18 and 5 pixels above the
			// arrow's top edge.
			int x = point.x-b_width/2;
		    int y = point.y-b_height/2;
		    // After chgStatus the speed comes from the latest point, and before that from the car
		    // record.
		    if(pointmodel!=null){
				canvas.drawText(ActivityUtils.getResString(R.string.car) + ":" + carModel.CarNO, x, y-18, paint_text);
			    canvas.drawText(ActivityUtils.getResString(R.string.speed) + ":" + pointmodel.Speed, x, y-5,  paint_text);
			    canvas.drawBitmap(bitmap, x, y, paint);
		    }else{
		    	canvas.drawText(ActivityUtils.getResString(R.string.car) + ":" + carModel.CarNO, x, y-18, paint_text);
		    	canvas.drawText(ActivityUtils.getResString(R.string.speed) + ":" + carModel.Speed, x, y-5,  paint_text);
		    	canvas.drawBitmap(bitmap, x, y, paint);
		    }
	    }
	}
	
	public void initStatus(CarModel carModel){
		
		final Overlay overlay = this;
		GPSAppService.getInstance().getBaiduRPoint(carModel.rx, carModel.ry,  new JQuery.TaskListener(){
			
			@Override
			public void callBack(Object result) {
				String x = "";
				String y = "";
				// The result Bundle carries the response text under "key" and the request kind
				// under "type"; only getBaiduRPoint responses are handled.
				String r = (String) ((Bundle)result).get("key");
				String rt = (String) ((Bundle)result).get("type");
				if(rt.equals("getBaiduRPoint")){
					// An empty or "-1" response leaves the car unplaced.
					if(!r.equals("")&&!r.equals("-1")){
						// Drops the first and last character. It then expects exactly three
						// comma-separated name:value pairs: a status first, then x, then y.
						r = r.substring(1, r.length()-1);
						String[] rs = r.split("\\,");
						if(rs.length == 3){
							String status0 = rs[0].split("\\:")[1];
							if(status0.equals("0")){
								String rx = rs[1].split("\\:")[1];
								String ry = rs[2].split("\\:")[1];
								// Drops the first and last character of each value, then
								// Base64-decodes the rest into decimal degree text.
								rx = rx.substring(1, rx.length()-1);
								ry = ry.substring(1, ry.length()-1);
								x = new String(Base64.decode(rx));
								y = new String(Base64.decode(ry));
								System.out.println(x);
								System.out.println(y);
							}
						}
						// Degrees are scaled by 1E6 to the integer microdegrees GeoPoint takes,
						// e.g. 39.915 becomes 39915000. If the status was not 0, x and y stay
						// empty and the car is not placed.
						if(x.equals("")){
							return;
						}
						// GeoPoint takes latitude first, so y goes before x.
						geoPoint = new GeoPoint((int)(Double.parseDouble(y)*1E6),(int)(Double.parseDouble(x)*1E6));
						// Codes 0 to 7 choose arrow images n_0 to n_7; any other code keeps the
						// previous bitmap.
						if(carModel.Direction.equals("0")){
							bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_0);
						}else if(carModel.Direction.equals("1")){
							bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_1);
						}else if(carModel.Direction.equals("2")){
							bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_2);
						}else if(carModel.Direction.equals("3")){
							bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_3);
						}else if(carModel.Direction.equals("4")){
							bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_4);
						}else if(carModel.Direction.equals("5")){
							bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_5);
						}else if(carModel.Direction.equals("6")){
							bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_6);
						}else if(carModel.Direction.equals("7")){
							bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_7);
						}
						// Clearing first leaves this car as the map's only overlay, so repeated
						// lookups do not stack copies.
						mapView.getOverlays().clear();
						mapView.getOverlays().add(overlay);
						mapView.invalidate();
						MapController m = mapView.getController();
						m.animateTo(geoPoint);
						mapView.invalidate();
					}
				}
			}		
		});
	}
	
	/**
	 * On IOException geoPoint keeps its previous value and only a message is printed. If getPost
	 * returns null, draw stops showing the car.
	 */
	public void chgStatus(PointModel pointmodel){			
		if(pointmodel.Direction.equals("0")){
			bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_0);
		}else if(pointmodel.Direction.equals("1")){
			bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_1);
		}else if(pointmodel.Direction.equals("2")){
			bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_2);
		}else if(pointmodel.Direction.equals("3")){
			bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_3);
		}else if(pointmodel.Direction.equals("4")){
			bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_4);
		}else if(pointmodel.Direction.equals("5")){
			bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_5);
		}else if(pointmodel.Direction.equals("6")){
			bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_6);
		}else if(pointmodel.Direction.equals("7")){
			bitmap = BitmapFactory.decodeResource(resouses, R.drawable.n_7);
		}
				
		try{
			// Converts the raw rx and ry fields, not wx and wy.
			geoPoint = BaiduAPIConverter.getPost(pointmodel.rx, pointmodel.ry);			
				if(geoPoint != null){
					mapView.invalidate();
					MapController m = mapView.getController();
					m.animateTo(geoPoint);
					mapView.invalidate();
				}
		}catch(IOException e){
			System.out.println("您的网络出错啦！");
		}			
		// Stored even when conversion fails, so draw switches to this point's speed regardless.
		this.pointmodel = pointmodel;
	}
	
	public CarModel getCarModel(){
		return carModel;
	}
	
	
	/**
	 * Null until a lookup or chgStatus has produced a position.
	 */
	public GeoPoint getGeoPoint(){
		return geoPoint;
	}

}
