/*
 * Shows a vehicle's recorded track on a Baidu map and replays it point by point. The user picks a
 * start and an end time, the download listener checks the span and asks GPSAppService for the
 * points, then parses the returned XML into the shared pointModels list and centres the map on
 * them. The playback listener starts a background thread that posts one marker step to the UI
 * thread every 500 ms. The cancel listener and onDestroy stop that thread through the
 * traceThread_zhongzhi flag. The BMapManager held by the application object is started and stopped
 * along with the activity lifecycle.
 */
package com.valrerex.jm2gpsmonitor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKOfflineMap;
import com.baidu.mapapi.MKOfflineMapListener;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.valrerex.jm2gpsmonitor.asynctask.JQuery;
import com.valrerex.jm2gpsmonitor.models.BHPointModel;
import com.valrerex.jm2gpsmonitor.models.CarModel;
import com.valrerex.jm2gpsmonitor.overlay.BTraceItemizedOverlay;
import com.valrerex.jm2gpsmonitor.services.GPSAppService;
import com.valrerex.jm2gpsmonitor.task.TaskGPSMonitor;
import com.valrerex.jm2gpsmonitor.utils.ActivityUtils;
import com.valrerex.jm2gpsmonitor.utils.DateTimePickerDialog;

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
 * Activity that also receives offline map callbacks; pointModels, playOverLay and the stop flag
 * are shared between the click listeners, the download callback and the playback thread.
 */
public class BHistPointsActivity extends MapActivity implements MKOfflineMapListener  { 
	
	private List<GeoPoint> updatePoints = new ArrayList<GeoPoint>(); 
	private CarModel carModel;
	
	/**
	 * Parser objects kept as fields; each download callback builds a new DocumentBuilder from this
	 * factory and stores the parsed document in doc.
	 */
	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    DocumentBuilder builder;
    Document doc = null;
    
    //百度地图
	private MapView mapView;  
	MKOfflineMap mOffline = null;
    private MapController mapController;
    private List<Overlay> mapOverlays;
    
    /**
     * Replaced on every successful download and on every playback start, each time after the map's
     * overlays are cleared, so only one track overlay is shown.
     */
    private BTraceItemizedOverlay playOverLay  = null; 
    /**
     * Filled by the download callback, read by getCenterGeoPoint and the playback listener, and
     * indexed by the UI runnables the playback thread posts.
     */
    public List<BHPointModel> pointModels = new ArrayList<BHPointModel>();
    private EditText edatetime, sdatetime;
    private Button bt_xizai, bt_huifang, bt_quxiao;
    //日期时间控件
    DateTimePickerDialog dateTimePicKDialog_s = null;
    DateTimePickerDialog dateTimePicKDialog_e = null;
    /**
     * A Handler created on the main thread posts its runnables to the main looper, which is why
     * the playback thread uses it to touch the map.
     */
    private Handler timeHandler = new Handler();
	/**
	 * Lets anonymous callbacks reach the activity's resources.
	 */
	final BHistPointsActivity hostActivity = this;
	private TextView title;
	
	// 退出时间  
    private long exitTime = 0;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay above it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        //存放Activity
        ActivityUtils.addActivity(this);
		setContentView(R.layout.activity_bhistpoints);
        
        //开始时间
        sdatetime = (EditText) findViewById(R.id.histpoints_et_sdatetime);
        sdatetime.setHint(ActivityUtils.getResString(R.string.histpoints_hint_et_sdatetime));
        //结束时间
        edatetime = (EditText) findViewById(R.id.histpoints_et_edatetime);
        edatetime.setHint(ActivityUtils.getResString(R.string.histpoints_hint_et_edatetime));
        //时间控件事件
        sdatetime.setOnClickListener(new DateTime_s_OnClick());
        edatetime.setOnClickListener(new DateTime_e_OnClick());
        //下载轨迹点
        bt_xizai = (Button) findViewById(R.id.histpoints_bt_xiazai);
        bt_xizai.setText(ActivityUtils.getResString(R.string.histpoints_xiazai));
        bt_xizai.setOnClickListener(new XiazaiListener());
        //开始回放
        bt_huifang = (Button) findViewById(R.id.histpoints_bt_huifang);
        bt_huifang.setText(ActivityUtils.getResString(R.string.histpoints_huifang));
        bt_huifang.setOnClickListener(new TraceBeginListener());
        //取消回放
        bt_quxiao = (Button) findViewById(R.id.histpoints_bt_quxiao);
        bt_quxiao.setText(ActivityUtils.getResString(R.string.histpoints_quxiao));
        bt_quxiao.setOnClickListener(new QuxiaoListener());
        
