package com.valrerex.jm2gpsmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import gpsserver.GpsServer;

/** Drives the app as a user does, against the GPS server stand-in. */
final class AppFlow {
	/**
	 * The server address typed into the login form in these tests.
	 */
	static final String SERVER = "gps-server.example";

	private AppFlow() {
	}

	static GpsServer server() throws Exception {
		return GpsServer.start();
	}

	/** Idles the main looper, where JQuery delivers its answers, until the condition holds. */
	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// Fails after 15 s; each pass runs the main looper, then sleeps 20 ms so background
		// requests can progress.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits until a loading task ends in a message dialog shown after the given one, and returns that dialog. */
	static AlertDialog waitForMessageAfter(String what, AlertDialog before) throws InterruptedException {
		// Comparing with the earlier dialog skips a message already shown; progress dialogs are
		// AlertDialogs too, so they are excluded.
		waitFor(what, () -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses back as a user does (down, then up): the quit question shows, and the screen stays under it. */
	static void backAsksBeforeQuitting(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("确定要退出吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The question leaves the activity running until it is answered.
		assertFalse(activity.isFinishing());
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The app starts at the login screen, which loads the screen texts. */
	static LoginActivity loginScreen() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	static LoginActivity fillLogin(String user, String password, String server, int typeId) {
		LoginActivity login = loginScreen();
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		((EditText) login.findViewById(R.id.server)).setText(server);
		((RadioButton) login.findViewById(typeId)).setChecked(true);
		return login;
	}

	/** Logs in from the login screen and returns the intent that opens MainActivity. */
	static Intent logIn(String user, String password, int typeId) throws Exception {
		// The server runs before the click sends the login request.
		server();
		LoginActivity login = fillLogin(user, password, SERVER, typeId);
		login.findViewById(R.id.login_bt).performClick();
		final Intent[] main = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so it is stored inside the check
		// rather than fetched again.
		waitFor("MainActivity", () -> (main[0] = shadowOf(login).getNextStartedActivity()) != null);
		return main[0];
	}

	/** Logs in as the fleet user and lets the car list make its first car current. */
	static CarListActivity carMadeCurrent() throws Exception {
		logIn("fleet", "654321", R.id.type_cd);
		// Cleared so the wait below passes only once this list has loaded its own car info, not on
		// a value left by an earlier test.
		GPSMonitorApp.carInfoModel = null;
		GPSMonitorApp.pointModel = null;
		CarListActivity list = Robolectric.buildActivity(CarListActivity.class).setup().get();
		waitFor("current car info", () -> GPSMonitorApp.carInfoModel != null);
		return list;
	}
}
