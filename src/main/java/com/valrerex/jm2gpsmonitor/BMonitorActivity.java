/*
 * Shows one monitored vehicle on a map, polls the server for its latest GPS position, and offers
 * call, message, map-type and vehicle-info actions. onCreate sets up the shared map manager, the
 * map view, an offline-map scan and the reusable message and vehicle-info dialogs. onResume builds
 * or refreshes the car overlay, centres the map on it and starts a timer that feeds getNewGPS.
 * onPause stops the map manager and cancels that timer. getNewGPS writes each matching point into
 * the static GPSMonitorApp.pointModel and carModel, which onResume and onCreateDialog read back.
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
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKOfflineMap;
import com.baidu.mapapi.MKOfflineMapListener;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.valrerex.jm2gpsmonitor.asynctask.JQuery;
import com.valrerex.jm2gpsmonitor.models.CarInfoModel;
import com.valrerex.jm2gpsmonitor.models.CarModel;
import com.valrerex.jm2gpsmonitor.models.PointModel;
import com.valrerex.jm2gpsmonitor.overlay.BGPSCarOverlay;
import com.valrerex.jm2gpsmonitor.services.GPSAppService;
import com.valrerex.jm2gpsmonitor.utils.ActivityUtils;
import com.valrerex.jm2gpsmonitor.utils.Native2AsciiUtils;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class BMonitorActivity extends MapActivity implements MKOfflineMapListener {

	Button  mButton0 = null;
	Button	mButton1 = null;
	TextView mTextView = null;
	Context	mContext = null;
	
	Timer mTimer = null;
	TimerTask mTimerTask = null;
	int mTimerID = 0;
	
	CarInfoModel carinfo = null;
	TextView title = null;
	
	ImageView image_callPhone = null;
	ImageView image_smsSend = null;
	
	View activity_smssend_dialog = null;
	MapView mapView = null;
	
	AlertDialog ad = null;
	TextView dialog1_text = null;
	TextView dialog1_text1 = null;
	
	/**
	 * Shared by getNewGPS and the address callback in onCreateDialog; both build a new
	 * DocumentBuilder from it and store the parsed tree in doc.
	 */
	DocumentBuilderFactory  factory = DocumentBuilderFactory.newInstance();
	Document doc = null;
	
	//离线地图
	MKOfflineMap mOffline = null;
	
	public static final int LOAD_PROGRESS = 0;
	public static final int CLOSE_PROGRESS = 1;
    
    /**
     * The single car overlay, kept across pauses so onResume can refresh it instead of rebuilding
     * it while the selected car is unchanged.
     */
    BGPSCarOverlay ov = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityUtils.addActivity(this);
		// The thread policy only logs disk and network access on this thread. The VM policy below
		// kills the process on a leaked SQLite object, because of penaltyDeath.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build());
		
		setContentView(R.layout.activity_bmonitor);

		GPSMonitorApp app = (GPSMonitorApp)this.getApplication();
		// The map manager lives on the application object, so it is created and initialised once
		// and shared by every activity that reaches this point.
		if (app.mBMapMan == null) 
		{
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey, new GPSMonitorApp.MyGeneralListener());
		}
		app.mBMapMan.start();
		// 如果使用地图SDK，请初始化地图Activity
		long iTime = System.nanoTime();	 
		// Must run after the manager is started and before the MapView is looked up. The elapsed
		// time is logged in nanoseconds.
		super.initMapActivity(app.mBMapMan);
		iTime = System.nanoTime() - iTime;
		Log.d("MapViewDemo", "the init time is  " + iTime);

		mapView = (MapView)findViewById(R.id.bmapView); 
		mapView.setBuiltInZoomControls(true);
		mapView.setDrawOverlayWhenZooming(true);
		// Removes the map view's child at index 1, so this depends on the order in which the map
		// library adds its child views.
		mapView.removeViewAt(1);
		
		mOffline = new MKOfflineMap();
		mOffline.init(app.mBMapMan, this);
		//获取已下载的离线地图信息
		int num = mOffline.scan();
		// scan returns the number of installed offline packages. The toast appears only when that
		// number is non-zero.
		if (num!=0)
		{
			Toast.makeText(this, String.format("已安装%d个离线包",num), Toast.LENGTH_SHORT).show();
		}
		
		title = (TextView)findViewById(R.id.monitor_title_text);
		title.setText(ActivityUtils.getResString(R.string.Current_vehicle)+"-"+GPSMonitorApp.carModel.CarNO);
		
		// This local LayoutInflater shadows the DocumentBuilderFactory field named factory for the
		// rest of onCreate. The vehicle-info layout further down is inflated through this inflater
		// too.
		LayoutInflater factory = LayoutInflater.from(this);
		activity_smssend_dialog = factory.inflate(R.layout.activity_smssend_dialog, null);
		image_callPhone = (ImageView)findViewById(R.id.callPhone);
		image_callPhone.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// 拨打电话
				callPhone();
			}
		});
		image_smsSend = (ImageView)findViewById(R.id.smsSend);
		image_smsSend.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// 发送短信
				smsSend();
			}
		});
		
		final MapView mapView_ = mapView;
		TextView image_swith = (TextView)findViewById(R.id.imageView_swith_maptype);
		image_swith.setText(ActivityUtils.getResString(R.string.m_map_type));
		final BMonitorActivity activity = BMonitorActivity.this;
		image_swith.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// 设置类型
				
				int ids = 0; 
				// Picks the localised item array. The item index, not the text, drives the switch
				// below.
				if (ActivityUtils.language.equals("chinese"))
				{
					ids = R.array.map_maptype_items_zh;
				}
				else
				{
					ids = R.array.map_maptype_items_en;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setIcon(android.R.drawable.ic_menu_set_as).setTitle(ActivityUtils.getResString(R.string.map_type_set))
				.setInverseBackgroundForced(true)
				.setItems(ids,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Item 0 turns traffic on and satellite off, and item 1 does the reverse.
						// Any other index falls back to the item 0 setting.
						switch (whichButton)
						{
						case 0:
							mapView_.setTraffic(true);
							mapView_.setSatellite(false);		
							break;
						case 1:
							mapView_.setTraffic(false);
							mapView_.setSatellite(true);	
							break;
						default:
							mapView_.setTraffic(true);
							mapView_.setSatellite(false);		
							break;
						}
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		
		dialog1_text = (TextView)activity_smssend_dialog.findViewById(R.id.dialog1_text);
		dialog1_text1 = (TextView)activity_smssend_dialog.findViewById(R.id.dialog1_text1);
		dialog1_text.setText(ActivityUtils.getResString(R.string.Send_a_message_to)+"-"+GPSMonitorApp.carInfoModel.carNO+"-"+ActivityUtils.getResString(R.string.driver));
		dialog1_text1.setText(ActivityUtils.getResString(R.string.message_content)+":");
		// Built once and reused. smsSend only resets its labels and shows it, so text typed in the
		// edit field is still there the next time the dialog opens.
		ad = new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_menu_send)
			.setTitle(ActivityUtils.getResString(R.string.driver_message))
			.setView(activity_smssend_dialog)
			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					EditText dialog1_edit1 = (EditText)activity_smssend_dialog.findViewById(R.id.dialog1_edit1);
					String cont = dialog1_edit1.getText().toString();
					// The typed text is passed through native2Ascii before it is handed to the
					// service.
					String cont_Str = Native2AsciiUtils.native2Ascii(cont);
					//执行，远程回调
					GPSAppService.getInstance().smsSend(GPSMonitorApp.carInfoModel.carID,cont_Str,new JQuery.TaskListener() {
						@Override
						public void callBack(Object bundle) 
						{
							String result = (String) (((Bundle)bundle).get("key"));
							String msg = ActivityUtils.getResString(R.string.net_error);
							// The service reports failure as the string "-1". Any other result
							// counts as a successful send.
							if (!result.equals("-1"))
							{
								msg = ActivityUtils.getResString(R.string.Command_sent_successfully);
							}
							Toast.makeText(BMonitorActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					});
				}
			})
			.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create();	
		
		//车辆状态输出界面
		activity_monitor_carinfo = factory.inflate(R.layout.activity_monitor_carinfo, null);
		// The vehicle-info views are created once here and filled in each time by onCreateDialog.
		carinfo_text = (TextView)activity_monitor_carinfo.findViewById(R.id.carinfo_text);
		carinfo_address = (TextView)activity_monitor_carinfo.findViewById(R.id.carinfo_address);
		carDialog = new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_menu_info_details)
			.setTitle(GPSMonitorApp.carModel.CarNO)
			.setView(activity_monitor_carinfo)
			.setNegativeButton(ActivityUtils.getResString(R.string.alert_dialog_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create();		
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
    protected void onPause() 
	{
		GPSMonitorApp app = (GPSMonitorApp)this.getApplication();
		// Stopping the manager here pairs with the start() call in onResume.
		if (app.mBMapMan != null) {
			app.mBMapMan.stop();
		}
		// Cancelling and nulling the timer lets onResume's null check start a fresh one. A
		// cancelled Timer cannot be scheduled again.
		if (mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}
		super.onPause();
    }
	
    @Override
    protected void onResume() 
    {
		GPSMonitorApp app = (GPSMonitorApp)this.getApplication();
		// Assumes onCreate has already created the manager, which holds because onCreate always
		// runs before onResume.
		app.mBMapMan.start();
		title.setText(ActivityUtils.getResString(R.string.Current_vehicle)+"-"+GPSMonitorApp.carModel.CarNO);
		
		if (GPSMonitorApp.carModel!=null)
		{
			// Keeps the existing overlay when it already shows the selected car. It is refreshed
			// only with a point whose CarID matches that car, so a stale point from another car is
			// ignored.
			if (ov!=null && ov.getCarModel().CarID.equals(GPSMonitorApp.carModel.CarID))
			{
				//最新坐标值
				if (GPSMonitorApp.pointModel != null && GPSMonitorApp.carModel.CarID.equals(GPSMonitorApp.pointModel.CarID))
				{
					ov.chgStatus(GPSMonitorApp.pointModel);
				}
			}
			else
			{
				//新车辆
				ov = new BGPSCarOverlay(GPSMonitorApp.carModel, this, mapView, getResources());
			}
		}
		// The map shows the car and centres on it only when the overlay has a position.
		if (ov.getGeoPoint() != null)
		{
			// Clearing first leaves the car overlay as the only overlay. getNewGPS relies on this
			// when it casts every overlay to BGPSCarOverlay.
			mapView.getOverlays().clear();
			mapView.getOverlays().add(ov);
			
			//定位到车辆位置
			MapController mapController = mapView.getController();
			mapController.animateTo(ov.getGeoPoint());
		}
		
		// Non-null only if onPause has not run since the last start, which prevents a second timer
		// from being scheduled.
		if (mTimer == null)
		{
			StartTimer();
		}
		super.onResume();
    }
    
    private void onResume_start()
    {
		if (GPSMonitorApp.carModel!=null)
		{
			//最新坐标值
			if (ov!=null && ov.getCarModel().CarID.equals(GPSMonitorApp.carModel.CarID)
					&& GPSMonitorApp.pointModel != null && GPSMonitorApp.pointModel.CarID.equals(GPSMonitorApp.carModel.CarID))
			{
				ov.chgStatus(GPSMonitorApp.pointModel);
			}
			else
			{
				//新车辆
				ov = new BGPSCarOverlay(GPSMonitorApp.carModel, this, mapView, getResources());
			}
		}
		if (ov.getGeoPoint() != null)
		{
			mapView.getOverlays().clear();
			mapView.getOverlays().add(ov);
			
			//定位到车辆位置
			MapController mapController = mapView.getController();
			mapController.animateTo(ov.getGeoPoint());
		}
		
		if (mTimer == null)
		{
			StartTimer();
		}
    }

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	protected void onDestroy() {
		ActivityUtils.removeActivity(this);
		super.onDestroy();
	}
	
	public void StartTimer()
	{
		if (mTimer==null)
		{	
			mTimerTask = new TimerTask()
			{
				@Override
				public void run()
				{
					// Counts ticks. Each tick asks the service for new GPS data and receives the
					// reply through the listener.
					mTimerID ++ ;
					GPSAppService.getInstance().getNewGPS(new JQuery.TaskListener() {
						@Override
						public void callBack(Object bundle) {
							String result = (String) (((Bundle)bundle).get("key"));
							String type = (String) (((Bundle)bundle).get("type"));
							Log.i("MonitorAcitvity", "执行"+type);
							// A "-1" reply is dropped, so the overlay keeps its last position
							// until a later tick succeeds.
							if (!result.equals("-1"))
							{
								getNewGPS(result);
							}
						}
					});
				}
			};
			
			// The first poll runs after 3000 ms and the next ones every 5000 ms, so polls fall at
			// about 3 s, 8 s, 13 s and so on after the timer starts.
			mTimer = new Timer();
			//3秒后每5秒发送一次
			mTimer.schedule(mTimerTask, 3000, 5000);
		}
		
	}
	
	/**
	 * Reassigned on every parse in getNewGPS and in the address callback; it holds no state
	 * between calls.
	 */
	DocumentBuilder builder ;
	private void getNewGPS(String result)
	{
		try {

        	// A new builder and document are made for each reply, and doc keeps only the most
        	// recent tree.
        	builder = factory.newDocumentBuilder(); 
        	doc = builder.parse(new ByteArrayInputStream(result.getBytes())); // 返回DOM树模型对象
        	// Each "D" element under the root carries one point as a ";"-separated text. A reply
        	// with no "D" elements changes nothing.
        	NodeList nodeList = doc.getDocumentElement().getElementsByTagName("D");
        	System.out.println("监控："+nodeList.getLength());
        	for(int i=0 ;i <nodeList.getLength();i++){
        		Node node = nodeList.item(i);

        		// The split fields go to PointModel in their original order, so any change to the
        		// field layout on the server side must be matched there.
        		String[] str = node.getTextContent().split(";");
        		
        		PointModel pointmodel = new PointModel(str);
        		
        		// Only an overlay whose CarID equals the point's CarID is updated. For example, a
        		// reply with points for two cars updates the displayed car and skips the other
        		// one.
        		for(int j=0 ;j <mapView.getOverlays().size();j++){
        			BGPSCarOverlay gpsCarOverlay = (BGPSCarOverlay) mapView.getOverlays().get(j);
        			if(gpsCarOverlay.getCarModel().CarID.equals(pointmodel.CarID)){
        				gpsCarOverlay.chgStatus(pointmodel);
						// Stores the latest point globally and copies its position, direction,
						// speed, status and display type into the global carModel. onResume and
						// onCreateDialog read these values back.
						GPSMonitorApp.pointModel = pointmodel;
        				
        				//更新车辆信息
        				GPSMonitorApp.carModel.GpsTime = pointmodel.GpsTime;
        				GPSMonitorApp.carModel.rx = pointmodel.rx;
        				GPSMonitorApp.carModel.ry = pointmodel.ry;
        				GPSMonitorApp.carModel.wx = pointmodel.wx;
        				GPSMonitorApp.carModel.wy = pointmodel.wy;
        				GPSMonitorApp.carModel.Direction = pointmodel.Direction;
        				GPSMonitorApp.carModel.DirectionStr = pointmodel.DirectionStr;
        				GPSMonitorApp.carModel.Speed = pointmodel.Speed;
        				GPSMonitorApp.carModel.Status = pointmodel.Status;
        				GPSMonitorApp.carModel.carDispType = pointmodel.carDispType;
        				
        				System.out.println("xy:"+pointmodel.rx+" "+pointmodel.ry);
        			}
        		}
        	}
		} catch (Exception e) {
			// Any parse or model error ends the loop for this reply, and the next tick tries again
			// with fresh data.
			Log.d("MonitorActivity", "MonitorActivity.java--286行，解析XML出错!");
		}
	}
	
	@Override
	public void onGetOfflineMapState(int type, int state) {
		// Only update, new-version and added-package notifications (types 0, 4 and 6) are logged.
		// Other types are ignored.
		switch (type) {
		case 0:
			{
				Log.d("OfflineDemo", String.format("cityid:%d update", state));
			}
			break;
		case 4:
			Log.d("OfflineDemo", String.format("new offlinemap ver"));
			break;
		case 6:
			Log.d("OfflineDemo", String.format("add offlinemap num:%d", state));
			break;
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled; a held key with a repeat count above zero falls
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                event.getRepeatCount() == 0) {
              //创建退出对话框
              AlertDialog.Builder builder = new AlertDialog.Builder(this);
              builder.setTitle(ActivityUtils.getResString(R.string.warning).toString());
              builder.setMessage(ActivityUtils.getResString(R.string.areyousuretoquit).toString());

              // 添加选择按钮并注册监听  
              builder.setPositiveButton(ActivityUtils.getResString(R.string.ok).toString(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Finishes every activity registered with ActivityUtils, then kills the whole
					// process.
					ActivityUtils.finishAll();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});  
              builder.setNegativeButton(ActivityUtils.getResString(R.string.cancel).toString(), null);

              //创建对话框
              AlertDialog alert =builder.create();
          // 显示对话框
              alert.show();
              // Returning true consumes the key, so the activity does not close until the user
              // confirms.
              return true;
           }
       return super.onKeyDown(keyCode, event);
    } 
	
	//拨打电话
	public void callPhone()
	{
		
		// ACTION_CALL dials the vehicle's SIM number directly rather than opening the dialer,
		// which needs the call-phone permission on Android.
		Uri uri = Uri.parse("tel:"+GPSMonitorApp.carInfoModel.simNO);
		Intent intent = new Intent(Intent.ACTION_CALL,uri);
		startActivity(intent);
	}
	
	//发送短信
	public void smsSend()
	{
		// Overwrites both labels before showing the dialog prepared in onCreate.
		dialog1_text.setText("发送消息给-"+GPSMonitorApp.carInfoModel.carNO+"-车主");
		dialog1_text1.setText("信息内容:");
		ad.show();
	}
	
	//-----------------------------车辆信息-----------------------------
	TextView carinfo_text = null;
	AlertDialog carDialog = null;
	View activity_monitor_carinfo = null;
	TextView carinfo_address = null;
	
	public void onCreateDialog()
	{
		CarModel carModel = GPSMonitorApp.carModel;
		CarInfoModel carInfoModel = GPSMonitorApp.carInfoModel;
		PointModel pointModel = GPSMonitorApp.pointModel;
		String temp = "";
		String x = "";
		String y = "";
		temp = ActivityUtils.getResString(R.string.carID) + "：" + carInfoModel.carID;
		// Uses the latest polled point when it belongs to the current car, and otherwise the
		// fields stored on carModel. Either branch also supplies the rx and ry used for the
		// address lookup.
		if (pointModel!=null && GPSMonitorApp.carModel.CarID.equals(pointModel.CarID))
		{
			temp+="\n"+ActivityUtils.getResString(R.string.carNO)+"："+carInfoModel.carNO;
			temp+="\n"+ActivityUtils.getResString(R.string.carColor)+"："+carInfoModel.carColor;
			temp+="\n"+ActivityUtils.getResString(R.string.carType)+"："+carInfoModel.carType;
			temp+="\n"+ActivityUtils.getResString(R.string.LocaStatus)+"："+"卫星定位";
			temp+="\n"+ActivityUtils.getResString(R.string.GpsTime)+"："+pointModel.GpsTime;
			temp+="\n"+ActivityUtils.getResString(R.string.Status)+"："+pointModel.Status;
			temp+="\n"+ActivityUtils.getResString(R.string.carSpeed)+"："+pointModel.Speed;
			temp+="\n"+ActivityUtils.getResString(R.string.Direction)+"："+pointModel.DirectionStr;

			temp+="\n"+ActivityUtils.getResString(R.string.overServiceTime)+"："+carInfoModel.overServiceTime;
			carinfo_text.setText(temp);
			//定位地址信息
			x = pointModel.rx;
			y = pointModel.ry;
		}
		else
		{
			temp+="\n"+ActivityUtils.getResString(R.string.carNO)+"："+carInfoModel.carNO;
			temp+="\n"+ActivityUtils.getResString(R.string.carColor)+"："+carInfoModel.carColor;
			temp+="\n"+ActivityUtils.getResString(R.string.carType)+"："+carInfoModel.carType;
			temp+="\n"+ActivityUtils.getResString(R.string.LocaStatus)+"："+"卫星定位";
			temp+="\n"+ActivityUtils.getResString(R.string.GpsTime)+"："+carModel.GpsTime;
			temp+="\n"+ActivityUtils.getResString(R.string.Status)+"："+carModel.Status;
			temp+="\n"+ActivityUtils.getResString(R.string.carSpeed)+"："+carModel.Speed;
			temp+="\n"+ActivityUtils.getResString(R.string.Direction)+"："+carModel.DirectionStr;

			temp+="\n"+ActivityUtils.getResString(R.string.overServiceTime)+"："+carInfoModel.overServiceTime;
			carinfo_text.setText(temp);
			x = carModel.rx;
			y = carModel.ry;
		}
		
		// A loading text is shown while the address request is in flight, and the callback
		// replaces it later.
		carinfo_address.setText(ActivityUtils.getResString(R.string.address)+"：" + ActivityUtils.getResString(R.string.loading));
		carDialog.setTitle(carModel.CarNO);
		carDialog.show();
		System.out.println("2"+new Date().toGMTString());
		// The address arrives asynchronously, so the dialog is already visible when this request
		// starts.
		GPSAppService.getInstance().getAddress(x, y, new JQuery.TaskListener() {
			@Override
			public void callBack(Object bundle) {
				String result = (String) (((Bundle)bundle).get("key"));
				String type = (String) (((Bundle)bundle).get("type"));
				// Only replies whose type ends with "getAddress" update the address line.
				if (type.endsWith("getAddress"))
				{
					try {
						builder = factory.newDocumentBuilder(); 
						doc = builder.parse(new ByteArrayInputStream(result.getBytes())); // 返回DOM树模型对象
						// The first formatted_address element supplies the text. If parsing
						// throws, result still holds the raw reply.
						Node node = doc.getDocumentElement().getElementsByTagName("formatted_address").item(0);
						result = node.getTextContent();
					} catch (Exception e) {
						Log.d("MonitorActivity", "MonitorActivity.java--478行，解析XML出错!");
					}
					// Runs whether or not parsing succeeded, so the address line always receives a
					// result.
					carinfo_address.setText(ActivityUtils.getResString(R.string.address) + "：" +result);
				}
				System.out.println("3"+new Date().toGMTString());
			}
		});
	}
}