        GPSMonitorApp app = (GPSMonitorApp)this.getApplication();
		// The map manager lives on the application object, so it is created and initialised only
		// once and is reused by later activities.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey, new GPSMonitorApp.MyGeneralListener());
        }
		// Started here and again in onResume, and stopped in onPause.
		app.mBMapMan.start();
    	
    	long start = System.nanoTime();
		super.initMapActivity(app.mBMapMan);
		long elapsed = System.nanoTime() - start;
		mOffline = new MKOfflineMap();
		mOffline.init(app.mBMapMan, this);
		// scan returns how many offline map packages are installed; the toast appears only when
		// there is at least one.
		int num = mOffline.scan();
		if (num != 0) {
			Toast.makeText(this, String.format("已安装%d个离线包", num), Toast.LENGTH_SHORT).show();
		}
		//加载当前的车辆模型
		carModel = GPSMonitorApp.carModel;
		//加载地图
		mapView = (MapView) findViewById(R.id.hist_BMapView);
		mapController = mapView.getController();
        // 得到mMapView的控制权,可以用它控制和驱动平移和缩放
		mapOverlays = mapView.getOverlays();
		// 加载地图
        mapController.setZoom(5);
        // GeoPoint takes microdegrees (latitude first): 34.5 becomes 34500000 and 107.5 becomes
        // 107500000. The cancel listener resets to this same view at zoom 5.
        GeoPoint gp = new GeoPoint((int) (34.5 * 1000000),
				(int) (107.5 * 1000000));
		mapController.animateTo(gp);
        mapView.setBuiltInZoomControls(true);
        title = (TextView)findViewById(R.id.monitor_title_text);
	 	// The title is set again in onResume from GPSMonitorApp.carModel, so it follows whichever
	 	// vehicle is current when the activity returns.
	 	title.setText(ActivityUtils.getResString(R.string.Current_vehicle)+"-"+carModel.CarNO);
	 	
	 	final MapView mapViewForDialog = mapView;
	 	TextView image_swith = (TextView) findViewById(R.id.imageView_swith_maptype);
	 	image_swith.setText(ActivityUtils.getResString(R.string.m_map_type));
	 	final BHistPointsActivity activity = this;
		image_swith.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				int ids;
				// Only the string array (Chinese or English) changes with the language; in both,
				// index 0 means standard map and index 1 means satellite.
				if(ActivityUtils.language.equals("chinese")){
					ids = R.array.map_maptype_items_zh;
				}else{
					ids = R.array.map_maptype_items_en;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setIcon(android.R.drawable.ic_menu_set_as)
					   .setTitle(ActivityUtils.getResString(R.string.map_type_set)) 
					   .setInverseBackgroundForced(true)
					   .setItems(ids,new DialogInterface.OnClickListener(){ 
							 public void onClick(DialogInterface dialog, int whichButton){ 
								 switch(whichButton){
									 case 0://标准地图
										 mapViewForDialog.setSatellite(false);
										 break;
									 case 1://卫星地图
										 mapViewForDialog.setSatellite(true);
										 break;
									 // Any other index falls back to the standard map.
									 default:
										 mapViewForDialog.setSatellite(false);
										 break;
								 }
							 } 
						}); 
				 AlertDialog alert = builder.create();
				 alert.show();
			}
		});
	}
	
	 @Override 
	protected void onPause() {
		GPSMonitorApp app = (GPSMonitorApp)this.getApplication();
    	if (app.mBMapMan != null) {
           app.mBMapMan.stop(); 
    	}
		super.onPause();
	}   
     
    @Override  
    protected void onResume() {
    	GPSMonitorApp app = (GPSMonitorApp)this.getApplication();
		// Relies on onCreate having created mBMapMan.
		app.mBMapMan.start();
		title.setText(ActivityUtils.getResString(R.string.Current_vehicle)+"-"+GPSMonitorApp.carModel.CarNO);
    	super.onResume();
    }

	@Override  
	protected void onDestroy() {
		ActivityUtils.removeActivity(this);
		// Only sets the stop flag; a running playback thread exits at its next per-point check, up
		// to 500 ms later.
		traceThread_zhongzhi = true;
		super.onDestroy();
	}
	//返回键确认退出
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       // A repeat count of 0 keeps a held Back key from opening several dialogs; returning true
       // consumes the key so the activity is not finished directly.
       if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
    	   AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	   builder.setTitle(ActivityUtils.getResString(R.string.warning).toString()) 
    	   .setMessage(ActivityUtils.getResString(R.string.areyousuretoquit).toString()) 
    	   .setPositiveButton(ActivityUtils.getResString(R.string.ok).toString(), new DialogInterface.OnClickListener(){
    		   @Override
    		   public void onClick(DialogInterface dialog,
    				   int id) {
    			   // Finishes every activity registered through ActivityUtils, then ends the
    			   // process.
    			   ActivityUtils.finishAll();
    			   System.exit(0);
    			   android.os.Process.killProcess(android.os.Process.myPid());
    		   }
    		   
    	   }).setNegativeButton(ActivityUtils.getResString(R.string.cancel).toString(), null);
    	   AlertDialog alert = builder.create();
    	   alert.show();
    	   return true;
       }
       return super.onKeyDown(keyCode, event);
    }

	@Override
	protected boolean isRouteDisplayed() {
		// Required by MapActivity; no route is displayed on this screen.
		return false;
	}
	
	/**
     * 地图的中心点坐标计算
     * @param pointModels
     * @return
     */
    public GeoPoint getCenterGeoPoint(List<BHPointModel> pointModels){
    	Double mx,my,nx,ny;
		//取出第一个坐标点赋值给mx,nx,my,ny
		mx = Double.parseDouble(pointModels.get(0).rx);
    	my = Double.parseDouble(pointModels.get(0).ry);
    	nx = Double.parseDouble(pointModels.get(0).rx);
    	ny = Double.parseDouble(pointModels.get(0).ry);
    	// Starts at 1 because point 0 has already seeded both the maxima (mx, my) and the minima
    	// (nx, ny).
    	for(int i=1; i<pointModels.size(); i++){
    		if(mx < Double.parseDouble(pointModels.get(i).rx)){
    			mx = Double.parseDouble(pointModels.get(i).rx);
    		}
    		if(my < Double.parseDouble(pointModels.get(i).ry)){
    			my = Double.parseDouble(pointModels.get(i).ry);
    		}
    		if(nx > Double.parseDouble(pointModels.get(i).rx)){
    			nx = Double.parseDouble(pointModels.get(i).rx);
    		}
    		if(ny > Double.parseDouble(pointModels.get(i).ry)){
    			ny = Double.parseDouble(pointModels.get(i).ry);
    		}
    	}
    	// The int cast truncates toward zero after scaling to microdegrees.
    	int x =  (int) (((nx + mx) / 2) * 1000000);
		int  y = (int) (((ny + my) / 2) * 1000000);
		return new GeoPoint(y,x);
    }
	
	/**
	 * 结束时间
	 *
	 */
	private final class DateTime_e_OnClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			dateTimePicKDialog_e=new DateTimePickerDialog(BHistPointsActivity.this);
			dateTimePicKDialog_e.dateTimePicKDialog(edatetime,0);
		}
	}

	/**
	 * 开始时间
	 *
	 */
	private final class DateTime_s_OnClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			dateTimePicKDialog_s=new DateTimePickerDialog(BHistPointsActivity.this);
			dateTimePicKDialog_s.dateTimePicKDialog(sdatetime,0);
		}
	}

	/**
	 * 下载轨迹
	 *
	 */
    public class XiazaiListener implements OnClickListener  {
		@Override
		public void onClick(View view) {
			//判断时间是否正确
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			long endTime;
			long startTime;
			try{
				endTime = (df.parse(edatetime.getText().toString()).getTime());
				startTime = (df.parse(sdatetime.getText().toString()).getTime());
			}
			catch(ParseException ex){
				Toast.makeText(BHistPointsActivity.this,
						ActivityUtils.getResString(R.string.Date_error).toString(), 
						Toast.LENGTH_LONG).show();
				return;
			}
			// A span over 3 × 86,400,000 = 259,200,000 ms is refused. For example, 72 h 1 min is
			// 259,260,000 ms and is rejected.
			long dValue = endTime - startTime;
			long dOneDay = 24 * 60 * 60 * 1000;
			//判断时间是否超过3天
			if(dValue > 3 * dOneDay){
				Toast.makeText(BHistPointsActivity.this, 
						ActivityUtils.getResString(R.string.hist_xiazai_info).toString(),
						Toast.LENGTH_LONG).show();
			}
			else if(edatetime.getText().toString().trim().length() > 0 && sdatetime.getText().toString().trim().length() > 0 && dValue > 0){
				// Cleared before the request so that a new download does not append to the old
				// track.
				pointModels.clear();
				// Opens the loading indicator for task id 1; the callback closes it with either
				// success or failed.
				TaskGPSMonitor.getInstance(1, BHistPointsActivity.this).start(ActivityUtils.getResString(R.string.loading));
				GPSAppService.getInstance().getHistoryPoints(GPSMonitorApp.carModel.CarID, 
						sdatetime.getText().toString(),
						edatetime.getText().toString(),
						new JQuery.TaskListener() {
					@Override
					public void callBack(Object bundle) {
				        try{
				        	// The response XML string arrives in the bundle under "key".
				        	String r = (String) ((Bundle)bundle).get("key");
				        	String t = ((String) ((Bundle)bundle).get("type"));
				        	builder = factory.newDocumentBuilder();
				            // String.getBytes uses the platform default charset.
				            doc = builder.parse(new ByteArrayInputStream(r.getBytes()));

				            NodeList Ds = doc.getDocumentElement().getElementsByTagName("D");
				            System.out.println("轨迹："+ Ds.getLength());
				            for (int i = 0; i < Ds.getLength(); i++) { 
				            	Node dlist = Ds.item(i);
								// Each D element's text is a semicolon-separated record that
								// BHPointModel builds itself from.
								String[] vRs = dlist.getTextContent().split(";");            		   
				            	BHPointModel pointmodel = new BHPointModel(vRs);
				            	pointModels.add(pointmodel);
				            }
			            	// At least two points are needed to show a track. With zero or one
			            	// point, the no-data failure is reported and the method returns before
			            	// success.
			            	if(pointModels != null && pointModels.size() > 1){
				            	GeoPoint gp = getCenterGeoPoint(pointModels);
				            	mapController.animateTo(gp);
				            	mapController.setZoom(13);
								playOverLay = new BTraceItemizedOverlay(GPSMonitorApp.carModel, pointModels, hostActivity.getResources());
								synchronized (mapView.getOverlays()) {
									mapView.getOverlays().clear();
									mapView.getOverlays().add(playOverLay);
									// Shows the first point right away, before any playback.
									playOverLay.nextIndex(0);
								}
							}
			            	else{
			            		TaskGPSMonitor.getInstance(1, BHistPointsActivity.this).failed(ActivityUtils.getResString(R.string.no_data));
			            		return;
			            	}
				            
			            }
			            catch(Exception e){
			            	e.printStackTrace();
			            }
				        TaskGPSMonitor.getInstance(1, BHistPointsActivity.this).success();
					}
				});
			}
			else{
				Toast.makeText(BHistPointsActivity.this, 
						ActivityUtils.getResString(R.string.Date_error).toString(), 
						Toast.LENGTH_LONG).show();
			}
		}
    }

	/**
	 * Offline map state changes are ignored.
	 */
	@Override
	public void onGetOfflineMapState(int type, int state) {
	}
	
    /**
	 * 取消回放
	 *
	 */
	public class QuxiaoListener implements OnClickListener{
		@Override
		public void onClick(View view) {
			mapController.setZoom(5);
			GeoPoint gp = new GeoPoint((int) (34.5 * 1000000),
					(int) (107.5 * 1000000));
			mapController.animateTo(gp);
			
			bt_huifang.setEnabled(true);
			bt_xizai.setEnabled(true);
			bt_huifang.setClickable(true);
			bt_xizai.setClickable(true);
			
			// If playback was never started, the track overlay is left on the map.
			if(traceThread != null){
				try {
					// Sets the flag, waits 200 ms on the UI thread so the loop can see it, then
					// interrupts to cut short the thread's 500 ms sleep.
					traceThread_zhongzhi = true;
					Thread.sleep(200);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				traceThread.interrupt();
				mapView.getOverlays().clear();
			}
		}  
	}
	
	/**
	 * Holds the most recent playback thread, used by the cancel listener.
	 */
	Thread traceThread = null;
	/**
	 * Stop flag checked once per point by the playback loop.
	 */
	private Boolean traceThread_zhongzhi = false;
	/**
	 * 开始回放
	 *
	 */
	public class TraceBeginListener implements OnClickListener{
		@Override
		public void onClick(View view) {
			if(pointModels != null && pointModels.size() > 1){
				// Only the cancel listener re-enables these buttons, and that also holds after
				// playback reaches the last point.
				bt_huifang.setEnabled(false);
				bt_xizai.setEnabled(false);
				bt_huifang.setClickable(false);
				bt_xizai.setClickable(false);
				// Cleared so that an earlier cancel or destroy does not stop the new run
				// immediately.
				traceThread_zhongzhi = false;
				mapController.setZoom(13);
				playOverLay = new BTraceItemizedOverlay(GPSMonitorApp.carModel, pointModels, hostActivity.getResources());
				synchronized (mapView.getOverlays()) {
					mapView.getOverlays().clear();
					mapView.getOverlays().add(playOverLay);
				}

				// Created inside onClick, which runs on the main thread, so the posts land on the
				// main looper.
				timeHandler = new Handler();
				traceThread = new Thread(){
					@Override
					public void run() {
						for (int i = 0; i < pointModels.size(); i++) {
							if(traceThread_zhongzhi){
								return;
							}
							// The loop variable is copied into a final local so that each posted
							// runnable keeps its own index.
							final int index = i;
			                timeHandler.post(new Runnable() {
			                    @Override
			                    public void run() {
			                        try {
			                        	// Runs on the UI thread: it moves the marker to this
			                        	// index, redraws the map and pans to the point.
			                        	playOverLay.nextIndex(index);
			                            mapView.invalidate();
			                            MapController mapController = mapView.getController();
			                            mapController.animateTo(pointModels.get(index).getGeoPoint());
			                        } 
			                        catch (Exception e) {
			                        	e.printStackTrace();
			                        }
			                    }
			                });
							//这里设置轨迹间隔
							try {
								// An interrupt during this sleep is only printed; the loop goes
								// on, and the stop flag is what makes it return.
								Thread.sleep(500);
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
			else{
				// Playback needs at least two downloaded points.
				TaskGPSMonitor.getInstance(1, BHistPointsActivity.this).failed(ActivityUtils.getResString(R.string.no_data));
			}
			
		}
		
	}
}
