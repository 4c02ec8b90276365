/*
 * Lists vehicles and picks one as the app-wide current vehicle. onCreate and the refresh icon both
 * show a loading popup and call getAllCars, whose XML reply goes to getCarList. getCarList builds
 * CarModel objects from <C> nodes, filtered to the intent's team if there is one, then calls
 * getNewGPS and merges <D> position records into those models by CarID before refreshListView
 * binds the list. refreshListView makes the first or tapped car GPSMonitorApp.carModel and fetches
 * its details through getCarInfo into GPSMonitorApp.carInfoModel. The popup opened at the start is
 * closed by whichever failure, empty-list or detail-fetch branch ends the chain.
 */
package com.valrerex.jm2gpsmonitor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrerex.jm2gpsmonitor.asynctask.JQuery.TaskListener;
import com.valrerex.jm2gpsmonitor.models.CarInfoModel;
import com.valrerex.jm2gpsmonitor.models.CarModel;
import com.valrerex.jm2gpsmonitor.models.PointModel;
import com.valrerex.jm2gpsmonitor.models.TeamModel;
import com.valrerex.jm2gpsmonitor.services.GPSAppService;
import com.valrerex.jm2gpsmonitor.task.TaskGPSMonitor;
import com.valrerex.jm2gpsmonitor.utils.ActivityUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressLint("NewApi")
public class CarListActivity extends Activity {

	TextView title = null;
	ListView mListView = null;
	/**
	 * Holds the parsed cars across refreshes; getCarList decides from its size whether to rebuild
	 * it, and the position reply updates its entries in place.
	 */
	ArrayList<CarModel> arrCarModel = new ArrayList<CarModel>();
	
	/**
	 * One factory is reused; builder and doc are overwritten by every parse in this class, so they
	 * only hold the last document parsed.
	 */
	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	DocumentBuilder builder;
	Document doc=null;
	
	ImageView car_refresh = null;
	// The team handed on by TeamListActivity; null in the car tab, which lists all cars.
	TeamModel teamModel = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registered so ActivityUtils.finishAll can close it from the Back dialog; removed again
		// in onDestroy.
		ActivityUtils.addActivity(this);
		setContentView(R.layout.activity_carlist);
		teamModel = getIntent().getParcelableExtra("teamModel");
		
		//初始化loading弹出
		TaskGPSMonitor.getInstance(1, CarListActivity.this).start(ActivityUtils.getResString(R.string.loading));
		
