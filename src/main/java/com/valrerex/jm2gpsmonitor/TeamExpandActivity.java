/*
 * Shows vehicles grouped by team in an expandable list, filled from two GPSAppService requests:
 * all teams and cars first, then the newest positions. onCreate and each tap on the refresh image
 * open a progress indicator and fetch all cars. getTeamList builds TeamModel objects from that
 * XML, asks for the latest GPS data, copies it onto matching cars and calls refreshListView.
 * refreshListView installs a new adapter, puts a preselected car into the shared
 * GPSMonitorApp.carModel and loads its details through getCarInfo, which stores them in
 * GPSMonitorApp.carInfoModel. A result of "-1" from any request means a network failure and closes
 * the indicator with success().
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
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrerex.jm2gpsmonitor.asynctask.JQuery;
import com.valrerex.jm2gpsmonitor.models.CarInfoModel;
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
public class TeamExpandActivity extends Activity {
	/**
	 * Reused by every parse in this class, together with doc; each parse replaces both.
	 */
	DocumentBuilder builder;
	TextView title = null;
	ExpandableListView exList = null;
	/**
	 * Kept across refreshes, and read by the adapter that refreshListView installs.
	 */
	ArrayList<TeamModel> arrTeamModel = new ArrayList<TeamModel>();
	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	Document doc = null;
	/**
	 * Running total of field 3 of the teams built so far, passed as the first argument of each new
	 * TeamModel; getTeamList resets it to 0 before rebuilding.
	 */
	int n = 0;
	ImageView team_refresh = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		ActivityUtils.addActivity(this);

		setContentView(R.layout.activity_teamexpand);

		// The indicator stays open until a callback calls success().
		TaskGPSMonitor.getInstance(1, TeamExpandActivity.this).start("数据加载中...");

		title = (TextView) findViewById(R.id.carlist_title_text);
		title.setText(ActivityUtils.getResString(R.string.teamlist_title_label));

		// The callback Bundle holds the response text under "key", where "-1" marks a network
		// failure, and a request label under "type".
		GPSAppService.getInstance().getAllCars(new JQuery.TaskListener() {
			@Override
			public void callBack(Object obj) {
				Bundle bundle = (Bundle) obj;
				String result = (String) bundle.get("key");
				String type = (String) bundle.get("type");
				Log.i("TeamListAcitvity", "执行" + type);

				if (!result.equals("-1")) {
					getTeamList(result);
				} else {
					Toast.makeText(TeamExpandActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
					TaskGPSMonitor.getInstance(1, TeamExpandActivity.this).success();
				}
			}
		});

		team_refresh = (ImageView) findViewById(R.id.imageView_team_refresh);
		team_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A refresh repeats the initial load with the localized loading text.
				TaskGPSMonitor.getInstance(1, TeamExpandActivity.this).start(ActivityUtils.getResString(R.string.loading));
				GPSAppService.getInstance().getAllCars(new JQuery.TaskListener() {
					@Override
					public void callBack(Object obj) {
						Bundle bundle = (Bundle) obj;
						String result = (String) bundle.get("key");
						String type = (String) bundle.get("type");
						Log.i("TeamListAcitvity", ActivityUtils.getResString(R.string.execute) + type);

						if (!result.equals("-1")) {
							getTeamList(result);
						} else {
							Toast.makeText(TeamExpandActivity.this, ActivityUtils.getResString(R.string.net_error), Toast.LENGTH_SHORT).show();
							TaskGPSMonitor.getInstance(1, TeamExpandActivity.this).success();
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

	/**
	 * Parses the team and car XML, then always goes on to the GPS request, even when parsing
	 * threw; that error is only logged, and the teams already held are kept.
	 */
	public void getTeamList(String result) {
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.parse(new ByteArrayInputStream(result.getBytes()));
			Element element = doc.getDocumentElement();
			NodeList teamList = element.getElementsByTagName("T");
			NodeList carList = element.getElementsByTagName("C");

			// Teams are rebuilt only when the number of T elements changes. If a refresh returns
			// the same count, the existing TeamModel objects stay, and only their positions are
			// updated below.
			if (teamList.getLength() != this.arrTeamModel.size()) {
				this.arrTeamModel.clear();
				n = 0;
				for (int i = 0; i < teamList.getLength(); i++) {
					Node teamnode = teamList.item(i);
					String[] teamstr = teamnode.getTextContent().split(";");
					TeamModel teammodel = new TeamModel(n, teamstr, carList);
					arrTeamModel.add(teammodel);
					// Example: teams whose field 3 is 3 and 5 are built with offsets 0 and 3, and
					// n ends at 8. A non-numeric field 3 throws, is caught below, and leaves the
					// teams built so far.
					n += Integer.parseInt(teamstr[3]);
				}
			}
		} catch (Exception e) {
			Log.d("TeamExpandActivity", "TeamExpandActivity.java--124行，解析XML出错!");
		}

		// Positions are requested only after the team list is in place, so that they can be
		// matched to its cars.
		GPSAppService.getInstance().getNewGPS(new JQuery.TaskListener() {
			@Override
			public void callBack(Object obj) {
				Bundle bundle = (Bundle) obj;
				String result = (String) bundle.get("key");
				String type = (String) bundle.get("type");
				Log.i("TeamExpandActivity", ActivityUtils.getResString(R.string.execute) + type);

				if (!result.equals("-1")) {
					try {
						builder = factory.newDocumentBuilder();
						doc = builder.parse(new ByteArrayInputStream(result.getBytes()));
						Element element = doc.getDocumentElement();
						// Each D element's text is split on ';' into a PointModel and matched by
						// CarID against every car of every team, so a car listed in two teams is
						// updated in both.
						NodeList nodeList = element.getElementsByTagName("D");
						for (int i = 0; i < nodeList.getLength(); i++) {
							Node node = (Node) nodeList.item(i);
							String[] str = node.getTextContent().split(";");
							PointModel pointmodel = new PointModel(str);

							// copy the latest position data onto every matching car
							for (int j = 0; j < arrTeamModel.size(); j++) {
								// This loop variable n hides the field n; the field is not changed
								// here.
								for (int n = 0; n < arrTeamModel.get(j).carList.size(); n++) {
									if (pointmodel.CarID.equals(arrTeamModel.get(j).carList.get(n).CarID)) {
										arrTeamModel.get(j).carList.get(n).GpsTime = pointmodel.GpsTime;
										arrTeamModel.get(j).carList.get(n).rx = pointmodel.rx;
										arrTeamModel.get(j).carList.get(n).ry = pointmodel.ry;
										arrTeamModel.get(j).carList.get(n).wx = pointmodel.wx;
										arrTeamModel.get(j).carList.get(n).wy = pointmodel.wy;
										arrTeamModel.get(j).carList.get(n).Direction = pointmodel.Direction;
										arrTeamModel.get(j).carList.get(n).DirectionStr = pointmodel.DirectionStr;
										arrTeamModel.get(j).carList.get(n).Speed = pointmodel.Speed;
										arrTeamModel.get(j).carList.get(n).Status = pointmodel.Status;
										arrTeamModel.get(j).carList.get(n).carDispType = pointmodel.carDispType;
									}
								}
							}
						}
					} catch (Exception e) {
						Log.d("TeamExpandActivity", "TeamExpandActivity.java--236行，解析XML出错!");
					}

					// Runs even when position parsing failed, showing the team data as it stands.
					refreshListView(arrTeamModel);
				} else {
					TaskGPSMonitor.getInstance(1, TeamExpandActivity.this).success();
				}
			}
		});
	}

	/**
	 * Each call installs a new adapter, so groups that were expanded are collapsed again after a
	 * refresh.
	 */
	public void refreshListView(ArrayList<TeamModel> arrTeamModel) {
		exList = (ExpandableListView) findViewById(R.id.expandableListView);
		TeamExpendAdapter adapter = new TeamExpendAdapter(this, arrTeamModel);
		exList.setAdapter(adapter);
		exList.setGroupIndicator(null);
		exList.setDivider(null);
		exList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// keep only the newly expanded group open
				int n = exList.getAdapter().getCount();
				for (int i = 0; i <= n; i++) {
					if (i != groupPosition) {
						// Collapsing every index except groupPosition closes whichever other group
						// was open.
						exList.collapseGroup(i);
					}
				}
			}
		});

		// Tapping a car makes it the shared current car, shows its number in the title, loads its
		// details and, if GPSMonitorApp.onlyTabHost is set, switches to tab 1.
		exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				TaskGPSMonitor.getInstance(1, TeamExpandActivity.this).start(ActivityUtils.getResString(R.string.loading));
				GPSMonitorApp.carModel = ((TeamModel) parent.getAdapter().getItem(groupPosition)).carList.get(childPosition);
				title.setText(ActivityUtils.getResString(R.string.Current_vehicle) + "-" + GPSMonitorApp.carModel.CarNO);

				GPSAppService.getInstance().getCarInfo(GPSMonitorApp.carModel.CarID, new JQuery.TaskListener() {
					@Override
					public void callBack(Object obj) {
						Bundle bundle = (Bundle) obj;
						String result = (String) bundle.get("key");
						String type = (String) bundle.get("type");
						// Closed before the result is checked, so the indicator ends on both
						// success and failure.
						TaskGPSMonitor.getInstance(1, TeamExpandActivity.this).success();
						Log.i("MonitorActivity", ActivityUtils.getResString(R.string.execute) + type);

						if (!result.equals("-1")) {
							getCarInfo(result);
							if(GPSMonitorApp.onlyTabHost != null) {
								GPSMonitorApp.onlyTabHost.setCurrentTab(1);
							}
						} else {
							Toast.makeText(TeamExpandActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
						}
					}
				});

				// Returning false leaves the click unconsumed, so the list's default handling
				// still runs.
				return false;
			}
		});

		// With no teams, nothing is preselected and the indicator is simply closed.
		if (arrTeamModel == null || arrTeamModel.size() == 0) {
			TaskGPSMonitor.getInstance(1, TeamExpandActivity.this).success();
		} else {
			// preselect the first car of the first or second team
			if (arrTeamModel.get(0).carList.size() > 0) {
				GPSMonitorApp.carModel = arrTeamModel.get(0).carList.get(0);
			} else if (arrTeamModel.size() > 1 && arrTeamModel.get(1).carList.size() > 0) {
				GPSMonitorApp.carModel = arrTeamModel.get(1).carList.get(0);
			} else {
				TaskGPSMonitor.getInstance(1, TeamExpandActivity.this).success();
				return;
			}
			title.setText(ActivityUtils.getResString(R.string.Current_vehicle) + "-" + GPSMonitorApp.carModel.CarNO);
			// Unlike a tap on a car, this preselection load does not switch tabs.
			GPSAppService.getInstance().getCarInfo(GPSMonitorApp.carModel.CarID, new JQuery.TaskListener() {
				@Override
				public void callBack(Object obj) {
					Bundle bundle = (Bundle) obj;
					String result = (String) bundle.get("key");
					String type = (String) bundle.get("type");
					TaskGPSMonitor.getInstance(1, TeamExpandActivity.this).success();
					Log.i("MonitorActivity", "执行" + type);

					if (!result.equals("-1")) {
						getCarInfo(result);
					} else {
						Toast.makeText(TeamExpandActivity.this, ActivityUtils.getResString(R.string.net_error), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * Joins the text of all D elements with ';' into one string and builds
	 * GPSMonitorApp.carInfoModel from it. Example: D texts "a" and "b" give "a;b;", trimmed to
	 * "a;b". With no D element carstr is empty, substring(0, -1) throws, and the exception is
	 * caught and logged, leaving carInfoModel unchanged.
	 */
	public void getCarInfo(String result) {
		String carstr = "";

		try {
			builder = factory.newDocumentBuilder();
			doc = builder.parse(new ByteArrayInputStream(result.getBytes()));
			Element element = doc.getDocumentElement();
			NodeList carinfoList = element.getElementsByTagName("D");

			for (int i = 0; i < carinfoList.getLength(); i++) {
				Node teamnode = carinfoList.item(i);
				carstr += teamnode.getTextContent().toString() + ";";
			}

			carstr = carstr.substring(0, carstr.length() - 1);
			GPSMonitorApp.carInfoModel = new CarInfoModel(carstr);
		} catch (Exception e) {
			Log.d("TeamExpandActivity", "TeamExpandActivity.java--212行，解析XML出错!");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event of a press is handled here; key repeats and other keys go to
		// the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(ActivityUtils.getResString(R.string.warning).toString())
				.setMessage(ActivityUtils.getResString(R.string.areyousuretoquit).toString())
				.setPositiveButton(ActivityUtils.getResString(R.string.ok).toString(), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Ends the whole app process, not just this activity.
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				})
				.setNegativeButton(ActivityUtils.getResString(R.string.cancel).toString(), null);

			AlertDialog alert = builder.create();
			alert.show();
			// Consuming the back key keeps the activity open when the dialog is cancelled.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
