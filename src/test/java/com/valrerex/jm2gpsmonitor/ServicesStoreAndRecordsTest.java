/*
 * Checks the layers below the screens: the blocking service clients against the server, the
 * command store and a second database helper, and the record models' parsing and parcel round
 * trips. Records arrive as semicolon-separated strings split into field arrays. The expected
 * values show how raw fields become display text, such as a large speed value becoming a stop
 * duration. The model and count helpers close every store cursor, and parcels are rewound to
 * position 0 before reading back.
 */
package com.valrerex.jm2gpsmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.valrerex.jm2gpsmonitor.db.DatabaseUtil;
import com.valrerex.jm2gpsmonitor.db.DbHelper;
import com.valrerex.jm2gpsmonitor.models.BHPointModel;
import com.valrerex.jm2gpsmonitor.models.CarInfoModel;
import com.valrerex.jm2gpsmonitor.models.CarModel;
import com.valrerex.jm2gpsmonitor.models.GHPointModel;
import com.valrerex.jm2gpsmonitor.models.LastPointModel;
import com.valrerex.jm2gpsmonitor.models.OrderSmsModel;
import com.valrerex.jm2gpsmonitor.models.PointModel;
import com.valrerex.jm2gpsmonitor.models.TeamModel;
import com.valrerex.jm2gpsmonitor.services.CarService;
import com.valrerex.jm2gpsmonitor.services.GeoServer;
import com.valrerex.jm2gpsmonitor.services.TeamService;
import com.valrerex.jm2gpsmonitor.services.UserService;
import com.valrerex.jm2gpsmonitor.utils.ActivityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class ServicesStoreAndRecordsTest {
	/**
	 * Field 6, 1000020530, reads as a stop lasting 02:05:30, and field 7, 3, as south-east; the
	 * last two fields are the converted longitude and latitude.
	 */
	private static final String CAR = "C1;粤B12345;2015-06-01 08:00:00.0;1;114.05;22.54;1000020530;3;ACC开;0;0;114.0549;22.5370";
	/**
	 * A point has no plate, so each field sits one place left of the car's: 23 at index 5 reads as
	 * 23km/h, and 7 at index 6 as north-west.
	 */
	private static final String POINT = "C1;2015-06-01 08:05:00.0;1;114.052;22.541;23;7;ACC关;1;2;114.0569;22.538;1";

	@Test
	public void blockingServiceClientsGetTheServersData() throws Exception {
		AppFlow.server();
		AppFlow.loginScreen();
		// A successful login reply begins with "1;" and an id that differs for each account.
		assertTrue(CarService.getInstance().login("driver", "888888").startsWith("1;U4"));
		assertTrue(CarService.getInstance().getNewGPS().contains("<D>C2;2015-06-01 08:05:00;"));
		assertTrue(CarService.getInstance().getLastGPS("C1").startsWith("<R><D>C1;2015-06-01 08:10:00;"));
		assertTrue(CarService.getInstance().getCarInfo("C2").contains("粤B23456;13800000002"));
		// A Chinese name and a password with reserved URL characters reach the server as typed.
		assertTrue(CarService.getInstance().login("李四", "a&b c+1").startsWith("1;U5"));

		assertTrue(TeamService.getInstance().login("fleet", "654321").startsWith("1;U2"));
		assertEquals(2, TeamService.getInstance().getAllCars().getElementsByTagName("T").getLength());
		assertEquals(4, TeamService.getInstance().getNewGPS().getElementsByTagName("D").getLength());
		assertTrue(TeamService.getInstance().getCarInfo("C4").contains("粤B45678"));
		assertTrue(TeamService.getInstance().login("车队二", "a&b c+1").startsWith("1;U6"));

		UserService users = UserService.getInstance();
		assertEquals("0", users.sysLogin("service", "111111"));
		assertTrue(users.fkLogin("service", "111111").startsWith("1;U3"));
		// Splitting on the tag leaves one piece before the first tag, so four tags give five
		// pieces, hence minus one.
		assertEquals(4, users.getAllCars().split("<C>").length - 1);
		assertEquals(4, users.getNewGPS().split("<D>").length - 1);
		assertTrue(users.getCarInfo("C3").contains("粤B34567"));
		// checkPwd answers "1" for the password this account logged in with and "0" for another.
		assertEquals("1", users.checkPwd("111111"));
		assertEquals("0", users.checkPwd("654321"));
		assertTrue(users.fkLogin("客服", "a&b c+1").startsWith("1;U7"));

		assertTrue(new GeoServer().actAddress("114.12", "22.57").contains("深圳市罗湖区人民南路"));
	}

	@Test
	public void commandStoreFillsFromTheAssetListOfTheLanguageAndEdits() {
		DbHelper store = new DbHelper(RuntimeEnvironment.getApplication());
		// The global language setting decides which asset list onInitDB reads.
		ActivityUtils.LANGUAGE = "en";
		store.onInitDB(RuntimeEnvironment.getApplication().getResources());
		assertEquals("Query live image", store.getAll().get(0).name);
		ActivityUtils.LANGUAGE = "zh_cn";
		store.onInitDB(RuntimeEnvironment.getApplication().getResources());
		assertEquals(15, store.getCount());
		assertEquals("设置报警号码", model(store.selectById("2")).name);
		assertEquals("ARM", model(store.selectByName("设防")).value);
		assertEquals(15, count(store.select()));

		OrderSmsModel order = model(store.selectById("10"));
		// Row 10's fields are reused under id 16 and a new name, so insert, update and delete(16)
		// bring the count back to 15.
		order.id = "16";
		order.name = "测试";
		store.insert(order);
		order.value = "TEST";
		store.update(order);
		assertEquals("TEST", model(store.selectByName("测试")).value);
		store.delete(16);
		assertEquals(15, store.getCount());
		store.deleteAll();
		assertEquals(0, store.getCount());
	}

	@Test
	public void databaseUtilCreatesFetchesUpdatesAndDeletes() throws Exception {
		DbHelper store = new DbHelper(RuntimeEnvironment.getApplication());
		store.getCount(); // the command store made the file first
		// Closed before DatabaseUtil opens the same database file.
		store.close();
		DatabaseUtil util = new DatabaseUtil(RuntimeEnvironment.getApplication());
		Document orders = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(RuntimeEnvironment.getApplication().getAssets().open("ordersms.xml"));
		// Builds the model from the first order element of the bundled asset.
		OrderSmsModel order = new OrderSmsModel((Element) orders.getElementsByTagName("order").item(0));
		assertTrue(util.createOrderSMS(order) >= 0);
		assertEquals(1, count(util.fetchAllStudents()));
		order.value = "CHANGED";
		assertTrue(util.updateOrder(order));
		assertEquals("CHANGED", model(util.fetchOrder(order.id)).value);
		assertTrue(util.deleteStudent(order.id));
		assertEquals(0, count(util.fetchOrder(order.id)));
		util.close();
	}

	@Test
	public void carRecordsParseSpeedDirectionAndTimeAndUpdateFromAPoint() throws Exception {
		AppFlow.loginScreen();
		CarModel car = new CarModel(CAR.split(";"));
		// The trailing ".0" fraction is cut off the time.
		assertEquals("2015-06-01 08:00:00", car.GpsTime);
		assertEquals("停止(02时05分30秒)", car.Speed);
		assertEquals("东南方向", car.DirectionStr);
		assertEquals("离线", car.carDispType);

		PointModel point = new PointModel(POINT.split(";"));
		assertEquals("23km/h", point.Speed);
		assertEquals("西北方向", point.DirectionStr);
		assertEquals("在线", point.carDispType);

		// The update takes position, speed, direction, status and alarm fields from the point but
		// keeps the car's own GpsTime, as the check below shows.
		car.updateCarModel(point);
		assertEquals(Arrays.asList("114.052", "22.541", "23km/h", "7", "西北方向", "ACC关", "1", "2", "114.0569", "22.538"),
				Arrays.asList(car.rx, car.ry, car.Speed, car.Direction, car.DirectionStr, car.Status, car.Alarm, car.AlarmHandle, car.wx, car.wy));
		assertEquals("2015-06-01 08:00:00", car.GpsTime);

		CarModel copy = roundTrip(car, CarModel.CREATOR);
		assertEquals(car.CarNO + car.Speed + car.wy + car.carDispType, copy.CarNO + copy.Speed + copy.wy + copy.carDispType);
		assertEquals(point.DirectionStr, roundTrip(point, PointModel.CREATOR).DirectionStr);
	}

	@Test
	public void trackPointsParseAndSurviveParcels() {
		AppFlow.loginScreen();
		String[] raw = "C1;2015-06-01 08:10:00;1;114.054;22.542;1000000005;2;ACC开;0;0;114.0589;22.539".split(";");
		GHPointModel g = new GHPointModel(raw);
		assertEquals("停止(05秒)", g.Speed);
		assertEquals("东方向", g.DirectionStr);
		// The GeoPoint is built from the last two fields: latitude 22.539 becomes 22539000, and
		// longitude 114.0589 becomes 114058900 in the Baidu model.
		assertEquals(22539000, g.getGGeoPoint().getLatitudeE6());
		assertEquals(g.wx, roundTrip(g, GHPointModel.CREATOR).wx);
		BHPointModel b = new BHPointModel(raw);
		assertEquals("停止(05秒)", b.Speed);
		assertEquals(114058900, b.getGeoPoint().getLongitudeE6());
		assertEquals(b.Speed, roundTrip(b, BHPointModel.CREATOR).Speed);

		// This list puts latitude before longitude; direction "7" again reads as north-west, and
		// the trailing "true" as online.
		LastPointModel last = new LastPointModel(new ArrayList<String>(Arrays.asList(
				"C1", "2015-06-01 08:10:00", "1", "22.542", "114.054", "30", "7", "ACC开", "0", "0", "true")));
		assertEquals("西北方向", last.Direction);
		assertEquals("在线", last.isOnline);
	}

	@Test
	public void carInfoAndTeamRecordsSplitTheirFields() throws Exception {
		AppFlow.loginScreen();
		// Fields named by their index show which position feeds each property: carColor comes from
		// index 10, driver from 17 and mustBeCar from 31.
		String[] fields = new String[32];
		for (int i = 0; i < 32; i++) {
			fields[i] = "f" + i;
		}
		CarInfoModel info = new CarInfoModel(String.join(";", fields));
		assertEquals(Arrays.asList("f0", "f1", "f2", "f10", "f15", "f17", "f19", "f27", "f31"), Arrays.asList(info.carID, info.carNO,
				info.simNO, info.carColor, info.overServiceTime, info.driver, info.driverMobile, info.buyTime, info.mustBeCar));
		// A null record gives a model with null fields rather than an exception.
		assertNull(new CarInfoModel((String) null).carID);

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(
				("<R><C>" + CAR + "</C><C>" + CAR.replace("C1;粤B12345", "C2;粤B2") + "</C><C>"
						+ CAR.replace("C1;粤B12345", "C3;粤B3") + "</C></R>").getBytes("UTF-8")));
		// From these arguments the team takes the second and third C records and skips the first.
		TeamModel second = new TeamModel(1, "T2;二车队;1;2".split(";"), doc.getElementsByTagName("C"));
		assertEquals(Arrays.asList("粤B2", "粤B3"), Arrays.asList(second.carList.get(0).CarNO, second.carList.get(1).CarNO));
		TeamModel copy = roundTrip(second, TeamModel.CREATOR);
		assertEquals("二车队", copy.teamName);
		assertEquals("粤B3", copy.carList.get(1).CarNO);
	}

	/** The caller owns the store's cursors: a leaked one ends the process (the app's StrictMode). */
	private static OrderSmsModel model(Cursor cursor) {
		OrderSmsModel model = new OrderSmsModel(cursor);
		cursor.close();
		return model;
	}

	private static int count(Cursor cursor) {
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
		// Writing leaves the position at the end; resetting it to 0 lets the creator read the
		// fields back in the order they were written.
		Parcel parcel = Parcel.obtain();
		value.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		return creator.createFromParcel(parcel);
	}
}
