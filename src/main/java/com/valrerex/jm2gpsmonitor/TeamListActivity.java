/*
 * Shows teams in a plain ListView and opens CarListActivity for the team that is tapped. onCreate
 * opens a progress indicator and requests all cars from GPSAppService. The callback passes the XML
 * to getTeamList, then closes the indicator. getTeamList builds a TeamModel for each T element,
 * attaches a TeamAdapter and sets a click listener that hands the chosen TeamModel on as a
 * Parcelable extra. The back key asks for confirmation before ending the process.
 */
package com.valrerex.jm2gpsmonitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valrerex.jm2gpsmonitor.asynctask.JQuery;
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

public class TeamListActivity extends Activity {
	DocumentBuilder builder;
	ListView mListView = null;
	/**
	 * Only appended to; neither it nor n is reset, and getTeamList is called once per onCreate.
	 */
	ArrayList<TeamModel> arrTeamModel = new ArrayList<TeamModel>();
	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	Document doc = null;
	/**
	 * Running total of field 3 of the teams added so far, passed as the first argument of each
	 * TeamModel.
	 */
	int n = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		ActivityUtils.addActivity(this);

		setContentView(R.layout.activity_teamlist);

		TaskGPSMonitor.getInstance(1, TeamListActivity.this).start(ActivityUtils.getResString(R.string.loading));
		
		GPSAppService.getInstance().getAllCars(new JQuery.TaskListener() {
			@Override
			public void callBack(Object obj) {
				Bundle bundle = (Bundle) obj;
				String result = (String) bundle.get("key");
				String type = (String) bundle.get("type");
				Log.i("TeamListAcitvity", "执行" + type);

				// Runs for every response, with no check for "-1". Any parse failure is caught
				// inside getTeamList, and the list is then left without an adapter.
				getTeamList(result);
				TaskGPSMonitor.getInstance(1, TeamListActivity.this).success();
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event of a press opens the quit dialog; other keys and repeats go to
		// the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(ActivityUtils.getResString(R.string.warning).toString())
				.setMessage(ActivityUtils.getResString(R.string.areyousuretoquit).toString())
				.setPositiveButton(ActivityUtils.getResString(R.string.ok).toString(), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				})
				.setNegativeButton(ActivityUtils.getResString(R.string.cancel).toString(), null);

			AlertDialog alert = builder.create();
			alert.show();
			// Consuming the key keeps the activity open if the dialog is cancelled.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The adapter and click listener are attached only after every team has parsed; an exception
	 * on any team skips both.
	 */
	public void getTeamList(String result) {
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.parse(new ByteArrayInputStream(result.getBytes()));
			Element element = doc.getDocumentElement();
			NodeList teamList = element.getElementsByTagName("T");
			NodeList carList = element.getElementsByTagName("C");

			for (int i = 0; i < teamList.getLength(); i++) {
				Node teamnode = teamList.item(i);
				String[] teamstr = teamnode.getTextContent().split(";");
				TeamModel teammodel = new TeamModel(n, teamstr, carList);
				arrTeamModel.add(teammodel);
				// Example: teams whose field 3 is 2 and 4 get offsets 0 and 2.
				n += Integer.parseInt(teamstr[3]);
			}

			mListView = (ListView) findViewById(R.id.listView);
			mListView.setAdapter(new TeamAdapter(this, arrTeamModel));

			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View v, int index, long arg3) {
					Intent intent = new Intent();
					Bundle myBundelForName = new Bundle();
					// getItem must return a TeamModel, which putParcelable requires to be
					// Parcelable; CarListActivity reads it back under "teamModel".
					myBundelForName.putParcelable("teamModel", (TeamModel) arg0.getAdapter().getItem(index));
					intent.putExtras(myBundelForName);
					intent.setClass(TeamListActivity.this, CarListActivity.class);
					startActivity(intent);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
