/*
 * Checks that the launcher entry opens LoginActivity, that its labels come out in Chinese under
 * the default setup, and that the trial-expiry dialog shows over the form without blocking the
 * back-key quit question.
 */
package com.valrerex.jm2gpsmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

	@Test
	public void launcherOpensLabelledLoginFormBehindTrialDialog() {
		// Asks the package manager which activity this app offers for the launcher's main intent,
		// limited to this package.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		assertEquals(LoginActivity.class.getName(), launcher.activityInfo.name);

		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("用户名", text(activity, R.id.username_label));
		assertEquals("密码", text(activity, R.id.password_label));
		assertEquals("服务器:", text(activity, R.id.server_label));
		assertEquals("个人", text(activity, R.id.type_gr));
		assertEquals("登录", text(activity, R.id.login_bt));

		// The latest alert right after startup is the trial notice, still showing.
		AlertDialog trial = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(trial.isShowing());
		assertEquals("软件试用到期，请购买完全版本！", shadowOf(trial).getMessage().toString());
		AppFlow.backAsksBeforeQuitting(activity);
	}

	/**
	 * Reads a TextView's text as a String; any other view type fails the cast.
	 */
	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
