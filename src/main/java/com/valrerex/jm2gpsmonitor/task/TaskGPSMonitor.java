/*
 * Keeps one loading helper per Context in a synchronized lookup over a weak-keyed map, so repeated
 * calls with the same screen get the same instance and dialog. start creates a cancelable,
 * indeterminate progress dialog once and reuses it with a new message; success dismisses it, and
 * failed dismisses it before showing a modal alert with an OK button.
 */
package com.valrerex.jm2gpsmonitor.task;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.valrerex.jm2gpsmonitor.R;
import com.valrerex.jm2gpsmonitor.utils.ActivityUtils;

import java.util.WeakHashMap;

/**
 * 加载提示：每个界面一个实例，start 显示加载对话框，success 关闭，failed 关闭并提示错误信息。
 */
public class TaskGPSMonitor {
	private static final WeakHashMap<Context, TaskGPSMonitor> tasks = new WeakHashMap<Context, TaskGPSMonitor>();

	private final Context context;
	private ProgressDialog loadingDialog;

	private TaskGPSMonitor(Context context) {
		this.context = context;
	}

	public static synchronized TaskGPSMonitor getInstance(int type, Context context) {
		TaskGPSMonitor task = tasks.get(context);
		if (task == null) {
			task = new TaskGPSMonitor(context);
			tasks.put(context, task);
		}
		return task;
	}

	public void start(String msg) {
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(context);
			loadingDialog.setIndeterminate(true);
			loadingDialog.setCancelable(true);
		}
		loadingDialog.setMessage(msg);
		loadingDialog.show();
	}

	public void success() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	public void success(String msg) {
		success();
	}

	public void failed(String msg) {
		// Closing the loading dialog first keeps it from staying over the error alert.
		success();
		new AlertDialog.Builder(context).setMessage(msg).setCancelable(false)
				.setPositiveButton(ActivityUtils.getResString(R.string.ok), null).create().show();
	}
}
