/*
 * Robolectric tests of the vehicle screens, driven through AppFlow: the tabs MainActivity builds
 * per account kind and map type, car list rows and taps, the team tree and team list, empty lists
 * that must still close their loading dialog, and the car info text. Answers arrive on the main
 * looper, so tests wait on GPSMonitorApp's static fields, clearing carInfoModel first so only a
 * fresh answer ends the wait; map_type is set back to 0 after use.
 */
package com.valrerex.jm2gpsmonitor;

import static com.valrerex.jm2gpsmonitor.AppFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.valrerex.jm2gpsmonitor.models.CarModel;
import com.valrerex.jm2gpsmonitor.models.TeamModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class CarScreensTest {

	/**
	 * Looks up a tab by its label and returns the class name of the activity its content intent
	 * opens.
	 */
	private static String tab(MainActivity main, String label) {
		ShadowTabHost tabs = shadowOf((TabHost) main.findViewById(android.R.id.tabhost));
		return shadowOf(tabs.getSpecByTag(label)).getContentAsIntent().getComponent().getClassName();
	}

	/**
	 * Sets map_type and the type extra before MainActivity is built; both decide which screens its
	 * tabs open.
	 */
	private static MainActivity main(String type, int mapType) {
		AppFlow.loginScreen();
		GPSMonitorApp.map_type = mapType;
		Intent intent = new Intent().putExtra("type", type);
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	@Test
	public void mainTabsFollowAccountKindAndMapType() {
		MainActivity main = main("login-3", 0);
		assertEquals(CarListActivity.class.getName(), tab(main, "车辆"));
		assertEquals(GMonitorActivity.class.getName(), tab(main, "监控"));
		assertEquals(GHistPointsActivity.class.getName(), tab(main, "轨迹"));
		assertEquals(OrderActivity.class.getName(), tab(main, "指令"));
		assertEquals(SysHelpActivity.class.getName(), tab(main, "帮助"));
		// The login-2 kind gets the same car list tab as login-3.
		assertEquals(CarListActivity.class.getName(), tab(main("login-2", 0), "车辆"));

		// With the login-1 kind and map type 1 the vehicle tab becomes the team tree, and the
		// monitor and track tabs switch to their B-prefixed screens.
		main = main("login-1", 1);
		assertEquals(TeamExpandActivity.class.getName(), tab(main, "车辆"));
		assertEquals(BMonitorActivity.class.getName(), tab(main, "监控"));
		assertEquals(BHistPointsActivity.class.getName(), tab(main, "轨迹"));
		GPSMonitorApp.map_type = 0;

		AppFlow.backAsksBeforeQuitting(main);
	}

	@Test
	public void carListShowsTheCarsAndATapMakesACarCurrent() throws Exception {
		// The main screen is built first so the tab switch a tap causes can be checked on its tab
		// host.
		MainActivity main = main("login-2", 0);
		CarListActivity list = AppFlow.carMadeCurrent();
		ListView listView = (ListView) list.findViewById(R.id.listView);
		// The fleet account lists four cars; row 0 is rendered through CarAdapter, plate with
		// online state over status and speed lines.
		assertEquals(4, listView.getAdapter().getCount());
		View row = listView.getAdapter().getView(0, null, listView);
		assertEquals("粤B12345(在线)", ((android.widget.TextView) row.findViewById(R.id.TextView01)).getText().toString());
		assertEquals("状态：ACC开,定位\n速度：23km/h", ((android.widget.TextView) row.findViewById(R.id.TextView02)).getText().toString());
		assertEquals("粤B12345", GPSMonitorApp.carModel.CarNO);
		assertEquals("13800000001", GPSMonitorApp.carInfoModel.simNO);
		assertEquals("当前车辆-粤B12345", text(list, R.id.carlist_title_text));

		// Tapping position 2 makes the third car current at once while its info comes back later,
		// so only the info is waited for; the tap also moves the main screen to tab 1.
		listView.performItemClick(listView.getAdapter().getView(2, null, listView), 2, 2);
		assertEquals("粤B34567", GPSMonitorApp.carModel.CarNO);
		AppFlow.waitFor("info of the tapped car", () -> "13800000003".equals(GPSMonitorApp.carInfoModel.simNO));
		assertEquals(1, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());

		// Refresh reloads the list and makes the first car current again.
		list.findViewById(R.id.imageView_car_refresh).performClick();
		AppFlow.waitFor("refreshed list", () -> "粤B12345".equals(GPSMonitorApp.carModel.CarNO));
		AppFlow.waitFor("info", () -> "13800000001".equals(GPSMonitorApp.carInfoModel.simNO));
		assertEquals(4, ((ListView) list.findViewById(R.id.listView)).getAdapter().getCount());
		AppFlow.backAsksBeforeQuitting(list);
	}

	@Test
	public void teamTreeKeepsOneGroupOpenAndATapMakesACarCurrent() throws Exception {
		MainActivity main = main("login-1", 0);
		AppFlow.logIn("service", "111111", R.id.type_fk);
		GPSMonitorApp.carInfoModel = null;
		TeamExpandActivity tree = Robolectric.buildActivity(TeamExpandActivity.class).setup().get();
		AppFlow.waitFor("first car info", () -> GPSMonitorApp.carInfoModel != null);
		ExpandableListView groups = (ExpandableListView) tree.findViewById(R.id.expandableListView);
		// Two teams; the group row at index 1 shows the second team's name and its car count of 2.
		assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
		View team = groups.getExpandableListAdapter().getGroupView(1, false, null, groups);
		assertEquals("二车队", ((android.widget.TextView) team.findViewById(R.id.TextView01)).getText().toString());
		assertEquals("总数：2", ((android.widget.TextView) team.findViewById(R.id.TextView02)).getText().toString());

		// Expanding group 1 after group 0 leaves only group 1 open.
		groups.expandGroup(0);
		groups.expandGroup(1);
		assertFalse(groups.isGroupExpanded(0));
		assertTrue(groups.isGroupExpanded(1));

		// With only group 1 open, flat positions run group 0, group 1, then its two cars at 2 and
		// 3, so position 3 picks the team's second car.
		groups.performItemClick(null, 3, 3);
		assertEquals("粤B45678", GPSMonitorApp.carModel.CarNO);
		AppFlow.waitFor("info of the tapped car", () -> "13800000004".equals(GPSMonitorApp.carInfoModel.simNO));
		assertEquals(1, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
		AppFlow.backAsksBeforeQuitting(tree);

		// The account now has one team: the refreshed tree takes its cars from the start of the list.
		AppFlow.logIn("张三", "123456", R.id.type_gr);
		// The same tree screen, built under the earlier login, reloads for the current one.
		tree.findViewById(R.id.imageView_team_refresh).performClick();
		AppFlow.waitFor("rebuilt tree", () -> groups.getExpandableListAdapter().getGroupCount() == 1);
		assertEquals(2, groups.getExpandableListAdapter().getChildrenCount(0));
	}

	@Test
	public void teamTreeOfAnAccountWithoutTeamsClosesItsLoadingDialog() throws Exception {
		// The password holds &, a space and +, which have special meaning in URL query strings;
		// the login must still reach the main screen.
		AppFlow.logIn("客服", "a&b c+1", R.id.type_fk);
		TeamExpandActivity tree = Robolectric.buildActivity(TeamExpandActivity.class).setup().get();
		ExpandableListView groups = (ExpandableListView) tree.findViewById(R.id.expandableListView);
		// An adapter appears once loading has finished, even with no teams, and by then the
		// loading dialog must be closed.
		AppFlow.waitFor("empty tree", () -> groups.getExpandableListAdapter() != null);
		assertEquals(0, groups.getExpandableListAdapter().getGroupCount());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void teamListOpensTheCarListOfATappedTeam() throws Exception {
		AppFlow.logIn("fleet", "654321", R.id.type_cd);
		TeamListActivity teams = Robolectric.buildActivity(TeamListActivity.class).setup().get();
		AppFlow.waitFor("teams", () -> teams.findViewById(R.id.listView) != null
				&& ((ListView) teams.findViewById(R.id.listView)).getAdapter() != null);
		ListView listView = (ListView) teams.findViewById(R.id.listView);
		assertEquals(2, listView.getAdapter().getCount());
		// The quit question leaves the list open, so the tap that follows still works.
		AppFlow.backAsksBeforeQuitting(teams);
		listView.performItemClick(null, 1, 1);
		// The tapped team travels to the car list as a Parcelable extra with its cars in order.
		Intent carList = shadowOf(teams).getNextStartedActivity();
		assertEquals(CarListActivity.class.getName(), carList.getComponent().getClassName());
		TeamModel team = carList.getParcelableExtra("teamModel");
		assertEquals("二车队", team.teamName);
		assertEquals("粤B34567", team.carList.get(0).CarNO);

		GPSMonitorApp.carInfoModel = null;
		// Built from that intent, the car list shows only the team's two cars and makes the first
		// one current.
		CarListActivity cars = Robolectric.buildActivity(CarListActivity.class, carList).setup().get();
		AppFlow.waitFor("info of the team's first car", () -> GPSMonitorApp.carInfoModel != null);
		ListAdapter listed = ((ListView) cars.findViewById(R.id.listView)).getAdapter();
		assertEquals(2, listed.getCount());
		assertEquals("粤B45678", ((CarModel) listed.getItem(1)).CarNO);
		assertEquals("粤B34567", GPSMonitorApp.carModel.CarNO);
		assertEquals("13800000003", GPSMonitorApp.carInfoModel.simNO);
	}

	@Test
	public void carListOfATeamWithoutCarsClosesItsLoadingDialog() throws Exception {
		// Same password as above, for a fleet account whose second team has no cars.
		AppFlow.logIn("车队二", "a&b c+1", R.id.type_cd);
		TeamListActivity teams = Robolectric.buildActivity(TeamListActivity.class).setup().get();
		AppFlow.waitFor("teams", () -> ((ListView) teams.findViewById(R.id.listView)).getAdapter() != null);
		((ListView) teams.findViewById(R.id.listView)).performItemClick(null, 1, 1);
		CarListActivity cars = Robolectric.buildActivity(CarListActivity.class, shadowOf(teams).getNextStartedActivity()).setup().get();
		AppFlow.waitFor("empty car list", () -> ((ListView) cars.findViewById(R.id.listView)).getAdapter() != null);
		assertEquals(0, ((ListView) cars.findViewById(R.id.listView)).getAdapter().getCount());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void carInfoShowsTheLabelledLines() {
		// Semicolon-separated fields; the screen shows fields 0, 1, 10, 8, 17, 19, 20, 22 and 27,
		// in that order, each after its label on a new line.
		String info = "C9;粤B99999;13800000009;M9;1;GT06;GPRS;深圳;小轿车;丰田;白色;仪表台;李工;王经理;2014-01-01;2016-12-31;无;"
				+ "司机甲;0755-1;13900000009;司机乙;0755-2;13910000009;8;地址;传真;公司;2014-02-02;0;无;无;1";
		AppFlow.loginScreen();
		CarInfoActivity activity = Robolectric.buildActivity(CarInfoActivity.class,
				new Intent().putExtra("carInfoStr", info)).setup().get();
		assertEquals("\n车辆编号：C9\n车牌号：粤B99999\n车牌颜色：白色\n车辆类型：小轿车\n司机1：司机甲\n手机1：13900000009"
				+ "\n司机2：司机乙\n手机2：13910000009\n服务到期：2014-02-02", text(activity, R.id.carinfo_text));
		AppFlow.backAsksBeforeQuitting(activity);
	}
}
