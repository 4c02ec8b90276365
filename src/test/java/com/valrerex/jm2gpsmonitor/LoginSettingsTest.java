/*
 * Tests of the login screen's settings: remember-me storage in the passwordFile preferences and
 * the reset button, the map type dialog, switching language both ways, and the update flow from
 * offer through download, install intent and removal of the download. Static fields changed on the
 * way, GPSMonitorApp.map_type and ActivityUtils.defaults, are set back so later tests start from
 * the defaults.
 */
package com.valrerex.jm2gpsmonitor;

import static com.valrerex.jm2gpsmonitor.AppFlow.SERVER;
import static com.valrerex.jm2gpsmonitor.AppFlow.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.valrerex.jm2gpsmonitor.utils.ActivityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginSettingsTest {

	@Test
	public void rememberMeRefillsTheFormAndResetClearsIt() throws Exception {
		// Without the box checked, a login click stores no user, as read straight after the click.
		LoginActivity login = AppFlow.fillLogin("fleet", "654321", SERVER, R.id.type_cd);
		login.findViewById(R.id.login_bt).performClick();
		assertEquals("", prefs().getString("username", ""));

		login = AppFlow.fillLogin("fleet", "654321", SERVER, R.id.type_cd);
		((CheckBox) login.findViewById(R.id.login_state)).setChecked(true);
		login.findViewById(R.id.login_bt).performClick();
		// With the box checked the click stores user, password and a type number joined by
		// semicolons, type_cd giving 2, before any server answer is awaited.
		assertEquals("fleet;654321;2", prefs().getString("username", ""));

		// A fresh login screen refills all fields and the box from that entry.
		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("fleet", text(next, R.id.username));
		assertEquals("654321", text(next, R.id.password));
		assertTrue(((RadioButton) next.findViewById(R.id.type_cd)).isChecked());
		assertTrue(((CheckBox) next.findViewById(R.id.login_state)).isChecked());

		// Reset empties the three text fields and moves the type back to type_gr.
		next.findViewById(R.id.reset_bt).performClick();
		assertEquals("", text(next, R.id.username));
		assertEquals("", text(next, R.id.password));
		assertEquals("", text(next, R.id.server));
		assertTrue(((RadioButton) next.findViewById(R.id.type_gr)).isChecked());
	}

	@Test
	public void mapTypeDialogStoresTheChoice() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.bt_map_type_set).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[] { "谷歌地图", "百度地图" }, shadowOf(dialog).getItems());
		// Picking item 1 saves map_type 1 at once, but GPSMonitorApp.map_type changes only after
		// OK and a looper idle.
		dialog.getListView().performItemClick(null, 1, 1);
		assertEquals(1, prefs().getInt("map_type", 0));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, GPSMonitorApp.map_type);
		GPSMonitorApp.map_type = 0;
	}

	@Test
	@Config(qualifiers = "en-rUS")
	public void languageFollowsTheDeviceThenSwitchesBothWaysAndIsRemembered() {
		try {
			// Under the en-US device locale the first screen follows the device; each switch then
			// flips between Chinese and English.
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			assertEquals("User name", text(login, R.id.username_label));

			login = switchLanguage(login);
			assertEquals("用户名", text(login, R.id.username_label));
			assertEquals("登录", text(login, R.id.login_bt));

			login = switchLanguage(login);
			assertEquals("User name", text(login, R.id.username_label));
			assertEquals("Log in", text(login, R.id.login_bt));

			// After the last switch to English, initLanguageCn followed by a fresh screen still
			// gives English, the remembered choice.
			ActivityUtils.initLanguageCn(login);
			login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			assertEquals("Password", text(login, R.id.password_label));
		} finally {
			// Runs even when an assertion fails, so other tests see the default value.
			ActivityUtils.defaults = true;
		}
	}

	/**
	 * The switch button finishes the screen and starts a new one; this builds that started intent
	 * into the returned screen.
	 */
	private static LoginActivity switchLanguage(LoginActivity login) {
		login.findViewById(R.id.bt_language_type_set).performClick();
		assertTrue(login.isFinishing());
		Intent restart = shadowOf(login).getNextStartedActivity();
		return Robolectric.buildActivity(LoginActivity.class, restart).setup().get();
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndInstalledAndTheDownloadDeleted() throws Exception {
		AppFlow.server();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With the server running, a new login screen offers an update naming both the installed
		// and the offered version.
		AlertDialog update = updateDialog();
		assertNotNull(update);
		assertEquals("软件更新", String.valueOf(shadowOf(update).getTitle()));
		String offer = shadowOf(update).getMessage().toString();
		assertTrue(offer, offer.contains("当前版本：1.0") && offer.contains("新版本：1.1VerCode:2"));

		// Accepting downloads the package to the external storage root; the wait ends at the
		// download-finished dialog, and the saved file must hold the same text as the served one.
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		File apk = new File(Environment.getExternalStorageDirectory(), "JMGPSMonitor.apk");
		AppFlow.waitFor("install dialog", () -> "下载完成".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		assertEquals(Files.readString(new File("stubs/server/update/JMGPSMonitor.apk").toPath()), Files.readString(apk.toPath()));
		// Confirming install starts a view intent for the downloaded file with the package-archive
		// MIME type.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());

		// After the package-replaced broadcast for this app, the download must disappear.
		login.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + login.getPackageName())));
		AppFlow.waitFor("download deleted", () -> !apk.exists());

		// Clearing the shown-dialog record lets updateDialog see only dialogs from the next
		// screen.
		ShadowDialog.reset();
		// Once the installed version code equals the offered 2, a new login screen makes no offer.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(login.getPackageName()).versionCode = 2;
		Robolectric.buildActivity(LoginActivity.class).setup();
		assertEquals(null, updateDialog());
	}

	/**
	 * Finds the update offer among all shown dialogs by its VerCode text, since other alerts can
	 * show at the same time; null if none.
	 */
	private static AlertDialog updateDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (Dialog d : shown) {
			if (d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains("VerCode")) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	/**
	 * The preferences file the login screen keeps remember-me entries and the map type in.
	 */
	private static android.content.SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
	}
}