		title = (TextView) findViewById(R.id.carlist_title_text);
		title.setText(ActivityUtils.getResString(R.string.carlist_title_label));
		GPSAppService.getInstance().getAllCars(new TaskListener(){

			@Override
			public void callBack(Object callbackParams) {
				String result = (String) ((Bundle)callbackParams).get("key");
				String type = (String) ((Bundle) callbackParams).get("type");
			    Log.i("TeamCarAcitvity", "执行" + type);
			    
			    // The service reports a failed request as the string "-1"; anything else is taken
			    // as XML.
			    if(!result.equals("-1")){//服务器返回正确				    							
					getCarList(result);
				} else {								
					Toast.makeText(CarListActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();														
					TaskGPSMonitor.getInstance(1, CarListActivity.this).success();
				}		    	
			}		
		});	
		
		car_refresh = (ImageView) findViewById(R.id.imageView_car_refresh);
		// Repeats the onCreate load so the list and positions can be fetched again on demand.
		car_refresh.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				//初始化loading弹出
				TaskGPSMonitor.getInstance(1, CarListActivity.this).start(ActivityUtils.getResString(R.string.loading));
				GPSAppService.getInstance().getAllCars(new TaskListener(){

					@Override
					public void callBack(Object callbackParams) {
						String result = (String) ((Bundle)callbackParams).get("key");
						String type = (String) ((Bundle) callbackParams).get("type");
					    Log.i("TeamCarAcitvity", "执行" + type);
					    
					    if(!result.equals("-1")){//服务器返回正确				    							
							getCarList(result);
						} else {								
							Toast.makeText(CarListActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();														
							TaskGPSMonitor.getInstance(1, CarListActivity.this).success();
						}		    				    	
					}
							
				});	
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		ActivityUtils.removeActivity(this);
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Parses the car list XML, then always requests fresh positions, even when parsing failed, so
	 * refreshListView still runs with whatever arrCarModel holds.
	 */
	public void getCarList(String result){
		
		try {

			builder = factory.newDocumentBuilder();

			// 把返回的xml字符串转换为字节流解析
			doc = builder.parse(new ByteArrayInputStream(result.getBytes()));

			// 获取到根节点
			Element root = doc.getDocumentElement();
			NodeList nodeList = root.getElementsByTagName("C");

			int node_length = nodeList.getLength();

			// An equal count keeps the existing models and skips rebuilding. With a team filter
			// the list is usually smaller than the node count: 5 <C> nodes and a 2-car team give 5
			// != 2, so the list is cleared and refiltered to 2 on every refresh.
			if (node_length == arrCarModel.size()) {

			} else {

				arrCarModel.clear();
				
				for (int i = 0; i < nodeList.getLength(); i++) {
					// 获得node
					Node node = nodeList.item(i);

					// 按分号拆分节点文本
					String[] str = node.getTextContent().split(";");

					CarModel carmodel = new CarModel(str);

					// Started with a team, only that team's cars are listed.
					boolean inTeam = (teamModel == null);
					// The loop stops at the first CarID match; a car absent from teamModel.carList
					// is skipped, and with no team every car is kept.
					for (int t = 0; !inTeam && t < teamModel.carList.size(); t++) {
						inTeam = teamModel.carList.get(t).CarID.equals(carmodel.CarID);
					}
					if (inTeam) {
						arrCarModel.add(carmodel);
					}
				}	
			
			}

		} catch (Exception e) {
			// A parse error is only logged; arrCarModel keeps whatever it held, which may be
			// partly rebuilt if the error came after clear().
			Log.d("CarListActivity", "CarListActivity.java--155行，解析XML出错!");
		}
		
		GPSAppService.getInstance().getNewGPS(new TaskListener(){

			@Override
			public void callBack(Object callbackParams) {
				String result = (String) ((Bundle)callbackParams).get("key");
				String type = (String) ((Bundle) callbackParams).get("type");
			    Log.i("CarListActivity", "执行" + type);
			    
			    if(!result.equals("-1")){//服务器返回正确
			    	
					try {

						builder = factory.newDocumentBuilder();

						// 把返回的xml字符串转换为字节流解析
						doc = builder.parse(new ByteArrayInputStream(result.getBytes()));

						// 获取到根节点
						Element root = doc.getDocumentElement();
						NodeList nodeList = root.getElementsByTagName("D");

						int node_length = nodeList.getLength();
						int list_length = arrCarModel.size();
						
						for (int i = 0; i < nodeList.getLength(); i++) {
							// 获得node
							Node node = nodeList.item(i);

							// 按分号拆分节点文本
							String[] str = node.getTextContent().split(";");

							PointModel pointmodel = new PointModel(str);

							// Each position record is matched against every listed car by CarID;
							// records for cars not in the list change nothing, and when two
							// records share a CarID the later one wins.
							for(int z=0; z < arrCarModel.size();z++)
							{
								
								if(pointmodel.CarID.equals(arrCarModel.get(z).CarID))
								{
									arrCarModel.get(z).GpsTime = pointmodel.GpsTime;
									arrCarModel.get(z).rx = pointmodel.rx;
				                    arrCarModel.get(z).ry = pointmodel.ry;
				                    arrCarModel.get(z).wx = pointmodel.wx;
				                    arrCarModel.get(z).wy = pointmodel.wy;
				                    arrCarModel.get(z).Direction = pointmodel.Direction;
				                    arrCarModel.get(z).DirectionStr = pointmodel.DirectionStr;
				                    arrCarModel.get(z).Speed = pointmodel.Speed;
				                    arrCarModel.get(z).Status = pointmodel.Status;
				                    arrCarModel.get(z).carDispType = pointmodel.carDispType;
								}
							}						
						}

					} catch (Exception e) {
						Log.d("CarListActivity", "CarListActivity.java--235行，解析XML出错!");
					}							
									
					// Runs after a position parse failure too, rebinding the list with the models
					// as they stand.
					refreshListView(arrCarModel);
										
				} else {
					// On a failed position request the list is not rebound; only the popup is
					// closed.
					TaskGPSMonitor.getInstance(1, CarListActivity.this).success();
				}
			}
					
		});
		
	}
	
	
	
	// 处理车辆列表
	// Android 的 ListView的使用
	public void refreshListView(ArrayList<CarModel> arrCarModel) {

		// 处理车辆列表
		// Android 的 ListView的使用
		mListView = (ListView) findViewById(R.id.listView); // Find
		// View
		mListView.setAdapter(new CarAdapter(CarListActivity.this, arrCarModel));
		Log.i("MonitorActivity", "mListView-" + mListView.getAdapter().getCount());
		Log.i("MonitorActivity", "mListView-" + mListView.getAdapter().getItem(0));

		// 添加事件Item 单击响应
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, final int index,
					long id) {
				
				//初始化loading弹出
				TaskGPSMonitor.getInstance(1, CarListActivity.this).start(ActivityUtils.getResString(R.string.loading));
				
				// The tapped row becomes the app-wide current vehicle before its details are
				// requested.
				GPSMonitorApp.carModel = (CarModel) parent.getAdapter().getItem(
						index);
				
				title.setText(ActivityUtils.getResString(R.string.Current_vehicle)+"-"+ GPSMonitorApp.carModel.CarNO);
				
				GPSAppService.getInstance().getCarInfo(GPSMonitorApp.carModel.CarID, new TaskListener(){
		
					@Override
					public void callBack(Object callbackParams) {
						String result = (String) ((Bundle)callbackParams).get("key");
						String type = (String) ((Bundle) callbackParams).get("type");
						//关闭loading弹出
						TaskGPSMonitor.getInstance(1, CarListActivity.this).success();
					    Log.i("MonitorActivity", "执行" + type);
					    
					    if(!result.equals("-1")){//服务器返回正确				    							
							getCarInfo(result);
							
							// Only a tap switches tabs; the automatic first-car selection below
							// leaves the current tab alone.
							if (GPSMonitorApp.onlyTabHost != null) {
								GPSMonitorApp.onlyTabHost.setCurrentTab(1);
							}
						} else {									
							Toast.makeText(CarListActivity.this, ActivityUtils.getResString(R.string.net_error), Toast.LENGTH_SHORT).show();	
						}	
						
					}	
				});	
			}
		});// ListView单击处理结束

