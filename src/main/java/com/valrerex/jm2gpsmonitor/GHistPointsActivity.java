/*
 * Downloads a vehicle's GPS history for a chosen time window and replays it point by point on a
 * Google map. The download button parses the two date fields, asks GPSAppService for the history
 * and parses the XML reply into pointModels. It then centres the map on the points' bounding box
 * and installs a trace overlay at index 0. The replay button starts a background thread that posts
 * one overlay step every 800 ms to the UI thread through timeHandler, stopping when
 * traceThread_zhongzhi is set. Replay refuses to start until a download has produced at least two
 * points, and the cancel button resets the view and stops the thread.
 */
package com.valrerex.jm2gpsmonitor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valrerex.jm2gpsmonitor.asynctask.JQuery;
import com.valrerex.jm2gpsmonitor.models.CarModel;
import com.valrerex.jm2gpsmonitor.models.GHPointModel;
import com.valrerex.jm2gpsmonitor.overlay.GTraceItemizedOverlay;
import com.valrerex.jm2gpsmonitor.services.GPSAppService;
import com.valrerex.jm2gpsmonitor.task.TaskGPSMonitor;
import com.valrerex.jm2gpsmonitor.utils.ActivityUtils;
import com.valrerex.jm2gpsmonitor.utils.DateTimePickerDialog;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.io.ByteArrayInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *  历史轨迹回放
 *  谷歌地图
 */
public class GHistPointsActivity extends MapActivity{
	/**
	 * Snapshot of GPSMonitorApp.carModel taken in onCreate; onResume, the overlays and the history
	 * query read the static field again, so they follow a vehicle change that this copy does not.
	 */
	private CarModel carModel;
	private EditText sdatetime;
	private EditText edatetime;
	private Button bt_xizai;
	private Button bt_huifang;
	private Button bt_quxiao;
	
