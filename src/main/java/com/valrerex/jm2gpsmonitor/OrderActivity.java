/*
 * Shows a paged grid of SMS command templates for the current vehicle and sends the chosen one as
 * a text message to the vehicle's SIM number. onCreate fills the header from GPSMonitorApp's
 * shared car models and registers one receiver for send results and one for incoming SMS. It then
 * starts MyThread, which after a one-second pause posts a message that MyHandler turns into
 * GridView pages inside the ScrollLayout. Tapping a cell runs listener.onItemClick, which finds
 * the template by its shown name, collects any parameters in a dialog, fills them in and sends the
 * result. Sends and replies from the vehicle are logged with timestamps in the order_text box.
 */
package com.valrerex.jm2gpsmonitor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrerex.jm2gpsmonitor.db.XmlHelper;
import com.valrerex.jm2gpsmonitor.models.OrderSmsModel;
import com.valrerex.jm2gpsmonitor.pagescroll.AppAdapter;
import com.valrerex.jm2gpsmonitor.pagescroll.PageControlView;
import com.valrerex.jm2gpsmonitor.pagescroll.ScrollLayout;
import com.valrerex.jm2gpsmonitor.task.TaskGPSMonitor;
import com.valrerex.jm2gpsmonitor.utils.ActivityUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint({ "HandlerLeak", "FloatMath", "FloatMath", "NewApi" })
public class OrderActivity extends Activity {
	// Action of the broadcast attached to each sendTextMessage call here; the first receiver
	// registered in onCreate listens for it and toasts the send result.
	public static final String ACTION_SMS_SENT = "com.valrerex.jmgpsmonitor.OrderAcitvity.SMS_SENT_ACTION";
	public static final String SMS_RECIPIENT_EXTRA = "com.valrerex.jmgpsmonitor.OrderAcitvity.SMS_RECIPIENT_ACTION";

	// Receives one GridView page per six templates; pages are added in MyHandler.handleMessage,
	// not in onCreate.
	private ScrollLayout mScrollLayout;
	private PageControlView pageControl;
	public int n = 0;
	// Must be assigned before MyThread starts, because the thread posts to it. onCreate builds it
	// on the main thread, so handleMessage runs there and may touch views.
	public MyHandler myHandler;
	// Templates per page. It is a float so the page-count division keeps its fraction: 13
	// templates give 13 / 6.0 = 2.17, rounded up to 3 pages, where integer division would give 2
	// and drop the last template.
	private static final float APP_PAGE_SIZE = 6.0f;
	/**
	 * 定义了一个数据加载的内部类 类似ListView Adapter
	 */

	class DataLoading {
		/**
		 * Child count of the ScrollLayout at bind time, so bindScrollViewGroup must run after the
		 * pages are added, as handleMessage does.
		 */
		private int count;

		/**
		 * 传递ScrollLayout类的对象
		 */
		public void bindScrollViewGroup(ScrollLayout scrollViewGroup) {
			// 得到子view个数
			this.count = scrollViewGroup.getChildCount();
			// 把数据传给生成器
			scrollViewGroup
					.setOnScreenChangeListenerDataLoad(new ScrollLayout.OnScreenChangeListenerDataLoad() {
						// 实现接口方法当ScrolLayout的currentscreen发生变化时 传过来引导页的标号
						public void onScreenChange(int currentIndex) {
							generatePageControl(currentIndex); // 进入生成导航图标方法去
						}
					});

		}

		private void generatePageControl(int currentIndex) {
		}
	}

	// Shared by every grid page. It resolves the tapped cell to a template, then opens a parameter
	// dialog, asks for confirmation, or sends at once.
	public AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		String[] orderName1 = { ActivityUtils.getResString(R.string.cxjstx),
				ActivityUtils.getResString(R.string.szbjhm),
				ActivityUtils.getResString(R.string.szglymm),
				ActivityUtils.getResString(R.string.scbjhm),
				ActivityUtils.getResString(R.string.szrqsj),
				ActivityUtils.getResString(R.string.szlxjg),
				ActivityUtils.getResString(R.string.szzfms)
		};
		String[] orderName2 = { ActivityUtils.getResString(R.string.xgglymm), };

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			SmsManager sms = SmsManager.getDefault();
			// The cell's label is the key for the template lookup below, so it must match an
			// OrderSmsModel.name exactly.
			TextView text = ((TextView) v.findViewById(R.id.chooseText));
			System.out.println("position=" + position);
			System.out.println("text=" + text.getText());

