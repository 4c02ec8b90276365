/*
 * Drives the track-replay screens for both map libraries. Dates are chosen through picker dialogs,
 * and the download button fetches seven points for the half hour. A trace overlay is added and
 * drawn, playback ends with the map centred on the last point, and cancel removes the overlay and
 * re-enables the buttons. All draws go to one shared off-screen canvas. The third test types dates
 * straight into the fields to reach the range checks, which answer with toasts, and the no-data
 * cases, which answer with a dialog.
 */
package com.valrerex.jm2gpsmonitor;

import static com.valrerex.jm2gpsmonitor.AppFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.valrerex.jm2gpsmonitor.overlay.BTraceItemizedOverlay;
import com.valrerex.jm2gpsmonitor.overlay.GTraceItemizedOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TrackReplayTest {
	/**
	 * The same 480 by 640 bitmap-backed canvas takes every draw; only the draw result is checked,
	 * not the pixels.
	 */
	private static final Canvas CANVAS = new Canvas(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888));

	/** Picks 2015-06-01 08:00 to 08:30 in the two date fields, as a user does, and downloads. */
	private static void download(Activity hist) throws Exception {
		pick(hist, R.id.histpoints_et_sdatetime, 0);
		pick(hist, R.id.histpoints_et_edatetime, 30);
		assertEquals("2015-06-01 08:00", text(hist, R.id.histpoints_et_sdatetime));
		assertEquals("2015-06-01 08:30", text(hist, R.id.histpoints_et_edatetime));
		hist.findViewById(R.id.histpoints_bt_xiazai).performClick();
	}

	private static void pick(Activity hist, int field, int minute) {
		hist.findViewById(field).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(2015, 5, 1);
		((TimePicker) picker.findViewById(R.id.timepicker)).setCurrentHour(8);
		((TimePicker) picker.findViewById(R.id.timepicker)).setCurrentMinute(minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog's result reach the field before the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}


	@Test
	public void googleReplayDownloadsDrawsPlaysAndCancels() throws Exception {
		AppFlow.carMadeCurrent();
		GHistPointsActivity hist = Robolectric.buildActivity(GHistPointsActivity.class).setup().get();
		com.google.android.maps.MapView mapView = (com.google.android.maps.MapView) hist.findViewById(R.id.hist_GMapView);
		download(hist);
		// The download completes later, so the test waits for both the overlay and all seven
		// points; the half hour yields seven points, the last stamped 08:30:00.
		AppFlow.waitFor("track", () -> mapView.getOverlays().size() == 1 && hist.pointModels.size() == 7);
		assertEquals("2015-06-01 08:30:00", hist.pointModels.get(6).GpsTime);
		GTraceItemizedOverlay track = (GTraceItemizedOverlay) mapView.getOverlays().get(0);
		// The maps Overlay draw with a time returns true when it asks to be drawn again at once.
		assertTrue(track.draw(CANVAS, mapView, false, 0));
		assertEquals(22543000, mapView.getMapCenter().getLatitudeE6());

		hist.findViewById(R.id.histpoints_bt_huifang).performClick();
		// Playback disables the download button until cancel is pressed.
		assertFalse(hist.findViewById(R.id.histpoints_bt_xiazai).isEnabled());
		int last = hist.pointModels.get(6).getGGeoPoint().getLongitudeE6();
		// Playback is over once the map centre's longitude equals the last point's.
		AppFlow.waitFor("car at the last point", () -> mapView.getMapCenter().getLongitudeE6() == last);
		GTraceItemizedOverlay playing = (GTraceItemizedOverlay) mapView.getOverlays().get(0);
		assertTrue(playing.draw(CANVAS, mapView, false, 0));
		hist.findViewById(R.id.histpoints_bt_quxiao).performClick();
		// Cancel removes the trace overlay and enables both buttons again.
		assertEquals(0, mapView.getOverlays().size());
		assertTrue(hist.findViewById(R.id.histpoints_bt_xiazai).isEnabled());
		assertTrue(hist.findViewById(R.id.histpoints_bt_huifang).isEnabled());
		AppFlow.backAsksBeforeQuitting(hist);
	}

	@Test
	public void baiduReplayDownloadsDrawsPlaysAndCancels() throws Exception {
		AppFlow.carMadeCurrent();
		BHistPointsActivity hist = Robolectric.buildActivity(BHistPointsActivity.class).setup().get();
		com.baidu.mapapi.MapView mapView = (com.baidu.mapapi.MapView) hist.findViewById(R.id.hist_BMapView);
		download(hist);
		AppFlow.waitFor("track", () -> mapView.getOverlays().size() == 1 && hist.pointModels.size() == 7);
		BTraceItemizedOverlay track = (BTraceItemizedOverlay) mapView.getOverlays().get(0);
		assertTrue(track.draw(CANVAS, mapView, false, 0));

		hist.findViewById(R.id.histpoints_bt_huifang).performClick();
		int last = hist.pointModels.get(6).getGeoPoint().getLongitudeE6();
		AppFlow.waitFor("car at the last point", () -> mapView.getMapCenter().getLongitudeE6() == last);
		assertTrue(((BTraceItemizedOverlay) mapView.getOverlays().get(0)).draw(CANVAS, mapView, false, 0));
		hist.findViewById(R.id.histpoints_bt_quxiao).performClick();
		assertEquals(0, mapView.getOverlays().size());
		assertTrue(hist.findViewById(R.id.histpoints_bt_huifang).isEnabled());
		AppFlow.backAsksBeforeQuitting(hist);
	}

	@Test
	public void badRangesAndMissingDataAreReported() throws Exception {
		AppFlow.carMadeCurrent();
		GHistPointsActivity hist = Robolectric.buildActivity(GHistPointsActivity.class).setup().get();
		// Text that is not a date, a span of four days and an end before the start each fail
		// before any download: the span exceeds the three-day limit, the other two give the
		// date-error toast.
		assertEquals("日期错误！", downloadToast(hist, "yesterday", "2015-06-01 08:30"));
		assertEquals("查询时间不能超过3天！", downloadToast(hist, "2015-06-01 08:00", "2015-06-05 08:00"));
		assertEquals("日期错误！", downloadToast(hist, "2015-06-01 08:30", "2015-06-01 08:00"));

		// Playback before any download has no points and says so in a dialog.
		hist.findViewById(R.id.histpoints_bt_huifang).performClick();
		assertEquals("没有数据！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// For a valid range that yields no points the answer comes later as a dialog, so the toast
		// result is ignored and the test waits for a dialog newer than before.
		downloadToast(hist, "2015-06-02 08:00", "2015-06-02 08:30");
		assertEquals("没有数据！", shadowOf(AppFlow.waitForMessageAfter("no-data message", before)).getMessage().toString());
	}

	private static String downloadToast(Activity hist, String start, String end) {
		((EditText) hist.findViewById(R.id.histpoints_et_sdatetime)).setText(start);
		((EditText) hist.findViewById(R.id.histpoints_et_edatetime)).setText(end);
		hist.findViewById(R.id.histpoints_bt_xiazai).performClick();
		// The range checks answer with a toast during the click, so the latest toast is the reply
		// to this download.
		return ShadowToast.getTextOfLatestToast();
	}
}
