/*
 * Exercises the two live-monitor screens, one per map library, with a car made current through
 * AppFlow. Each test checks the initial map centre and waits for a poll to move the car's overlay.
 * It then draws that overlay onto an off-screen canvas and taps its pixel so the car-info dialog
 * opens, and walks the map-type menu, the call button and the back-button prompt. The Baidu test
 * also seeds an offline map pack, checks the coordinate conversion, and sends a driver message
 * through the server. A third test checks that the converter returns null for coordinates it
 * cannot parse.
 */
package com.valrerex.jm2gpsmonitor;

import static com.valrerex.jm2gpsmonitor.AppFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valrerex.jm2gpsmonitor.models.CarModel;
import com.valrerex.jm2gpsmonitor.overlay.BGPSCarOverlay;
import com.valrerex.jm2gpsmonitor.overlay.GGPSCarOverlay;
import com.valrerex.jm2gpsmonitor.utils.BaiduAPIConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Consumer;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class MonitorTest {

	/** Lays the map out, draws the car's overlay as the map does, and taps the map where it was drawn. */
	private static String drawAndTapCar(View mapView, Supplier<Point> where, Consumer<Canvas> draw) throws Exception {
		// A fixed 480 by 640 layout matches the bitmap the overlay is drawn on, so the pixel the
		// projection gives for the car is the spot the draw used.
		mapView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
		mapView.layout(0, 0, 480, 640);
		// The overlay is drawn before the tap, as in a real map frame; the tap point is computed
		// only after that draw.
		draw.accept(new Canvas(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888)));
		Point car = where.get();
		// A down and an up at the same pixel form a tap on the car.
		mapView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, car.x, car.y, 0));
		mapView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, car.x, car.y, 0));
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		TextView address = (TextView) info.findViewById(R.id.carinfo_address);
		// The address line shows a loading text at first and is filled in later, so the result
		// waits until that text is gone.
		AppFlow.waitFor("address", () -> !address.getText().toString().contains("加载"));
		return ((TextView) info.findViewById(R.id.carinfo_text)).getText() + "\n" + address.getText();
	}

	private static void chooseMapType(Activity activity, int item) {
		activity.findViewById(R.id.imageView_swith_maptype).performClick();
		// The list click picks the map type by position; idling the main looper lets the work it
		// posts run before the caller checks the map.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertCalls(Activity activity) {
		activity.findViewById(R.id.callPhone).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		// The dial intent must use ACTION_CALL with the number as a tel: URI; the same number is
		// the SMS destination in OrderAndHelpTest.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000001", call.getDataString());
	}

	@Test
	public void googleMonitorDrawsPollsAndTapsTheCar() throws Exception {
		AppFlow.carMadeCurrent();
		GMonitorActivity monitor = Robolectric.buildActivity(GMonitorActivity.class).setup().get();
		assertEquals("当前车辆-粤B12345", text(monitor, R.id.monitor_title_text));
		com.google.android.maps.MapView mapView = (com.google.android.maps.MapView) monitor.findViewById(R.id.gmonitor_MapView);
		GGPSCarOverlay car = (GGPSCarOverlay) mapView.getOverlays().get(0);
		// Positions are E6 integers: latitude 22.538 times one million is 22538000.
		assertEquals(22538000, mapView.getMapCenter().getLatitudeE6());
		assertEquals(114056900, mapView.getMapCenter().getLongitudeE6());

		// Waiting on the overlay's own point shows the poll moves the existing overlay; the map
		// centre follows it to the new latitude.
		AppFlow.waitFor("poll", () -> car.getGeoPoint().getLatitudeE6() == 22539000);
		assertEquals(114058900, car.getGeoPoint().getLongitudeE6());
		assertEquals(22539000, mapView.getMapCenter().getLatitudeE6());

		String info = drawAndTapCar(mapView, () -> mapView.getProjection().toPixels(car.getGeoPoint(), null),
				canvas -> car.draw(canvas, mapView, false));
		// The info text and the address are joined by a newline, so the address must be the last
		// line.
		assertTrue(info, info.contains("车牌号：粤B12345") && info.contains("速度：26km/h") && info.endsWith("地址：深圳市福田区深南大道"));

		chooseMapType(monitor, 1);
		assertTrue(mapView.isSatellite());
		assertCalls(monitor);
		AppFlow.backAsksBeforeQuitting(monitor);
		monitor.onPause();
	}

	@Test
	public void baiduMonitorConvertsPollsTapsAndSendsADriverMessage() throws Exception {
		// An external-storage folder holding one .dat file makes the screen report one installed
		// offline pack in a toast.
		File packs = new File(Environment.getExternalStorageDirectory(), "BaiduMapSdk/Mapdata");
		packs.mkdirs();
		Files.write(new File(packs, "shenzhen.dat").toPath(), new byte[] { 1 });
		AppFlow.carMadeCurrent();
		BMonitorActivity monitor = Robolectric.buildActivity(BMonitorActivity.class).setup().get();
		assertTrue(ShadowToast.showedToast("已安装1个离线包"));
		com.baidu.mapapi.MapView mapView = (com.baidu.mapapi.MapView) monitor.findViewById(R.id.bmapView);
		assertEquals(1, mapView.getChildCount());
		// The car's overlay is added only once the converted position arrives, so the list is
		// empty until then.
		AppFlow.waitFor("converted position", () -> mapView.getOverlays().size() == 1);
		BGPSCarOverlay car = (BGPSCarOverlay) mapView.getOverlays().get(0);
		int lat = car.getGeoPoint().getLatitudeE6(), lng = car.getGeoPoint().getLongitudeE6();
		// The converted point lies near the raw position but not on it, so only a window is
		// checked: latitude between 22.541 and 22.551, longitude between 114.052 and 114.072.
		assertTrue(lat + "," + lng, lat > 22541000 && lat < 22551000 && lng > 114052000 && lng < 114072000);

		// Any change in latitude means a poll moved the car; the longitude must then have grown.
		AppFlow.waitFor("poll", () -> car.getGeoPoint().getLatitudeE6() != lat);
		assertTrue(car.getGeoPoint().getLongitudeE6() > lng);

		String info = drawAndTapCar(mapView, () -> mapView.getProjection().toPixels(car.getGeoPoint(), null),
				canvas -> car.draw(canvas, mapView, false));
		assertTrue(info, info.contains("车牌号：粤B12345") && info.endsWith("地址：深圳市福田区深南大道"));

		// Item 0 turns traffic on; item 1 switches to satellite and turns traffic off again.
		chooseMapType(monitor, 0);
		assertTrue(mapView.isTraffic());
		chooseMapType(monitor, 1);
		assertTrue(mapView.isSatellite() && !mapView.isTraffic());
		assertCalls(monitor);

		monitor.findViewById(R.id.smsSend).performClick();
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发送消息给-粤B12345-车主", ((TextView) message.findViewById(R.id.dialog1_text)).getText().toString());
		((EditText) message.findViewById(R.id.dialog1_edit1)).setText("请回电 ok");
		message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppFlow.waitFor("sent toast", () -> "指令发送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("\\u8bf7\\u56de\\u7535 ok", AppFlow.server().messagesFor("C1").get(0));
		AppFlow.backAsksBeforeQuitting(monitor);
		monitor.onPause();
	}

	@Test
	public void baiduConverterRefusesBadInput() throws Exception {
		AppFlow.server();
		// Non-numeric coordinates make the converter return null instead of a point.
		assertNull(BaiduAPIConverter.getPost("east", "north"));

		// A car whose position the convert API refuses stays off the map; the next car is placed.
		AppFlow.loginScreen();
		com.baidu.mapapi.MapView mapView = new com.baidu.mapapi.MapView(RuntimeEnvironment.getApplication(), null);
		// This overlay is built only for its side effect; its coordinates fail conversion, so it
		// must never join the map.
		new BGPSCarOverlay(new CarModel("C9;粤B9;2015-06-01 08:00:00;1;east;north;0;0;ACC开;0;0;east;north".split(";")),
				null, mapView, mapView.getResources());
		BGPSCarOverlay placed = new BGPSCarOverlay(new CarModel(
				"C1;粤B12345;2015-06-01 08:00:00;1;114.05;22.54;0;0;ACC开;0;0;114.0549;22.537".split(";")), null, mapView, mapView.getResources());
		AppFlow.waitFor("the car that converts", () -> mapView.getOverlays().contains(placed));
		// Once the good car is on the map, a short sleep and a looper idle give any late callback
		// for the refused car time to run before the count.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, mapView.getOverlays().size());
	}
}
