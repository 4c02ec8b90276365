/*
 * Shows a help screen with no title bar, holding a fixed version line and offline-map install
 * steps in two text views. The activity registers itself with ActivityUtils when created and
 * removes itself when destroyed, so ActivityUtils.finishAll can reach it. A first Back press asks
 * whether to quit, and confirming ends every registered activity and then the process.
 */
package com.valrerex.jm2gpsmonitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.valrerex.jm2gpsmonitor.utils.ActivityUtils;

public class SysHelpActivity extends Activity{
	
	private TextView textview;
	
	private TextView title=null;		

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐去标题栏（应用程序的名字） 

		ActivityUtils.addActivity(SysHelpActivity.this);	
        setContentView(R.layout.activity_syshelp);
        title=(TextView)findViewById(R.id.carlist_title_text);
        // The title text comes from string resources, while both body texts below are hardcoded.
        title.setText(ActivityUtils.getResString(R.string.syshelp_title_about));
        
        textview=(TextView)findViewById(R.id.syshelp_text);
        TextView textview0=(TextView)findViewById(R.id.syshelp_text0);
		String str = "\n"+"GPS定位监控手机客户端v7.0"+"\n";
		textview0.setText(str);
		
		str = "离线地图安装方法："+"\n"
				+"第一步：从<http://shouji.baidu.com/map/map.html?from=3052>下载好的离线地图包解压缩。"+"\n"
				+"第二步：找到解压出的Mapdata文件夹，放到手机<BaiduMapSdk>文件夹下，在上述过程中如遇提示“是否需要覆盖文件”，点击确定。"+"\n"
				+"第三步：断开与电脑连接，打开车辆监控程序（如已打开请重启），到此离线地图包导入成功。";
		textview.setText(str);
	}
	
	@Override
    protected void onResume() {
        super.onResume();        
    }
	
    @Override
	protected void onDestroy() {
		// This pairs with the addActivity call in onCreate, so a destroyed activity is not left in
		// the list that finishAll walks.
		ActivityUtils.removeActivity(SysHelpActivity.this);	 
		super.onDestroy();
	} 
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Checking for a repeat count of 0 opens the dialog only on the first key-down, so holding
		// Back does not stack dialogs.
		if(keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(ActivityUtils.getResString(R.string.warning).toString())
			.setMessage(ActivityUtils.getResString(R.string.areyousuretoquit).toString())
			.setPositiveButton(ActivityUtils.getResString(R.string.ok).toString(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) { 
					ActivityUtils.finishAll();
					android.os.Process.killProcess(android.os.Process.myPid());   //结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
				}
			})
			.setNegativeButton(ActivityUtils.getResString(R.string.cancel).toString(),null);
			AlertDialog alert = builder.create();
			alert.show();
			// Returning true consumes Back, so the activity stays open while the dialog decides.
			return true;
		}
		// Other keys still go to the default handler.
		return super.onKeyDown(keyCode, event);
	}
}
