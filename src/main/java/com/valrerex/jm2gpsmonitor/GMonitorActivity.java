/*
 * Shows one vehicle on a map and keeps its position current. On creation it adds a car overlay for
 * the vehicle in GPSMonitorApp.carModel, centres the map on that vehicle's stored coordinates and
 * requests the vehicle's details. It then starts a timer that asks GPSAppService for new positions
 * every three seconds. Each reply is XML whose "D" elements hold semicolon-separated records, and
 * a record for a vehicle on the map updates its overlay and GPSMonitorApp.pointModel. onPause
 * stops the timer and onResume restarts it, rebuilding the overlay if the selected vehicle
 * changed, while onCreateDialog shows a detail dialog whose address arrives later.
 */
package com.valrerex.jm2gpsmonitor;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrerex.jm2gpsmonitor.asynctask.JQuery;
import com.valrerex.jm2gpsmonitor.models.CarInfoModel;
import com.valrerex.jm2gpsmonitor.models.CarModel;
import com.valrerex.jm2gpsmonitor.models.PointModel;
import com.valrerex.jm2gpsmonitor.overlay.GGPSCarOverlay;
import com.valrerex.jm2gpsmonitor.services.GPSAppService;
import com.valrerex.jm2gpsmonitor.utils.ActivityUtils;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class GMonitorActivity extends MapActivity {

	Button mButton0 = null;
	Button mButton1 = null;
	TextView title = null;
	ImageView image_callPhone = null;
	ImageView image_smsSend = null;
	Context mContext = null;

	/**
	 * Null whenever polling is stopped: StartTimer creates a timer only while this is null, and
	 * onPause cancels it and sets it back to null so onResume can start a new one.
	 */
	Timer mTimer = null;
	TimerTask mTimerTask = null;
	/**
	 * Incremented once per timer tick, on the timer's background thread.
	 */
	int mTimerID = 0;

	private MapView mapView = null;
	
	/**
	 * One factory serves all three XML parses in this class; builder and doc are overwritten by
	 * each parse.
	 */
	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	Document doc = null;
	DocumentBuilder builder;

	/**
	 * Overlay for the selected vehicle; onResume replaces it when GPSMonitorApp.carModel's CarID
	 * differs from the vehicle it was built with.
	 */
	private GGPSCarOverlay ov = null;
	
	/**
	 * Built once in onCreate around the inflated car-info view; onCreateDialog refills its text,
	 * retitles it and shows it again.
	 */
	AlertDialog carDialog = null;
	
	public static final int LOAD_PROGRESS = 0;
	public static final int CLOSE_PROGRESS = 1;
	
	/*车辆详细信息*/
	View activity_monitor_carinfo = null;
	/**
	 * These views live in the inflated car-info layout, not in the activity's content view, so
	 * they are looked up through activity_monitor_carinfo.
	 */
	TextView carinfo_text = null;
	TextView carinfo_address = null;
	private CarModel carModel;
	/**
	 * Filled by getCarInfo from the service reply; onCreateDialog reads GPSMonitorApp.carInfoModel
	 * rather than this field.
	 */
	private CarInfoModel carinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityUtils.addActivity(this);
		setContentView(R.layout.activity_gmonitor);
		// GPSMonitorApp.carModel must be set before this activity starts; its wy and wx strings
		// centre the map below.
		carModel = GPSMonitorApp.carModel;
		
		mapView = (MapView) findViewById(R.id.gmonitor_MapView);
		
		/*添加GPS图层图层实例*/
		ov = new GGPSCarOverlay(GPSMonitorApp.carModel, this, mapView, getResources());
		mapView.getOverlays().add(ov);

		//取地图实例    
		MapController mapController = mapView.getController();
		//设置地图
		mapController.setZoom(16); // 设置地图zoom级别
		mapView.setBuiltInZoomControls(true);

		// GeoPoint takes microdegrees, so degrees are scaled by 1E6 and truncated to int, e.g.
		// "22.5" becomes 22500000; wy supplies latitude and wx longitude, and a non-numeric string
		// makes parseDouble throw.
		mapController.animateTo(new GeoPoint(
				(int) (Double.parseDouble(carModel.wy) * 1E6),
				(int) (Double.parseDouble(carModel.wx) * 1E6)));

		title = (TextView) findViewById(R.id.monitor_title_text);
		title.setText(ActivityUtils.getResString(R.string.Current_vehicle) + "-"
				+ GPSMonitorApp.carModel.CarNO);

		image_callPhone = (ImageView) findViewById(R.id.callPhone);	
		image_callPhone.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				callPhone();
			}
		});
		
		// Final copies let the anonymous listeners below reach the map and the activity.
		final MapView mapViewCopy = mapView;
		final GMonitorActivity activity = this;
		
		final TextView image_swith = (TextView) findViewById(R.id.imageView_swith_maptype);
		image_swith.setText(ActivityUtils.getResString(R.string.m_map_type));
		image_swith.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int ids;
				// The language setting only chooses which string array lists the choices; the item
				// order matters, because index 0 means map view and index 1 satellite view.
				if(ActivityUtils.language.equals("chinese")) {
					ids = R.array.map_maptype_items_zh;
				}else {
					ids = R.array.map_maptype_items_en;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);      
	            builder.setIcon(android.R.drawable.ic_menu_set_as)
	                   .setTitle(ActivityUtils.getResString(R.string.map_type_set))
	                   .setInverseBackgroundForced(true)
	                   .setItems(ids, new DialogInterface.OnClickListener() {
	                       public void onClick(DialogInterface dialog, int whichButton){

	                           switch (whichButton) {
	                               case 0:
	                            	   mapViewCopy.setSatellite(false);
	                                   break;
	                               case 1:
	                            	   mapViewCopy.setSatellite(true);
	                                   break;

	                               // Any other index falls back to the non-satellite view.
	                               default:
	                            	   mapViewCopy.setSatellite(false);
	                                   break;
	                           }
	                       }

	                   });

	             AlertDialog alert = builder.create();
	             alert.show();	       
			}
		});
		
		// Inflated with no parent because it becomes the dialog's content view rather than part of
		// this layout.
		activity_monitor_carinfo = LayoutInflater.from(GMonitorActivity.this).inflate(R.layout.activity_monitor_carinfo,null);
		
		carinfo_text = (TextView) activity_monitor_carinfo.findViewById(R.id.carinfo_text);
		carinfo_address = (TextView) activity_monitor_carinfo.findViewById(R.id.carinfo_address);
		
		carDialog = (AlertDialog) new AlertDialog.Builder(GMonitorActivity.this)  
        .setIcon(android.R.drawable.ic_menu_info_details)  
        .setTitle(GPSMonitorApp.carModel.CarNO)  
        .setView(activity_monitor_carinfo)  
        .setNegativeButton(ActivityUtils.getResString(R.string.alert_dialog_cancel), new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int whichButton) {  
				//点击取消后的处理代码  
			}  
        }).create();  

		// The reply arrives as a Bundle with the response text under "key" and the request kind
		// under "type"; only the text is parsed.
		GPSAppService.getInstance().getCarInfo(carModel.CarID, new JQuery.TaskListener() {
			@Override
			public void callBack(Object bundle) {
				String result = (String) ((Bundle) bundle).get("key");
				String type = (String) ((Bundle) bundle).get("type");
				Log.i("MonitorActivity", "执行" + type);
				getCarInfo(result);
			}
			
		});
		
		// Polling starts last, so the overlay is already on the map when the first reply arrives
		// three seconds later.
		StartTimer();
	}

	/* 拨打车辆Sim卡电话 */
	public void callPhone() {
		// ACTION_CALL places the call directly instead of opening the dialer, which needs the
		// CALL_PHONE permission; the number comes from GPSMonitorApp.carInfoModel, not from this
		// activity's carinfo field.
		Uri uri = Uri.parse("tel:" + GPSMonitorApp.carInfoModel.simNO);
		Intent it = new Intent(Intent.ACTION_CALL, uri);
		startActivity(it);
	}
	
	protected void onPause() {
		GPSMonitorApp app = (GPSMonitorApp) this.getApplication();
		// The map manager belongs to the application and is shared; cancelling and nulling the
		// timer stops polling while the screen is hidden.
		if (app.mBMapMan != null) {
			app.mBMapMan.stop();
		}
		if(mTimer!=null){
			mTimer.cancel();
			mTimer=null;
		}
		super.onPause();
	}

	protected void onResume() {
		final GPSMonitorApp app = (GPSMonitorApp) this.getApplication();
		app.mBMapMan.start();

		//取地图实例 
		MapController mapController = mapView.getController();
		//设置地图
		mapController.setZoom(16); // 设置地图zoom级别
				
		title.setText(ActivityUtils.getResString(R.string.Current_vehicle) + "-"
				+ GPSMonitorApp.carModel.CarNO);
		
		// A changed vehicle gets a fresh overlay; otherwise the last polled point is applied, but
		// only when it belongs to this same vehicle.
		if (GPSMonitorApp.carModel != null) {
			if (ov == null
					|| !ov.getCarModel().CarID
							.equals(GPSMonitorApp.carModel.CarID)) {
				ov = new GGPSCarOverlay(GPSMonitorApp.carModel, this, mapView, getResources());
			} else if (GPSMonitorApp.pointModel != null) {
				if (GPSMonitorApp.carModel.CarID
						.equals(GPSMonitorApp.pointModel.CarID)) {
					ov.chgStatus(GPSMonitorApp.pointModel);
				}
			}
		}
		// Only when the overlay has a position is the map's overlay list replaced by ov alone and
		// the map recentred; otherwise the earlier overlays stay. getNewGPS casts every overlay to
		// GGPSCarOverlay.
		if (ov.getGeoPoint() != null) {
			mapView.getOverlays().clear();
			mapView.getOverlays().add(ov);
			mapController.animateTo(ov.getGeoPoint());
		}
		// Restarts the polling that onPause stopped.
		if (mTimer == null) {
			StartTimer();
		}
		super.onResume();
	}

	/**
	 * MapActivity requires this answer; no route is drawn on this map.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	protected void onDestroy() {
		// Removes this activity from the list that ActivityUtils.finishAll closes.
		ActivityUtils.removeActivity(this);
		super.onDestroy();
	}


	// 开始计时器
	public void StartTimer() {

		// The null check keeps a second timer from being started while one is running.
		if (mTimer == null) {

			// run executes on the Timer's own thread, not the UI thread; each tick issues one
			// position request whose reply goes to getNewGPS.
			mTimerTask = new TimerTask() {
				public void run() {
					mTimerID++;
					GPSAppService.getInstance().getNewGPS(
							new JQuery.TaskListener() {
								@Override
								public void callBack(Object bundle) {
									String result = (String) ((Bundle) bundle).get("key");
									String type = (String) ((Bundle) bundle).get("type");
									Log.i("MonitorAcitvity", "执行" + type);
									getNewGPS(result);
								}

							});
				}
			};
			mTimer = new Timer();
			// First run after 3000 ms, then every 3000 ms, each delay measured from the previous
			// run.
			mTimer.schedule(mTimerTask, 3 * 1000, 3 * 1000);
		}
	}
	
	private void getNewGPS(String result){
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.parse(new ByteArrayInputStream(result.getBytes()));
			Element Root = doc.getDocumentElement();
			// Each "D" element holds one position record, whose semicolon-separated fields go
			// straight to PointModel.
			NodeList CarLists = Root.getElementsByTagName("D");
			System.out.println("监控："+CarLists.getLength());
			for(int i=0;i<CarLists.getLength();i++){
				Node TeamNode=CarLists.item(i);
				String str = TeamNode.getTextContent();
				String[] values = str.split(";");
				PointModel pointmodel = new PointModel(values);
				// A record is applied to every overlay whose vehicle has the same CarID, and it
				// becomes the app-wide latest point read by onResume and onCreateDialog.
				for(int j=0;j<mapView.getOverlays().size();j++){
					GGPSCarOverlay gpsCarOverlay=(GGPSCarOverlay) mapView.getOverlays().get(j);
					if(gpsCarOverlay.getCarModel().CarID.equals(pointmodel.CarID)){
						GPSMonitorApp.pointModel = pointmodel;
						gpsCarOverlay.chgStatus(pointmodel);
						System.out.println("xy:"+pointmodel.wx+" "+pointmodel.wy);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void getCarInfo(String result){
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.parse(new ByteArrayInputStream(result.getBytes()));
			Element Root = doc.getDocumentElement();
			// All "D" texts are joined with ";" and the trailing separator is removed, e.g. "A"
			// and "B" give "A;B;" and then "A;B". With no "D" elements, substring(0, -1) throws
			// and is caught below, leaving carinfo unchanged.
			NodeList CarinfoLists = Root.getElementsByTagName("D");
			String carstr = "";
			for(int i=0;i<CarinfoLists.getLength();i++){
				Node TeamNode=CarinfoLists.item(i);
				carstr+=TeamNode.getTextContent().toString()+";";
			}
			carstr=carstr.substring(0, carstr.length()-1);
			carinfo = new CarInfoModel(carstr);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) opens the quit dialog; confirming closes
		// every registered activity and kills the process, and returning true consumes the key.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(ActivityUtils.getResString(R.string.warning).toString()).setMessage(ActivityUtils.getResString(R.string.areyousuretoquit).toString())
			.setPositiveButton(ActivityUtils.getResString(R.string.ok).toString(), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					ActivityUtils.finishAll();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}).setNegativeButton(ActivityUtils.getResString(R.string.cancel).toString(), null).show();
			return true;

		}
		return super.onKeyDown(keyCode, event);	
	}
	public void onCreateDialog(){
		CarModel carModel = GPSMonitorApp.carModel;
		CarInfoModel carInfoModel = GPSMonitorApp.carInfoModel;
		PointModel pointModel = GPSMonitorApp.pointModel;
		
		String str = ActivityUtils.getResString(R.string.carID)+"："+carInfoModel.carID;
		String x,y;
		// The latest polled point is used only when it belongs to the selected vehicle; otherwise
		// the speed, status and time come from the stored car record. The vehicle facts come from
		// carInfoModel either way.
		if(pointModel!=null&&GPSMonitorApp.carModel.CarID.equals(pointModel.CarID)){
			str+="\n"+ActivityUtils.getResString(R.string.carNO)+"："+carInfoModel.carNO; 
			str+="\n"+ActivityUtils.getResString(R.string.carColor)+"："+carInfoModel.carColor; 
			str+="\n"+ActivityUtils.getResString(R.string.carType)+"："+carInfoModel.carType; 
			str+="\n"+ActivityUtils.getResString(R.string.LocaStatus)+"："+"卫星定位"; 
			str+="\n"+ActivityUtils.getResString(R.string.GpsTime)+"："+pointModel.GpsTime;
			str+="\n"+ActivityUtils.getResString(R.string.Status)+"："+pointModel.Status;
			str+="\n"+ActivityUtils.getResString(R.string.carSpeed)+"："+pointModel.Speed;
			str+="\n"+ActivityUtils.getResString(R.string.Direction)+"："+pointModel.DirectionStr;
			str+="\n"+ActivityUtils.getResString(R.string.overServiceTime)+"："+carInfoModel.overServiceTime; 
			carinfo_text.setText(str);
			// The rx and ry of whichever source was chosen are passed to the address lookup below.
			x = pointModel.rx;
			y = pointModel.ry;
		}else{
			str+="\n"+ActivityUtils.getResString(R.string.carNO)+"："+carInfoModel.carNO; 
			str+="\n"+ActivityUtils.getResString(R.string.carColor)+"："+carInfoModel.carColor; 
			str+="\n"+ActivityUtils.getResString(R.string.carType)+"："+carInfoModel.carType; 
			str+="\n"+ActivityUtils.getResString(R.string.LocaStatus)+"："+"卫星定位"; 
			str+="\n"+ActivityUtils.getResString(R.string.GpsTime)+"："+carModel.GpsTime;
			str+="\n"+ActivityUtils.getResString(R.string.Status)+"："+carModel.Status;
			str+="\n"+ActivityUtils.getResString(R.string.carSpeed)+"："+carModel.Speed;
			str+="\n"+ActivityUtils.getResString(R.string.Direction)+"："+carModel.DirectionStr;
			str+="\n"+ActivityUtils.getResString(R.string.overServiceTime)+"："+carInfoModel.overServiceTime;
			carinfo_text.setText(str);
			
			x = carModel.rx;
			y = carModel.ry;
		}
		
		// Shows a loading placeholder until the address callback replaces it.
		carinfo_address.setText(ActivityUtils.getResString(R.string.address)+"："+ActivityUtils.getResString(R.string.loading));
		carDialog.setTitle(carModel.CarNO);
		carDialog.show();
		System.out.println("2"+new Date().toGMTString());
		GPSAppService.getInstance().getAddress(x, y, new JQuery.TaskListener() {
			@Override
			public void callBack(Object bundle) {
				String result = (String) ((Bundle) bundle).get("key");
				String type = (String) ((Bundle) bundle).get("type");
				// Only replies whose type ends in "getAddress" update the dialog, and the text of
				// the first formatted_address element replaces result. If parsing fails, the raw
				// response text is shown instead.
				if(type.endsWith("getAddress")){
					try {
						builder = factory.newDocumentBuilder();
						doc = builder.parse(new ByteArrayInputStream(result.getBytes()));
						Element Root = doc.getDocumentElement();
						NodeList LocationLits = Root.getElementsByTagName("formatted_address");
						Node locationnode = LocationLits.item(0);
						String location = locationnode.getTextContent();
						result = location;

					} catch (Exception e) {
						Log.d("MonitorActivity", "MonitorActivity.java--478行，解析XML出错!");
					}		
					carinfo_address.setText(ActivityUtils.getResString(R.string.address)+"："+result);			
				}
				System.out.println("3"+new Date().toGMTString());	
			}
			
		});
	}
}