		// After binding, the first car is made current and its details fetched, so a non-empty
		// list always has a selected vehicle; with an empty list the popup is closed here because
		// no detail request follows.
		if (arrCarModel != null) {
			if (arrCarModel.size() != 0) {
				
				GPSMonitorApp.carModel = arrCarModel.get(0);
				title.setText(ActivityUtils.getResString(R.string.Current_vehicle)+"-"+ GPSMonitorApp.carModel.CarNO);
				
				GPSAppService.getInstance().getCarInfo(GPSMonitorApp.carModel.CarID, new TaskListener(){
					
					@Override
					public void callBack(Object callbackParams) {
						String result = (String) ((Bundle)callbackParams).get("key");
						String type = (String) ((Bundle) callbackParams).get("type");
						//关闭loading弹出
						TaskGPSMonitor.getInstance(1, CarListActivity.this).success();
					    Log.i("MonitorActivity", "执行" + type);
					    
					    if(!result.equals("-1")){//服务器返回正确				    							
							getCarInfo(result);

						} else {									
							Toast.makeText(CarListActivity.this, ActivityUtils.getResString(R.string.net_error), Toast.LENGTH_SHORT).show();	
						}	
						
					}	
				});	
								
			} else {
				TaskGPSMonitor.getInstance(1, CarListActivity.this).success();
			}
		}

	}

	public void getCarInfo(String result) {
		try {
		
		    builder = factory.newDocumentBuilder();
	
			// 把返回的xml字符串转换为字节流解析
			doc = builder.parse(new ByteArrayInputStream(result.getBytes()));
	
			// 获取到根节点
			Element root = doc.getDocumentElement();
	
			// 获取到根节点下所有<D>节点
			NodeList carinfoList = root.getElementsByTagName("D");
			
			String carstr = "";
	
			for (int i = 0; i < carinfoList.getLength(); i++) {
				Node teamnode = carinfoList.item(i);
				// Joins every <D> node's text with ";" into the single string CarInfoModel parses;
				// nodes "12" and "A123" give "12;A123;", and the trailing ";" is cut below.
				carstr += teamnode.getTextContent().toString() + ";"; // 得到结点text里面的数据（用textContent）
			}
			
			// With no <D> nodes carstr is empty, substring(0, -1) throws, and the catch leaves
			// GPSMonitorApp.carInfoModel unchanged.
			carstr = carstr.substring(0, carstr.length() - 1);
			
			GPSMonitorApp.carInfoModel = new CarInfoModel(carstr);
	
		} catch (Exception e) {
			Log.d("CarListActivity", "CarListActivity.java--224行，解析XML出错!");
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeat count 0 shows the dialog on the first press only; returning true consumes Back so
		// the activity is not finished by default.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(ActivityUtils.getResString(R.string.warning).toString())
			.setMessage(ActivityUtils.getResString(R.string.areyousuretoquit).toString())
			.setPositiveButton(ActivityUtils.getResString(R.string.ok).toString(), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Finishes every activity registered through ActivityUtils before ending the
					// process.
					ActivityUtils.finishAll(); 
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			})
			.setNegativeButton(ActivityUtils.getResString(R.string.cancel).toString(), null);
			AlertDialog alert = builder.create();
			alert.show();		
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