	/**
	 * Recreated from factory on every download reply; doc keeps the most recently parsed reply.
	 */
	private DocumentBuilder builder;
	private TextView title;
	private MapController mapController;
	private List<Overlay> mapOverlays;	
	private MapView mapView;
	private List<GeoPoint> updatePoints = new ArrayList<GeoPoint>();
	private DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	private Document doc = null;
	/**
	 * Replaced on each download and again on each replay; the runnables posted by the replay
	 * thread read this field when they run, not when they are posted.
	 */
	private GTraceItemizedOverlay playOverLay = null;	//轨迹覆盖层
	//新增历史轨迹点
	public List<GHPointModel> pointModels = new ArrayList<GHPointModel>();
	DateTimePickerDialog dateTimePicKDialog_s=null;
	DateTimePickerDialog dateTimePicKDialog_e=null;
	private long exitTime;
	/**
	 * Used only to reach getResources() when building trace overlays inside the listeners.
	 */
	final GHistPointsActivity _this = this;
	// 回放时向界面线程投递更新
	private Handler timeHandler = new Handler();
	Thread traceThread =null;
	/**
	 * Stop flag shared with the replay thread: set by cancel and onDestroy, reset to false when
	 * replay starts, and checked before each step.
	 */
	private Boolean traceThread_zhongzhi = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityUtils.addActivity(this);
		setContentView(R.layout.activity_ghistpoints);
		sdatetime = (EditText) this.findViewById(R.id.histpoints_et_sdatetime);
		sdatetime.setHint(ActivityUtils.getResString(R.string.histpoints_hint_et_sdatetime));
		edatetime = (EditText) this.findViewById(R.id.histpoints_et_edatetime);
		edatetime.setHint(ActivityUtils.getResString(R.string.histpoints_hint_et_edatetime));
		sdatetime.setOnClickListener(new DateTime_s_OnClick());
		edatetime.setOnClickListener(new DateTime_e_OnClick());
		bt_xizai = (Button) this.findViewById(R.id.histpoints_bt_xiazai);
		bt_xizai.setText(ActivityUtils.getResString(R.string.histpoints_xiazai));
		bt_xizai.setOnClickListener(new XiazaiListener());
		bt_huifang = (Button) this.findViewById(R.id.histpoints_bt_huifang);
		bt_huifang.setText(ActivityUtils.getResString(R.string.histpoints_huifang));
		bt_huifang.setOnClickListener(new TraceBeginListener());
		bt_quxiao = (Button) this.findViewById(R.id.histpoints_bt_quxiao);
		bt_quxiao.setText(ActivityUtils.getResString(R.string.histpoints_quxiao));
		bt_quxiao.setOnClickListener(new QuxiaoListener());
		carModel = GPSMonitorApp.carModel;
		mapView = (MapView) findViewById(R.id.hist_GMapView);
		mapController = mapView.getController();
		mapOverlays = mapView.getOverlays();
		this.mapController.setZoom(5); //Fixed Zoom Level
		// 默认显示中国中部
		GeoPoint gp = new GeoPoint((int) (34.5 * 1E6),
				(int) (107.5 * 1E6));
		// GeoPoint takes latitude first, in microdegrees: 34.5 * 1E6 gives 34500000.
		mapController.animateTo(gp);
		//启用内置缩放控件
		mapView.setBuiltInZoomControls(true);		
		title=(TextView)findViewById(R.id.monitor_title_text);
		title.setText(ActivityUtils.getResString(R.string.Current_vehicle) +"-"+carModel.CarNO);
		final MapView mapView_=mapView;
		TextView image_swith = (TextView)findViewById(R.id.imageView_swith_maptype);
		image_swith.setText(ActivityUtils.getResString(R.string.m_map_type));
		final GHistPointsActivity activity = this;
		// The list is picked by ActivityUtils.language; item 0 selects the street map, item 1
		// satellite, and any other index falls back to street.
		image_swith.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int ids; 
				if(ActivityUtils.language.equals("chinese")){
					ids = R.array.map_maptype_items_zh;
				}else{
					ids = R.array.map_maptype_items_en;
				}
				 new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_menu_set_as ) 
		          .setTitle(ActivityUtils.getResString(R.string.map_type_set)) 
		          .setInverseBackgroundForced(true)         
		          .setItems(
	        		  ids, 
		              new DialogInterface.OnClickListener() { 
		                  public void onClick(DialogInterface dialog, int whichButton) { 
		                	  switch(whichButton){
		                	  case 0:
		                		  mapView_.setSatellite(false);
		                		  break;
		                	  case 1:
		                		  mapView_.setSatellite(true);
		                		  break;
		                	  default:
		                		  mapView_.setSatellite(false);
		                		  break;
		                	  }
		                  } 
		        }).create().show();
			}
		});		
	}
	@Override
	protected void onResume() {
		title.setText(ActivityUtils.getResString(R.string.Current_vehicle) +"-"+GPSMonitorApp.carModel.CarNO);
		mapView.invalidate();
		super.onResume();
	}
	@Override
	protected void onDestroy() {		
		ActivityUtils.removeActivity(this);
		// Lets a running replay thread return at its next check, after at most one 800 ms sleep,
		// instead of posting further steps.
		traceThread_zhongzhi=true;
		super.onDestroy();
	}
	// 返回键确认退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held key opens the dialog; confirming finishes every activity
		// tracked by ActivityUtils and ends the process, and the key is consumed either way.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(ActivityUtils.getResString(R.string.warning).toString())
					.setMessage(ActivityUtils.getResString(R.string.areyousuretoquit).toString())
					.setPositiveButton(ActivityUtils.getResString(R.string.ok).toString(),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									ActivityUtils.finishAll();
									System.exit(0);
									android.os.Process
											.killProcess(android.os.Process
													.myPid());
								}
							})
					.setNegativeButton(ActivityUtils.getResString(R.string.cancel).toString(),null);
			AlertDialog alert = builder.create();
			alert.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Returns the midpoint of the points' bounding box, treating rx as longitude and ry as
	 * latitude; the list must be non-empty with parseable numbers, or this throws.
	 */
	public GeoPoint getCenterGeoPoint(List<GHPointModel> pointModels)
	{    
		  Double mx = Double.parseDouble(pointModels.get(0).rx);
		  Double my = Double.parseDouble(pointModels.get(0).ry);	
		  Double nx = Double.parseDouble(pointModels.get(0).rx);
		  Double ny = Double.parseDouble(pointModels.get(0).ry);
		  for (int i = 1; i < pointModels.size(); i++)
		  {
		   if(mx<Double.parseDouble(pointModels.get(i).rx)){
		    mx=Double.parseDouble(pointModels.get(i).rx);
		   }
		   if(my<Double.parseDouble(pointModels.get(i).ry)){
		    my=Double.parseDouble(pointModels.get(i).ry);
		   }			   
		   if(nx>Double.parseDouble(pointModels.get(i).rx)){
		    nx=Double.parseDouble(pointModels.get(i).rx);
		   }
		   if(ny>Double.parseDouble(pointModels.get(i).ry)){
		    ny=Double.parseDouble(pointModels.get(i).ry);
		   }	    
		  }
		  // Example: rx values 116.0 and 118.0 with ry values 39.0 and 40.0 give x = 117000000 and
		  // y = 39500000, so the result is GeoPoint(39500000, 117000000).
		  int x=(int) (((nx + mx) / 2)*1E6);
		  int y=(int) (((ny + my) / 2)*1E6);
		  GeoPoint gp = new GeoPoint(y,x);
		  return gp; 		
	}

	/**
	 * Each click builds a fresh picker bound to its own field; the start field passes 0 and the
	 * end field passes 3.
	 */
	private final class DateTime_e_OnClick implements View.OnClickListener {
		public void onClick(View v) {
			dateTimePicKDialog_e=new DateTimePickerDialog(GHistPointsActivity.this);
			dateTimePicKDialog_e.dateTimePicKDialog(edatetime,3);
		}
	}	
	private final class DateTime_s_OnClick implements View.OnClickListener {
		public void onClick(View v) {
			dateTimePicKDialog_s=new DateTimePickerDialog(GHistPointsActivity.this);
			dateTimePicKDialog_s.dateTimePicKDialog(sdatetime,0);
		}
	}		
	
	/**
	 * Restores the default zoom and centre and re-enables both buttons, which replay leaves
	 * disabled even after it finishes. Overlays are cleared only once a replay thread has existed;
	 * traceThread is never reset to null afterwards.
	 */
	public class QuxiaoListener implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			mapController.setZoom(5);
			GeoPoint gp = new GeoPoint((int) (34.5 * 1E6),
					(int) (107.5 * 1E6));
			mapController.animateTo(gp);		
			bt_huifang.setEnabled(true);
			bt_xizai.setEnabled(true);
			bt_huifang.setClickable(true);
			bt_xizai.setClickable(true);
			if(traceThread!=null){
				try {
					traceThread_zhongzhi=true;
					// Blocks the UI thread for 200 ms after raising the flag, before the
					// interrupt.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The interrupt wakes the thread from its sleep; the exception is caught, and the
				// flag check at the top of the next iteration makes it return.
				traceThread.interrupt();
				mapView.getOverlays().clear();
			}
		}
	}
	
	public class TraceBeginListener implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			// Replay needs at least two points, because it advances from index 0 to the following
			// ones.
			if(pointModels==null||pointModels.size()<=1)
			{
				TaskGPSMonitor.getInstance(1, GHistPointsActivity.this).failed(ActivityUtils.getResString(R.string.no_data));
				return;
			}
			// Disabling download prevents pointModels from being cleared while the replay thread
			// reads it.
			bt_huifang.setEnabled(false);
			bt_xizai.setEnabled(false);
			bt_huifang.setClickable(false);
			bt_xizai.setClickable(false);
			// Reset here so that a flag left set by an earlier cancel does not stop the new replay
			// at once.
			traceThread_zhongzhi=false;
			mapController.setZoom(13);	
			playOverLay = new GTraceItemizedOverlay(GPSMonitorApp.carModel,pointModels,
			GHistPointsActivity.this._this.getResources());
			synchronized (mapView.getOverlays()) {
				mapView.getOverlays().clear();
				mapView.getOverlays().add(playOverLay);
			}
			timeHandler = new Handler();
			traceThread = new Thread(){
				public void run(){
					// 逐点前进，index 最大为最后一个点
					for(int i = 0; i < pointModels.size() - 1; i++){
						if(traceThread_zhongzhi){
							return;
						}
						// Copied into a final local because the runnable runs later on the UI
						// thread, after i has moved on.
						final int index = i+1;
						timeHandler.post(new Runnable() {
							public void run() {
								playOverLay.nextIndex(index);
								mapView.invalidate();
								MapController mapController = mapView.getController();
								mapController.animateTo(pointModels.get(index).getGGeoPoint());
							}
						});	
						try {
							Thread.sleep(800);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					synchronized (mapView.getOverlays()) {
					}
				}
			};
			traceThread.start();
		}
	}
	
	public class XiazaiListener implements  View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");// 设置日期格式
			long time;
			long time1;
			try {
				// Both fields must match "yyyy-MM-dd HH:mm", for example "2000-01-01 08:30"; any
				// parse failure shows Date_error and sends no request.
				time = df.parse(edatetime.getText().toString()).getTime();
				time1 = df.parse(sdatetime.getText().toString()).getTime();
			} catch (ParseException e1) {
				Toast.makeText(
						GHistPointsActivity.this,
						ActivityUtils.getResString(
								R.string.Date_error).toString(),
						Toast.LENGTH_LONG).show();
				return;
			}
			
			// The window is end minus start in milliseconds; three days is 259200000 ms, so
			// exactly 72 h is accepted and 72 h plus one minute is refused.
			long l = time - time1;
		    if(l>3*(24*60*60*1000)){
		    	Toast.makeText(
		        		GHistPointsActivity.this,
		        		ActivityUtils.getResString(
		        				R.string.hist_xiazai_info).toString(),
		        		Toast.LENGTH_LONG).show();
		    }else if ((edatetime.getText().toString().trim().length() > 0)
						&& (sdatetime.getText().toString().trim().length() > 0) && l>0) {											
				pointModels.clear();
				// Shows the loading indicator; the callback ends it with success() or failed().
				TaskGPSMonitor.getInstance(1, GHistPointsActivity.this).start(ActivityUtils.getResString(R.string.loading));
				GPSAppService.getInstance().getHistoryPoints(GPSMonitorApp.carModel.CarID,					
					sdatetime.getText().toString(), edatetime.getText().toString(), new JQuery.TaskListener(){
				@Override
				public void callBack(Object bundle) {
						try {
							// The reply Bundle carries the XML text under "key".
							String result = (String)((Bundle)bundle).get("key");
							String s = (String)((Bundle)bundle).get("type");
							builder = factory.newDocumentBuilder();
							doc = builder.parse(new ByteArrayInputStream(result.getBytes()));
							//数据
							NodeList nodeList = doc.getDocumentElement().getElementsByTagName("D"); 
							
							System.out.println("轨迹："+nodeList.getLength());
							for (int i = 0; i < nodeList.getLength(); i++) {
								//数据
								Node node = nodeList.item(i);
								// Each D element's text is split on ';' and the resulting fields
								// are handed whole to GHPointModel.
								String[] str = node.getTextContent().split(";");
								GHPointModel pointmodel = new GHPointModel(str);	
								pointModels.add(pointmodel);
							}
							// Fewer than two points reports no_data and returns before success(),
							// leaving the map unchanged.
							if(pointModels==null||pointModels.size()<=1)
							{
								TaskGPSMonitor.getInstance(1, GHistPointsActivity.this).failed(ActivityUtils.getResString(R.string.no_data));
								return;
							}
							GeoPoint gp = getCenterGeoPoint(pointModels);
							mapController.animateTo(gp);		
							mapController.setZoom(13); 
							playOverLay = new GTraceItemizedOverlay(GPSMonitorApp.carModel,pointModels,
							GHistPointsActivity.this._this.getResources());
							synchronized (mapView.getOverlays()) {
								mapView.getOverlays().clear();
								mapView.getOverlays().add(playOverLay);
								// Shows the first point so that the loaded trace is visible before
								// replay starts.
								playOverLay.nextIndex(0);
							}							
						} catch (Exception e) {
							// Any failure here, such as a null reply, malformed XML or an
							// unparseable coordinate in getCenterGeoPoint, is only printed, and
							// success() below still runs.
							e.printStackTrace();
						}
						TaskGPSMonitor.getInstance(1, GHistPointsActivity.this).success();
					}
			});
		}else{
				Toast.makeText(
					GHistPointsActivity.this,
					ActivityUtils.getResString(
							R.string.Date_error).toString(),
					Toast.LENGTH_LONG).show();
			}
		}
	}	
}
