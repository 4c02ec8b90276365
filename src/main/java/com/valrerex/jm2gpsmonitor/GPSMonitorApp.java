/*
 * Application that holds app-wide state in static fields, which activities read and write
 * directly: server host and port, the tab host, the selected vehicle with its detail record and
 * latest polled point, and the map type. onCreate records the instance, creates the map manager,
 * initialises it with the key and a listener, and then initialises XmlHelper from the resources.
 */
package com.valrerex.jm2gpsmonitor;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.TabHost;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.valrerex.jm2gpsmonitor.db.XmlHelper;
import com.valrerex.jm2gpsmonitor.models.CarInfoModel;
import com.valrerex.jm2gpsmonitor.models.CarModel;
import com.valrerex.jm2gpsmonitor.models.PointModel;

public class GPSMonitorApp extends Application {

	public static String host;
	public static String port;

	public static GPSMonitorApp mDemoApp = null;

	public static TabHost onlyTabHost = null;
	
	public static CarModel carModel=null;
	public static CarInfoModel carInfoModel=null;
	public static PointModel pointModel = null;

	/**
	 * 0 makes MainActivity use the G-prefixed map activities; any other value uses the B-prefixed
	 * ones.
	 */
	public static int map_type = 0;
	
	// 百度MapAPI的管理类
	BMapManager mBMapMan = null;

	// 授权Key
	String mStrKey = "YOUR_BAIDU_MAP_KEY";
	boolean m_bKeyRight = true; // 授权Key正确，验证通过

	@Override
	public void onCreate() {
		// Set first because the listener's toasts reach a context only through mDemoApp.
		mDemoApp = this;
		mBMapMan = new BMapManager(this);
		mBMapMan.init(this.mStrKey, new MyGeneralListener());
		mBMapMan.getLocationManager().setNotifyInternal(10, 5);
		super.onCreate();
		XmlHelper.onInitDB(getResources());
	}

	/**
	 * 常用事件监听，用来处理通常的网络错误，授权验证错误等
	 * 
	 */
	static class MyGeneralListener implements MKGeneralListener {
		
        @Override
		public void onGetNetworkState(int iError) {
			Log.d("MyGeneralListener", "onGetNetworkState error is "+ iError);
			Toast.makeText(GPSMonitorApp.mDemoApp.getApplicationContext(), "您的网络出错啦！",
					Toast.LENGTH_LONG).show();
		}

        @Override
		public void onGetPermissionState(int iError) {
			Log.d("MyGeneralListener", "onGetPermissionState error is "+ iError);
			// Code 300 is treated as a rejected key: a toast is shown and m_bKeyRight is cleared.
			if (iError == 300) {
				// 授权Key错误：
				Toast.makeText(
						GPSMonitorApp.mDemoApp.getApplicationContext(),
						"请在GPSMonitorApp.java文件输入正确的授权Key！",
						Toast.LENGTH_LONG).show();
				GPSMonitorApp.mDemoApp.m_bKeyRight = false;
			}
		}
	}

	@Override
	// 退出时销毁地图管理器
	public void onTerminate() {
		// Destroyed once and then nulled; GMonitorActivity.onPause checks for null before stopping
		// it.
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
		super.onTerminate();
	}

	/**
	 * 监测网络是否连接
	 * @return true or false
	 */
	public boolean isConnectInternet() {
		ConnectivityManager conManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		// Returns false when there is no active network, otherwise whether that network is
		// available.
		return networkInfo != null ? networkInfo.isAvailable() : false;
	}
}