			List<OrderSmsModel> list = new ArrayList<OrderSmsModel>();

			// The loop has no break, so when two templates share a name the last one in the list
			// wins.
			List<OrderSmsModel> all = XmlHelper.getAll();
			OrderSmsModel matched = null;
			for (OrderSmsModel m : all) {
				if (m.name.equals(text.getText().toString()))
					matched = m;
			}
			final OrderSmsModel orderModel = matched;
			LayoutInflater factory = LayoutInflater.from(OrderActivity.this);
			// Both dialog layouts are inflated on every tap; branches with one parameter use
			// dialog1 and those with two use dialog2.
			final View activity_order_dialog1 = factory.inflate(
					R.layout.activity_order_dialog1, null);
			final View activity_order_dialog2 = factory.inflate(
					R.layout.activity_order_dialog2, null);

			final TextView dialog1_text = (TextView) activity_order_dialog1
					.findViewById(R.id.dialog1_text);
			final TextView dialog1_text1 = (TextView) activity_order_dialog1
					.findViewById(R.id.dialog1_text1);
			final TextView dialog2_text = (TextView) activity_order_dialog2
					.findViewById(R.id.dialog2_text);
			final TextView dialog2_text1 = (TextView) activity_order_dialog2
					.findViewById(R.id.dialog2_text1);
			final TextView dialog2_text2 = (TextView) activity_order_dialog2
					.findViewById(R.id.dialog2_text2);

