/*
 * Covers the command screen and the help screen. The command test rebuilds the command lists and
 * opens OrderActivity for the current car. It swipes between the three grid pages while checking
 * which page dot is lit, and taps commands: some send an SMS at once, others ask through a dialog
 * first. It then feeds SMS-sent results and an incoming SMS broadcast back to the screen. A stub
 * contacts provider turns the sender's number into a contact name in the log. The help test checks
 * only the fixed about texts.
 */
package com.valrerex.jm2gpsmonitor;

import static com.valrerex.jm2gpsmonitor.AppFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.valrerex.jm2gpsmonitor.db.XmlHelper;
import com.valrerex.jm2gpsmonitor.pagescroll.PageControlView;
import com.valrerex.jm2gpsmonitor.pagescroll.ScrollLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderAndHelpTest {

	/** The car's driver as the only contact. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The cursor takes whatever columns the caller asks for, and a row is added only when
			// the lookup path ends in the car's number, so any other sender finds no contact; the
			// single value fills a one-column projection.
			MatrixCursor cursor = new MatrixCursor(projection);
			if (uri.getLastPathSegment().endsWith("13800000001")) {
				cursor.addRow(new Object[] { "王师傅" });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static ShadowSmsManager sms() {
		// Robolectric's shadow of the default SmsManager records the last text sent, which each
		// command check reads.
		return shadowOf(SmsManager.getDefault());
	}

	private static void tapCommand(ScrollLayout pages, int page, int cell) {
		GridView grid = (GridView) pages.getChildAt(page);
		// The cell's view is built from the adapter and passed to the click, as the grid's item
		// listener would receive it.
		grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
	}

	private static void swipe(View view, float from, float to) {
		// A down, a move halfway and an up, 10 ms apart at y=100, form a horizontal swipe; 400 to
		// 40 drags leftward toward the next page.
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 100, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (from + to) / 2, 100, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to, 100, 0));
	}

	private static int focusedDot(PageControlView dots) {
		// Scans the indicator images for the focused drawable resource and returns its index, or
		// -1 when no dot is focused.
		for (int i = 0; i < dots.getChildCount(); i++) {
			int res = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
			if (res == R.drawable.page_indicator_focused) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void commandPagesSwipeAndSendSmsToTheCar() throws Exception {
		AppFlow.carMadeCurrent();
		// the app loads the command lists once a process; each test's application loaded them again
		for (String list : new String[] { "zh_list", "en_list" }) {
			Field field = XmlHelper.class.getDeclaredField(list);
			field.setAccessible(true);
			((List<?>) field.get(null)).clear();
		}
		// The lists are emptied first so onInitDB fills them afresh from the resources.
		XmlHelper.onInitDB(RuntimeEnvironment.getApplication().getResources());
		OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
		assertEquals("当前车辆-粤B12345", text(orders, R.id.order_title_text));
		ScrollLayout pages = (ScrollLayout) orders.findViewById(R.id.ScrollLayoutTest);
		// The grid pages are added after setup returns, so the test waits until three exist.
		AppFlow.waitFor("command pages", () -> pages.getChildCount() == 3);
		PageControlView dots = (PageControlView) orders.findViewById(R.id.pageControl);
		assertEquals(3, dots.getChildCount());
		assertEquals(0, focusedDot(dots));

		// A measured, laid-out 480-pixel width gives the swipes a page size to be judged against;
		// a 360-pixel drag covers most of a page.
		pages.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		pages.layout(0, 0, 480, 400);
		swipe(pages, 400, 40);
		assertEquals(1, pages.getCurScreen());
		assertEquals(1, focusedDot(dots));
		swipe(pages, 40, 400);
		assertEquals(0, focusedDot(dots));

		// Page 0, cell 1 asks for a number and sends "ALM," followed by it to the car's number.
		tapCommand(pages, 0, 1);
		AlertDialog alarm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("设置报警号码", shadowOf(alarm).getTitle().toString());
		((EditText) alarm.findViewById(R.id.dialog1_edit1)).setText("13912345678");
		alarm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("13800000001", sms().getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("ALM,13912345678", sms().getLastSentTextMessageParams().getText());

		// Page 1, cell 3 needs no input: the SMS goes out at once and the log line names the
		// command.
		tapCommand(pages, 1, 3);
		assertEquals("ARM", sms().getLastSentTextMessageParams().getText());
		assertTrue(text(orders, R.id.order_text).contains("“设防”已发送"));

		// With the car's status ACC on, the stop-recording command asks first, and the SMS is sent
		// only after the positive button.
		tapCommand(pages, 1, 1);
		AlertDialog stop = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("车辆处于ACC开状态，确定要停止录像吗？", shadowOf(stop).getMessage().toString());
		stop.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("STOPREC", sms().getLastSentTextMessageParams().getText());

		// The screen reads the ordered broadcast's result code: RESULT_OK yields the success
		// toast, RESULT_ERROR_NO_SERVICE the no-service toast.
		orders.sendOrderedBroadcast(new Intent(OrderActivity.ACTION_SMS_SENT), null, null, null, Activity.RESULT_OK, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("指令发送成功!", ShadowToast.getTextOfLatestToast());
		orders.sendOrderedBroadcast(new Intent(OrderActivity.ACTION_SMS_SENT), null, null, null, SmsManager.RESULT_ERROR_NO_SERVICE, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("无服务!", ShadowToast.getTextOfLatestToast());

		// Registers the stub under the contacts authority so the incoming sender's number can be
		// resolved to a name.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		// The permission is granted before the SMS_RECEIVED broadcast is sent.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BROADCAST_SMS);
		// SMS-DELIVER from +8613800000001, UCS-2 text 已收到
		byte[] pdu = hex("00 04 0D91683108000000F1 00 08 51601080000023 06 5DF265365230");
		orders.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu }));
		shadowOf(Looper.getMainLooper()).idle();
		String log = text(orders, R.id.order_text);
		// The log entry holds the sender's number, the contact name and the decoded text on
		// separate lines.
		assertTrue(log, log.contains("-+8613800000001--王师傅\n内容:-已收到\n"));
		AppFlow.backAsksBeforeQuitting(orders);
	}

	/**
	 * Turns a spaced hex string into bytes, two digits per byte; an odd last digit is dropped by
	 * the integer division.
	 */
	private static byte[] hex(String s) {
		s = s.replace(" ", "");
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	@Test
	public void helpShowsTheAboutTexts() {
		AppFlow.loginScreen();
		SysHelpActivity help = Robolectric.buildActivity(SysHelpActivity.class).setup().get();
		assertEquals("关于", text(help, R.id.carlist_title_text));
		assertEquals("\nGPS定位监控手机客户端v7.0\n", text(help, R.id.syshelp_text0));
		assertTrue(text(help, R.id.syshelp_text).startsWith("离线地图安装方法："));
		AppFlow.backAsksBeforeQuitting(help);
	}
}
