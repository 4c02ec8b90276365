/*
 * Opens a dialog with a date picker and a 24-hour time picker seeded from the text box, or from
 * now shifted by a day count when the box does not parse. OK writes the picked moment back in the
 * same minute-precision format; cancel leaves the box as it was. The dialog is shown before it is
 * returned.
 */
package com.valrerex.jm2gpsmonitor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.valrerex.jm2gpsmonitor.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期时间选择对话框：确定后把 yyyy-MM-dd HH:mm 写入输入框
 */
public class DateTimePickerDialog {
	private static final String FORMAT = "yyyy-MM-dd HH:mm";
	private final Activity activity;

	public DateTimePickerDialog(Activity activity) {
		this.activity = activity;
	}

	/**
	 * @param inputDate 输入框；为空时从现在加 days 天开始
	 */
	public AlertDialog dateTimePicKDialog(final EditText inputDate, int days) {
		// One formatter both reads and writes, so text written by OK parses again the next time
		// the dialog opens.
		final SimpleDateFormat sdf = new SimpleDateFormat(FORMAT);
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(sdf.parse(inputDate.getText().toString()));
		} catch (ParseException e) {
			// Reached on an empty or unreadable box; days = -1 starts at this time yesterday.
			calendar.add(Calendar.DAY_OF_MONTH, days);
		}
		View view = activity.getLayoutInflater().inflate(R.layout.activity_datetime, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datepicker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timepicker);
		// Calendar and DatePicker both count months from 0, so the value passes through unchanged.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		AlertDialog dialog = new AlertDialog.Builder(activity).setView(view)
				.setPositiveButton(ActivityUtils.getResString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Seconds keep the current time's value, but the format drops them.
						Calendar picked = Calendar.getInstance();
						picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute());
						inputDate.setText(sdf.format(picked.getTime()));
					}
				}).setNegativeButton(ActivityUtils.getResString(R.string.cancel), null).create();
		dialog.show();
		return dialog;
	}
}