			// =========查询即时图像==========
			if ("查询即时图像".equals(orderModel.name)) {
				// Only the Chinese name is checked for this command, unlike the later branches,
				// which also accept an English name.
				dialog1_text.setText("查询第几路就替换短信指令中的“第几路”。总共1-10路其中，09路为车前方图像，10路为车内图像");
				dialog1_text1.setText("图像路数:");
				final OrderSmsModel orderModel_f = orderModel;
				AlertDialog ad = new AlertDialog.Builder(OrderActivity.this)
						.setIcon(android.R.drawable.ic_menu_send)
						// 设置标题的图片
						.setTitle(orderModel_f.name)
						// 设置对话框的标题
						.setView(activity_order_dialog1)
						.setPositiveButton(R.string.alert_dialog_ok,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int whichButton) {
										EditText dialog1_edit1 = (EditText) activity_order_dialog1
												.findViewById(R.id.dialog1_edit1);
										// String.replace returns a new string and replaces every
										// occurrence, so the model's template keeps its
										// placeholder for the next send. Empty input simply
										// removes the placeholder.
										String value = orderModel.value;
										value = value.replace("+第几路+",
												dialog1_edit1.getText()
														.toString());
										// Only a sent intent is passed, no delivery intent, so the
										// result seen later is the radio's send status, not
										// delivery on the device.
										sms.sendTextMessage(
												GPSMonitorApp.carInfoModel.simNO,
												null,
												value,
												PendingIntent.getBroadcast(
														OrderActivity.this, 0,
														new Intent(
																ACTION_SMS_SENT),
														0), null);
										// This toast only confirms the hand-off to SmsManager; the
										// real outcome arrives later through the ACTION_SMS_SENT
										// receiver.
										Toast.makeText(
												OrderActivity.this,
												"“"
														+ orderModel.name
														+ "”"
														+ ActivityUtils
																.getResString(R.string.Hasbeensent),
												Toast.LENGTH_SHORT).show();
									}
								})
						.setNegativeButton(
								ActivityUtils
										.getResString(R.string.alert_dialog_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).create();
				ad.show();
				// ======== 设置报警号码========
			} else if ("设置报警号码".equals(orderModel.name)
					|| "Set alarm number".equals(orderModel.name)) {
				dialog1_text.setText(ActivityUtils
						.getResString(R.string.Please_enter_the_alarm_callNo));
				dialog1_text1
						.setText(ActivityUtils
								.getResString(R.string.alarmnumber) + ":");
				final OrderSmsModel orderModel_f = orderModel;
				AlertDialog ad = new AlertDialog.Builder(OrderActivity.this)
						.setIcon(android.R.drawable.ic_menu_send)
						// 设置标题的图片
						.setTitle(orderModel_f.name)
						// 设置对话框的标题
						.setView(activity_order_dialog1)
						.setPositiveButton(
								ActivityUtils
										.getResString(R.string.alert_dialog_ok),
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int whichButton) {
										EditText dialog1_edit1 = (EditText) activity_order_dialog1
												.findViewById(R.id.dialog1_edit1);
										String value = orderModel.value;
										// The typed alarm number is inserted verbatim, with no
										// check of its format.
										value = value.replace("+报警号码+",
												dialog1_edit1.getText()
														.toString());
										sms.sendTextMessage(
												GPSMonitorApp.carInfoModel.simNO,
												null,
												value,
												PendingIntent.getBroadcast(
														OrderActivity.this, 0,
														new Intent(
																ACTION_SMS_SENT),
														0), null);
										Toast.makeText(
												OrderActivity.this,
												"“"
														+ orderModel.name
														+ "”"
														+ ActivityUtils
																.getResString(R.string.Hasbeensent),
												Toast.LENGTH_SHORT).show();
									}
								})
						.setNegativeButton(
								ActivityUtils
										.getResString(R.string.alert_dialog_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).create();
				ad.show();
				// ========设置管理号码========
			} else if ("设置管理号码".equals(orderModel.name)
					|| "Set admin number".equals(orderModel.name)) {
				dialog1_text
						.setText(ActivityUtils
								.getResString(R.string.The_required_password_authentication));
				dialog1_text1.setText(ActivityUtils
						.getResString(R.string.password_label));
				final OrderSmsModel orderModel_f = orderModel;
				AlertDialog ad = new AlertDialog.Builder(OrderActivity.this)
						.setIcon(android.R.drawable.ic_menu_send)
						// 设置标题的图片
						.setTitle(orderModel_f.name)
						// 设置对话框的标题
						.setView(activity_order_dialog1)
						.setPositiveButton(
								ActivityUtils
										.getResString(R.string.alert_dialog_ok),
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int whichButton) {
										EditText dialog1_edit1 = (EditText) activity_order_dialog1
												.findViewById(R.id.dialog1_edit1);
										String value = orderModel.value;
										// The one field in this dialog is the password, which
										// takes the place of the template's password placeholder.
										value = value.replace("+密码+",
												dialog1_edit1.getText()
														.toString());
										sms.sendTextMessage(
												GPSMonitorApp.carInfoModel.simNO,
												null,
												value,
												PendingIntent.getBroadcast(
														OrderActivity.this, 0,
														new Intent(
																ACTION_SMS_SENT),
														0), null);
										Toast.makeText(
												OrderActivity.this,
												"“"
														+ orderModel.name
														+ "”"
														+ ActivityUtils
																.getResString(R.string.Hasbeensent),
												Toast.LENGTH_SHORT).show();
									}
								})
						.setNegativeButton(
								ActivityUtils
										.getResString(R.string.alert_dialog_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).create();
				ad.show();
				// =========设置日期时间==========
			} else if ("设置日期时间".equals(orderModel.name)
					|| "Set the date and time".equals(orderModel.name)) {
				dialog2_text.setText(ActivityUtils
						.getResString(R.string.exadate));
				dialog2_text1.setText(ActivityUtils
						.getResString(R.string.date) + ":");
				dialog2_text2.setText(ActivityUtils
						.getResString(R.string.time) + ":");
				final OrderSmsModel orderModel_f = orderModel;
				AlertDialog ad = new AlertDialog.Builder(OrderActivity.this)
						.setIcon(android.R.drawable.ic_menu_send)
						// 设置标题的图片
						.setTitle(orderModel_f.name)
						// 设置对话框的标题
						.setView(activity_order_dialog2)
						.setPositiveButton(
								ActivityUtils
										.getResString(R.string.alert_dialog_ok),
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int whichButton) {
										EditText dialog2_edit1 = (EditText) activity_order_dialog2
												.findViewById(R.id.dialog2_edit1);
										EditText dialog2_edit2 = (EditText) activity_order_dialog2
												.findViewById(R.id.dialog2_edit2);
										String value = orderModel.value;
										// Date is filled first, then time, each from its own
										// field. Text goes in as typed, so the user must follow
										// the format shown by the exadate prompt.
										value = value.replace("+日期+",
												dialog2_edit1.getText()
														.toString());
										value = value.replace("+时间+",
												dialog2_edit2.getText()
														.toString());
										sms.sendTextMessage(
												GPSMonitorApp.carInfoModel.simNO,
												null,
												value,
												PendingIntent.getBroadcast(
														OrderActivity.this, 0,
														new Intent(
																ACTION_SMS_SENT),
														0), null);
										Toast.makeText(
												OrderActivity.this,
												"“"
														+ orderModel.name
														+ "”"
														+ ActivityUtils
																.getResString(R.string.Hasbeensent),
												Toast.LENGTH_SHORT).show();
									}
								})
						.setNegativeButton(
								ActivityUtils
										.getResString(R.string.alert_dialog_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).create();
				ad.show();

				// =========设置录像间隔==========
			} else if ("设置录像间隔".equals(orderModel.name)
					|| "Set video interval".equals(orderModel.name)) {
				dialog1_text.setText(ActivityUtils
						.getResString(R.string.timeSize_is_3_characters));
				dialog1_text1
						.setText(ActivityUtils.getResString(R.string.Interval)
								+ ":");

				final OrderSmsModel orderModel_f = orderModel;
				AlertDialog ad = new AlertDialog.Builder(OrderActivity.this)
						.setIcon(android.R.drawable.ic_menu_send)
						// 设置标题的图片
						.setTitle(orderModel_f.name)
						// 设置对话框的标题
						.setView(activity_order_dialog1)
						.setPositiveButton(
								ActivityUtils
										.getResString(R.string.alert_dialog_ok),
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int whichButton) {
										EditText dialog1_edit1 = (EditText) activity_order_dialog1
												.findViewById(R.id.dialog1_edit1);
										String value = orderModel.value;
										// Uses the same time placeholder name as the date-time
										// command, here filled from a single field.
										value = value.replace("+时间+",
												dialog1_edit1.getText()
														.toString());
										sms.sendTextMessage(
												GPSMonitorApp.carInfoModel.simNO,
												null,
												value,
												PendingIntent.getBroadcast(
														OrderActivity.this, 0,
														new Intent(
																ACTION_SMS_SENT),
														0), null);
										Toast.makeText(
												OrderActivity.this,
												"“"
														+ orderModel.name
														+ "”"
														+ ActivityUtils
																.getResString(R.string.Hasbeensent),
												Toast.LENGTH_SHORT).show();
									}
								})
						.setNegativeButton(
								ActivityUtils
										.getResString(R.string.alert_dialog_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).create();
				ad.show();
				// =========设置字符模式==========
			} else if ("设置字符模式".equals(orderModel.name)
					|| "Set language".equals(orderModel.name)) {
				dialog1_text.setText("01-" + ActivityUtils.getResString(R.string.CN)
						+ "，02-" + ActivityUtils.getResString(R.string.EN));
				dialog1_text1.setText(ActivityUtils
						.getResString(R.string.Character_Style)
						+ ":");

				final OrderSmsModel orderModel_f = orderModel;
				AlertDialog ad = new AlertDialog.Builder(OrderActivity.this)
						.setIcon(android.R.drawable.ic_menu_send)
						// 设置标题的图片
						.setTitle(orderModel_f.name)
						// 设置对话框的标题
						.setView(activity_order_dialog1)
						.setPositiveButton(
								ActivityUtils
										.getResString(R.string.alert_dialog_ok),
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int whichButton) {
										EditText dialog1_edit1 = (EditText) activity_order_dialog1
												.findViewById(R.id.dialog1_edit1);
										String value = orderModel.value;
										// The mode field expects the code shown in the prompt, 01
										// or 02, and inserts it unchanged.
										value = value.replace("+模式号+",
												dialog1_edit1.getText()
														.toString());
										sms.sendTextMessage(
												GPSMonitorApp.carInfoModel.simNO,
												null,
												value,
												PendingIntent.getBroadcast(
														OrderActivity.this, 0,
														new Intent(
																ACTION_SMS_SENT),
														0), null);
										Toast.makeText(
												OrderActivity.this,
												"“"
														+ orderModel.name
														+ "”"
														+ ActivityUtils
																.getResString(R.string.Hasbeensent),
												Toast.LENGTH_SHORT).show();
									}
								})
						.setNegativeButton(
								ActivityUtils
										.getResString(R.string.alert_dialog_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).create();
				ad.show();

				// ========修改管理员密码========
			} else if ("修改管理员密码".equals(orderModel.name)
					|| "Modify the admin password".equals(orderModel.name)) {
				dialog2_text.setText(ActivityUtils
						.getResString(R.string.passworddescrib));
				dialog2_text1.setText(ActivityUtils
						.getResString(R.string.old_password) + ":");
				dialog2_text2.setText(ActivityUtils
						.getResString(R.string.new_password) + ":");

				final OrderSmsModel orderModel_f = orderModel;
				AlertDialog ad = new AlertDialog.Builder(OrderActivity.this)
						.setIcon(android.R.drawable.ic_menu_send)
						// 设置标题的图片
						.setTitle(orderModel_f.name)
						// 设置对话框的标题
						.setView(activity_order_dialog2)
						.setPositiveButton(
								ActivityUtils
										.getResString(R.string.alert_dialog_ok),
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int whichButton) {
										EditText dialog2_edit1 = (EditText) activity_order_dialog2
												.findViewById(R.id.dialog2_edit1);
										EditText dialog2_edit2 = (EditText) activity_order_dialog2
												.findViewById(R.id.dialog2_edit2);
										String value = orderModel.value;
										// Old password fills its placeholder first, then the new
										// password fills the second one.
										value = value.replace("+旧密码+",
												dialog2_edit1.getText()
														.toString());
										value = value.replace("+新密码+",
												dialog2_edit2.getText()
														.toString());
										sms.sendTextMessage(
												GPSMonitorApp.carInfoModel.simNO,
												null,
												value,
												PendingIntent.getBroadcast(
														OrderActivity.this, 0,
														new Intent(
																ACTION_SMS_SENT),
														0), null);
										Toast.makeText(
												OrderActivity.this,
												"“"
														+ orderModel.name
														+ "”"
														+ ActivityUtils
																.getResString(R.string.Hasbeensent),
												Toast.LENGTH_SHORT).show();
									}
								})
						.setNegativeButton(
								ActivityUtils
										.getResString(R.string.alert_dialog_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).create();
				ad.show();

				// ========停止录像========
			} else if (("停止录像".equals(orderModel.name)
					|| "Stop recording".equals(orderModel.name))
					&& GPSMonitorApp.carModel.Status.indexOf("ACC开") != -1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(OrderActivity.this);
				builder.setTitle(
						ActivityUtils.getResString(R.string.warning)).setMessage(
						ActivityUtils
								.getResString(R.string.areyousuretostoprecording)
								+ "？");
				builder.setPositiveButton(
						ActivityUtils.getResString(R.string.ok).toString(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Sent unchanged, because this template has no placeholders.
								sms.sendTextMessage(
										GPSMonitorApp.carInfoModel.simNO,
										null,
										orderModel.value,
										PendingIntent.getBroadcast(
												OrderActivity.this, 0,
												new Intent(ACTION_SMS_SENT), 0),
										null);
								Toast.makeText(
										OrderActivity.this,
										"“"
												+ orderModel.name
												+ "”"
												+ ActivityUtils
														.getResString(R.string.Hasbeensent),
										Toast.LENGTH_SHORT).show();
							}
						});
				// A null listener means Cancel only closes the dialog.
				builder.setNegativeButton(
						ActivityUtils.getResString(R.string.cancel).toString(),
						null);
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				// Templates with no parameters are sent right away. Unlike the dialog branches,
				// this path writes a timestamped two-line entry into the order_text log instead of
				// a toast.
				sms.sendTextMessage(GPSMonitorApp.carInfoModel.simNO, null,
						orderModel.value,
						PendingIntent.getBroadcast(OrderActivity.this, 0,
								new Intent(ACTION_SMS_SENT), 0), null);

				EditText et = (EditText) findViewById(R.id.order_text);
				Date d = new Date();
				String path1 = "yyyy-MM-dd HH:mm:ss";
				SimpleDateFormat sdf1 = new SimpleDateFormat(path1);
				et.append(sdf1.format(d) + "-" + "\n" + "“" + orderModel.name
						+ "”" +  ActivityUtils.getResString(R.string.Hasbeensent) + "\n");
			}
		}
	};

	private TextView title = null;
	private TextView tv = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; the platform rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order);
		setTitle(ActivityUtils.getResString(R.string.relagrid_chooseImage_des));
		// Started here and ended by the success("") call in MyHandler once the grid pages exist.
		TaskGPSMonitor.getInstance(1, this).start(
				ActivityUtils.getResString(R.string.loading));
		title = (TextView) findViewById(R.id.order_title_text);
		title.setText(ActivityUtils.getResString(R.string.Current_vehicle) + "-"
				+ GPSMonitorApp.carModel.CarNO);
		tv = (TextView) findViewById(R.id.order_title);
		tv.setText(ActivityUtils.getResString(R.string.carNO)
				+ ":"
				+ GPSMonitorApp.carInfoModel.carNO
				+ "    "
				+ ActivityUtils.getResString(R.string.overServiceTime)
				+ ":"
				+ GPSMonitorApp.carInfoModel.overServiceTime);

		// Final so both anonymous receivers below can append to it and clear it.
		final EditText et = (EditText) findViewById(R.id.order_text);

		// Must exist before MyHandler handles its message, because handleMessage binds it to the
		// ScrollLayout.
		dataLoad = new DataLoading();
		mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayoutTest);
		myHandler = new MyHandler(OrderActivity.this, 1);
		MyThread mythread = new MyThread();
		// Page building is delayed by MyThread's one-second sleep, then handed back to the main
		// thread through myHandler.
		new Thread(mythread).start();

		// ===短信发送结果回调===
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context cont, Intent intent) {
				String message = null;
				// The SMS stack sets this result code for the PendingIntent from sendTextMessage.
				// Generic, radio-off and null-PDU failures share one message; no-service has its
				// own.
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					message = ActivityUtils
							.getResString(R.string.Command_sent_successfully)
							+ "!";
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					message = ActivityUtils
							.getResString(R.string.Command_sent_error)
							+ "!";
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					message = ActivityUtils
							.getResString(R.string.Command_sent_error) + "!";
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					message = ActivityUtils
							.getResString(R.string.Command_sent_error) + "!";
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					message = ActivityUtils.getResString(R.string.NO_SERVICE)
							+ "!";
					break;
				}
				// Empties the log once it shows more than four lines. getLineCount counts lines as
				// laid out, so wrapped text also counts, and a few sends are enough to trigger it.
				if (et.getLineCount() > 4) {
					et.setText("");
				}
				Toast.makeText(OrderActivity.this, message, Toast.LENGTH_SHORT)
						.show();
			}
		}, new IntentFilter(ACTION_SMS_SENT));

		// ==短信接收服务==
		registerReceiver(new BroadcastReceiver() {
			// Registered with BROADCAST_SMS as the required sender permission, so only a
			// broadcaster holding it can deliver SMS_RECEIVED here.
			@Override
			public void onReceive(Context cont, Intent intent) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) { // check the new SMS message
					// Each entry in "pdus" is the raw byte array of one message part, turned back
					// into an SmsMessage below.
					Object[] pdus = (Object[]) bundle.get("pdus");
					for (int i = 0; i < pdus.length; i++) {
						SmsMessage msg = SmsMessage
								.createFromPdu((byte[]) pdus[i]);
						String address = msg.getOriginatingAddress();
						String name = address;
						// only if it is the designated SimNo
						if (address.endsWith(GPSMonitorApp.carInfoModel.simNO)) {
							abortBroadcast(); // prevent other apps receiving the
												// msg
							// Get displayed name instad of SIM NO
							Uri personUri = Uri
									.withAppendedPath(
											ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
											Uri.encode(address));
							String[] projection = new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME };

							Cursor cursor = cont.getContentResolver().query(
									personUri, projection, null, null, null);
							if (cursor != null) {
								if (cursor.moveToFirst()) {
									name = cursor.getString(0);
								}
								cursor.close();
							}

							Date d = new Date();
							String path1 = "yyyy-MM-dd HH:mm:ss";
							SimpleDateFormat sdf1 = new SimpleDateFormat(path1);
							// Logs one header line with the address and contact name, then one
							// line with the message body.
							et.append(sdf1.format(d) + "-" + address + "--"
									+ name + "\n");
							et.append(ActivityUtils
									.getResString(R.string.Content)//"Content" is imported from strings.xml
									+ ":-"
									+ msg.getMessageBody().toString() + "\n");
							// Stops after the first matching part, so any later parts in the same
							// broadcast are not logged.
							return;
						}
					}

				}
			}
		}, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"),
				android.Manifest.permission.BROADCAST_SMS, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// load car info
		title.setText(ActivityUtils.getResString(R.string.Current_vehicle) + "-"
				+ GPSMonitorApp.carModel.CarNO);
		tv.setText(ActivityUtils.getResString(R.string.carNO)
				+ ":"
				+ GPSMonitorApp.carInfoModel.carNO
				+ "    "
				+ ActivityUtils.getResString(R.string.overServiceTime)
				+ " :"
				+ GPSMonitorApp.carInfoModel.overServiceTime);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		ActivityUtils.removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 退出判断
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event opens the dialog; repeats from a held key go to the default
		// handler.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					OrderActivity.this);
			builder.setTitle(
					ActivityUtils.getResString(R.string.warning).toString())
					.setMessage(
							ActivityUtils.getResString(
									R.string.areyousuretoquit).toString())
					.setPositiveButton(
							ActivityUtils.getResString(R.string.ok).toString(),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Finishes every activity tracked by ActivityUtils, then kills
									// this process, so nothing in the process keeps running after
									// quit.
									ActivityUtils.finishAll();
									android.os.Process
											.killProcess(android.os.Process
													.myPid());
								}

							})
					.setNegativeButton(
							ActivityUtils.getResString(R.string.cancel)
									.toString(), null);
			AlertDialog alert = builder.create();
			alert.show();
			// Consumes the key, so the default back handling does not finish the activity behind
			// the dialog.
			return true;
		}
		// Other keys go to the default handler; the back key stays with the quit dialog.
		return super.onKeyDown(keyCode, event);

	}

	class MyHandler extends Handler {
		/**
		 * Set only by the two-argument constructor; the Looper constructor leaves it null, and
		 * handleMessage needs it to create GridViews.
		 */
		private OrderActivity mContext;

		/**
		 * The what argument is unused. The implicit super() ties the handler to the calling
		 * thread's looper, which is the main thread when called from onCreate.
		 */
		public MyHandler(Context conn, int what) {
			mContext = ((OrderActivity) conn);
		}

		public MyHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String rmsg = msg.getData().getString("rmsg");

			// Only the "1" signal from MyThread builds pages; any other message does nothing.
			if ("1".equals(rmsg)) {
				List<OrderSmsModel> all = new ArrayList<OrderSmsModel>();
				all = XmlHelper.getAll();
				// Rounds up so a partial last page is kept: 6 templates give 1 page, 7 give 2, and
				// an empty list gives 0 pages.
				final int pageNo = (int) Math.ceil(all.size() / APP_PAGE_SIZE);
				for (int i = 0; i < pageNo; i++) {
					GridView appPage = new GridView(mContext);
					appPage.setOnItemClickListener(listener);
					// Every page gets the full template list plus its page index i.
					appPage.setAdapter(new AppAdapter(mContext, all, i));
					appPage.setNumColumns(3);
					mScrollLayout.addView(appPage);
				}// for
				pageControl = (PageControlView) findViewById(R.id.pageControl);
				// Both bindings come after the loop, so they see the finished page count.
				pageControl.bindScrollViewGroup(mScrollLayout);
				dataLoad.bindScrollViewGroup(mScrollLayout);

				// Ends the task started in onCreate, now that the grid is built.
				TaskGPSMonitor.getInstance(1, OrderActivity.this).success("");
			}
		}
	}

	private DataLoading dataLoad;

	class MyThread implements Runnable {
		@Override
		public void run() {

			try {
				// An interrupt only prints its stack trace; the signal below is still sent.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// ==send message by handler==
			String msglist = "1";
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("rmsg", msglist);
			msg.setData(bundle);
			// sendMessage queues the message for the handler's looper, so the page building in
			// handleMessage runs on the main thread, not on this worker thread.
			myHandler.sendMessage(msg);
		}
	}

}
