/*
 * Tab container that builds five tabs, each hosting an activity through an Intent. The first tab's
 * activity depends on the login type passed in the "type" extra. The monitor and history tabs
 * choose between G- and B-prefixed activities using GPSMonitorApp.map_type. Each tab's indicator
 * is inflated from tabs_bg with its label and icon. Back asks for confirmation before closing
 * every registered activity and killing the process.
 */
package com.valrerex.jm2gpsmonitor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.valrerex.jm2gpsmonitor.utils.ActivityUtils;

@SuppressLint("NewApi")
public class MainActivity extends TabActivity {

	private TabHost mTabHost;    

	private void setupTabHost() {    
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);    
		mTabHost.setup();    
		// Stored statically so code without a reference to this activity can reach the tab host.
		GPSMonitorApp.onlyTabHost = mTabHost;
	}  

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_content);
		setupTabHost(); 
		Intent intent = null; 

		// The "type" extra must be present, or equals is called on null and throws. "login-3" and
		// "login-2" open the car list and "login-1" opens the team view; any other value leaves
		// intent null for the first tab.
		String type = getIntent().getStringExtra("type");
		// 用Intent来设置tab页面

		if(type.equals("login-3")) {
			intent = new Intent().setClass(this, CarListActivity.class);
		}else if(type.equals("login-2")) {
			intent = new Intent().setClass(this, CarListActivity.class);
		}else if(type.equals("login-1")) {
			intent = new Intent().setClass(this, TeamExpandActivity.class);
		}
		setupTab(new TextView(this), ActivityUtils.getResString(R.string.car), R.drawable.ic_tab_carlist, intent);

		// map_type 0 selects the G-prefixed monitor activity; any other value selects the
		// B-prefixed one.
		if(GPSMonitorApp.map_type==0) {
			intent = new Intent().setClass(this, GMonitorActivity.class);
			setupTab(new TextView(this), ActivityUtils.getResString(R.string.monitor), R.drawable.ic_tab_monitor, intent);
		}else {
			intent = new Intent().setClass(this, BMonitorActivity.class);
			setupTab(new TextView(this), ActivityUtils.getResString(R.string.monitor), R.drawable.ic_tab_monitor, intent);
		}
		intent = new Intent().setClass(this, GPSMonitorApp.map_type==0 ? GHistPointsActivity.class : BHistPointsActivity.class);
		setupTab(new TextView(this), ActivityUtils.getResString(R.string.hits), R.drawable.ic_tab_hits, intent);

		intent = new Intent().setClass(this, OrderActivity.class);
		setupTab(new TextView(this), ActivityUtils.getResString(R.string.orders), R.drawable.ic_tab_orders, intent);

		intent = new Intent().setClass(this, SysHelpActivity.class);
		setupTab(new TextView(this), ActivityUtils.getResString(R.string.help), R.drawable.ic_tab_help, intent);

	}

	/**
	 * 为每个Tab设置属性，便于查找
	 * @param view 不用
	 * @param tag Tab的Tag
	 * @param drawableId  Tab的图标
	 * @param in    Tab的activity
	 */  
	private void setupTab(final View view, final String tag, final int drawableId, final Intent in ) {    
		// The label doubles as the tab spec's tag, so two tabs with the same text would share a
		// tag.
		View tabview = createTabView(mTabHost.getContext(), tag, drawableId);    
		//TabSpec：tab的标签，view：布局，intent：内容
		TabSpec setContent = mTabHost.newTabSpec(tag).setIndicator(tabview).setContent(in);  
		//添加tab页面
		mTabHost.addTab(setContent);    
	}  

	/**
	 * 设置每个tab的布局属性
	 * @param context 上下文
	 * @param text Tab的文字
	 * @param id Tab的图标
	 * @return Tab的布局
	 */
	private static View createTabView(final Context context, final String text, int id) {    
		// Inflated with no parent because TabHost attaches it as the indicator.
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);    
		TextView tv = (TextView) view.findViewById(R.id.tabsText);  
		tv.setText(text);  
		ImageView iv = (ImageView) view.findViewById(R.id.icon);  
		iv.setImageResource(id);  
		return view;  
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		// Only the first back press (repeat count 0) asks for confirmation; returning true keeps
		// TabActivity from handling the key.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(ActivityUtils.getResString(R.string.warning).toString()).setMessage(ActivityUtils.getResString(R.string.areyousuretoquit).toString())
			.setPositiveButton(ActivityUtils.getResString(R.string.ok).toString(), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					ActivityUtils.finishAll();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}).setNegativeButton(ActivityUtils.getResString(R.string.cancel).toString(), null);
			AlertDialog alert = builder.create();
			alert.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);	
	}
}
