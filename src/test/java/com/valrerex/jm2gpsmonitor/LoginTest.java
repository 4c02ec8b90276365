/*
 * Drives the login screen through AppFlow helpers and checks both outcomes. Each account-type
 * radio id yields an intent for MainActivity whose "type" extra differs by kind. Each bad input
 * produces an alert dialog and starts no activity. The failure helper fills the form, taps login,
 * and waits for a dialog newer than the one present before the tap, so a dialog left over from an
 * earlier case is never read as the answer.
 */
package com.valrerex.jm2gpsmonitor;

import static com.valrerex.jm2gpsmonitor.AppFlow.SERVER;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void eachAccountKindOpensMainActivity() throws Exception {
		Intent personal = AppFlow.logIn("张三", "123456", R.id.type_gr);
		assertEquals(MainActivity.class.getName(), personal.getComponent().getClassName());
		assertEquals("login-3", personal.getStringExtra("type"));
		assertEquals("login-2", AppFlow.logIn("fleet", "654321", R.id.type_cd).getStringExtra("type"));
		assertEquals("login-1", AppFlow.logIn("service", "111111", R.id.type_fk).getStringExtra("type"));
		// A non-ASCII name and a password with reserved URL characters still log in as the
		// personal kind.
		assertEquals("login-3", AppFlow.logIn("李四", "a&b c+1", R.id.type_gr).getStringExtra("type"));
		// After these logins the application's host field holds the SERVER value.
		assertEquals(SERVER, GPSMonitorApp.host);
	}

	@Test
	public void eachErrorIsShownByTheLoadingTask() throws Exception {
		AppFlow.server();
		assertEquals("请输入用户名和密码！", failure("fleet", "", SERVER));
		assertEquals("请输入服务器！", failure("fleet", "654321", ""));
		assertEquals("该服务器未授权！", failure("fleet", "654321", "nowhere.example"));
		assertEquals("该服务器未授权！", failure("fleet", "654321", "old-server.example"));
		assertEquals("用户名或密码错误！", failure("fleet", "wrong", SERVER));
	}

	private static String failure(String user, String password, String server) throws Exception {
		LoginActivity login = AppFlow.fillLogin(user, password, server, R.id.type_cd);
		// The dialog present before the tap is kept so the wait below can tell the new error
		// dialog from it.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		login.findViewById(R.id.login_bt).performClick();
		AlertDialog shown = AppFlow.waitForMessageAfter("error dialog", before);
		// No activity may start on any failure path; the message comes only from the dialog.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
		return shadowOf(shown).getMessage().toString();
	}
}
