/*
 * Runs the login screen of a GPS monitoring client: it restores saved credentials, server and
 * language from the "passwordFile" preferences, builds localized labels, and checks for an app
 * update and a trial expiry on start. A login click first asks GPSAppService for the permitted
 * server list as XML. It accepts the typed server only if that server is marked used, stores it as
 * the base URL, and then calls login_op, which opens MainActivity on success. Progress and errors
 * all go through the same TaskGPSMonitor instance. The update path fetches version JSON, compares
 * it with the installed version code, downloads the APK on a worker thread and offers to install
 * it.
 */
package com.valrerex.jm2gpsmonitor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valrerex.jm2gpsmonitor.asynctask.JQuery;
import com.valrerex.jm2gpsmonitor.services.GPSAppService;
import com.valrerex.jm2gpsmonitor.task.TaskGPSMonitor;
import com.valrerex.jm2gpsmonitor.utils.ActivityUtils;
import com.valrerex.jm2gpsmonitor.utils.CurrentVersion;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class LoginActivity extends Activity {
    /**
     * Log tag for the update and download steps.
     */
    private static final String TAG = "Login";
	/**
	 * Dialog id that onCreateDialog maps to the indeterminate loading ProgressDialog.
	 */
	private static final int LOADINGDIALOG_KEY = 0;
	/**
	 * Keys kept here: "username" as "user;pass;type", "server" as "ip;port", "login_state",
	 * "map_type", "lanuge_type" (0 Chinese, 1 English) and "lanuge_def" (0 until a language is
	 * chosen).
	 */
	SharedPreferences spreferences;

	EditText username;
	EditText password;
	EditText server;
	RadioGroup radiogroup;
	CheckBox login_state;
	Button reset_bt;
	Button login_bt;

	RadioButton radioButton_gr;
	RadioButton radioButton_cd;
	RadioButton radioButton_fk;

	// 提示加载对话框
	ProgressDialog LoadingDialog;

	TextView type_label;
	TextView server_label;
	TextView username_label;
	TextView password_label;

	TextView carinfo_title_text;
	TextView title;
	TextView map_type_bt;
	TextView language_type_set;

	/**
	 * Reused by each getPopedom callback to parse the server list; doc holds the last parsed
	 * document.
	 */
	DocumentBuilder builder;

	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	Document doc = null;

	/**
	 * Version JSON endpoint read by getServerVersion through getUpdateVerJSON.
	 */
	String serverPath = "http://updates.example:8080/version.json";
	
	/**
	 * Base of the APK download; showProgressBar appends appName to it.
	 */
	String downPath = "http://updates.example:8080/";

	/**
	 * Used both as the remote file name and as the local file name on external storage, so
	 * download, install and the replace receiver all point at the same file.
	 */
	String appName = "JMGPSMonitor.apk";

	// 新版本文件的版本代码
	private int newVerCode;
	// 新版本的版本名称
	private String newVerName;

	/**
	 * Created in showProgressBar just before downAppFile shows it, and cancelled by haveDownLoad;
	 * downAppFile must not run before it is assigned.
	 */
	private ProgressDialog pBar;

	/**
	 * Created with the activity on the main thread, so haveDownLoad can post UI work to it from
	 * the download thread.
	 */
	private Handler handler = new Handler();

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registers this screen with ActivityUtils; onDestroy removes it again.
		ActivityUtils.addActivity(this);
		// The thread policy only logs disk and network use here, so the synchronous update check
		// below still runs. The VM policy kills the process on leaked SQLite objects.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
				.build());
		setContentView(R.layout.activity_login);

		spreferences = getSharedPreferences("passwordFile",
				Context.MODE_PRIVATE);
		String value = spreferences.getString("username", "");

		String server_value = spreferences.getString("server", "");

		// When lanuge_def is 0, no language was ever chosen, so the system locale decides.
		// Otherwise lanuge_type picks Chinese (0) or English (1).
		int lanuge_type = spreferences.getInt("lanuge_type", 0);
		int lanuge_def = spreferences.getInt("lanuge_def", 0);

		if (lanuge_def == 0) {
			setLangugeDef();
		} else if (lanuge_type == 0) {
			ActivityUtils.initLanguageCn(this);
		} else {
			ActivityUtils.initLanguageEn(this);
		}

		// Labels are filled through ActivityUtils.getResString after the language is set, so they
		// appear in the chosen language.
		map_type_bt = (TextView) findViewById(R.id.bt_map_type_set);
		map_type_bt.setText(ActivityUtils
				.getResString(R.string.map_type_set));

		language_type_set = (TextView) findViewById(R.id.bt_language_type_set);
		language_type_set.setText(ActivityUtils
				.getResString(R.string.language_type_set));

		carinfo_title_text = (TextView) findViewById(R.id.carinfo_title_text);
		carinfo_title_text.setText(ActivityUtils
				.getResString(R.string.login_title_label));

		title = (TextView) findViewById(R.id.title);
		title.setText(ActivityUtils
				.getResString(R.string.login_title_label));

		username_label = (TextView) findViewById(R.id.username_label);
		username_label.setText(ActivityUtils
				.getResString(R.string.username_label));

		password_label = (TextView) findViewById(R.id.password_label);
		password_label.setText(ActivityUtils
				.getResString(R.string.password_label));

		server_label = (TextView) findViewById(R.id.server_label);
		server_label.setText(ActivityUtils
				.getResString(R.string.server_label) + ":");

		type_label = (TextView) findViewById(R.id.type_label);
		type_label.setText(ActivityUtils
				.getResString(R.string.type_label));

		login_bt = (Button) findViewById(R.id.login_bt);
		login_bt.setText(ActivityUtils
				.getResString(R.string.login_bt));
		reset_bt = (Button) findViewById(R.id.reset_bt);
		reset_bt.setText(ActivityUtils
				.getResString(R.string.reset_bt));

		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		server = (EditText) findViewById(R.id.server);

		radiogroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioButton_gr = (RadioButton) findViewById(R.id.type_gr);
		radioButton_gr.setText(ActivityUtils
				.getResString(R.string.type_gr));
		radioButton_cd = (RadioButton) findViewById(R.id.type_cd);
		radioButton_cd.setText(ActivityUtils
				.getResString(R.string.type_cd));
		radioButton_fk = (RadioButton) findViewById(R.id.type_fk);
		radioButton_fk.setText(ActivityUtils
				.getResString(R.string.type_fk));
		login_state = (CheckBox) findViewById(R.id.login_state);
		login_state.setText(ActivityUtils
				.getResString(R.string.login_state));

		// Restores whether credentials are remembered. The box is saved on every login click.
		login_state.setChecked(spreferences.getBoolean("login_state", false));

		// The server is stored as "ip;port"; only the ip part is shown for editing.
		if (server_value != null && !server_value.equals("")) {
			String[] sv = server_value.split(";");
			server.setText(sv[0]);
		}

		// Restores only when the split gives exactly 3 parts. For example, "bob;pw;2" fills the
		// fields and checks the cd button. A password that contains ';' yields more parts, and
		// nothing is restored.
		if (value != null && !value.equals("")) {
			String[] arr = value.split(";");
			if (arr.length == 3) {
				username.setText(arr[0]);
				password.setText(arr[1]);
				String type = arr[2];
				if ("3".equals(type)) {
					radioButton_gr.setChecked(true);
				} else if ("2".equals(type)) {
					radioButton_cd.setChecked(true);
				} else if ("1".equals(type)) {
					radioButton_fk.setChecked(true);
				}
			}
		}

		/** Button */
		reset_bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reset();
			}
		});

		login_bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Saved before validation, so the checkbox state persists even when the login then
				// fails.
				spreferences.edit()
						.putBoolean("login_state", login_state.isChecked())
						.commit();

				GPSMonitorApp.map_type = spreferences.getInt("map_type", 0);

				// Starts the loading indicator first; each early return and callback outcome ends
				// it with failed or success on the same instance.
				TaskGPSMonitor.getInstance(1, LoginActivity.this).start(
						ActivityUtils
								.getResString(R.string.loading));

				int rid = radiogroup.getCheckedRadioButtonId();

				final String usernamestr = username.getText().toString();
				final String passwordstr = password.getText().toString();
				final String serverstr = server.getText().toString();

				// Empty username or password stops the login before any network call.
				if (usernamestr.equals("") || passwordstr.equals("")) {
					TaskGPSMonitor
							.getInstance(1, LoginActivity.this)
							.failed(ActivityUtils
									.getResString(R.string.not_usernamepassword)
									.toString());
					return;
				}

				if (serverstr.equals("")) {
					TaskGPSMonitor
							.getInstance(1, LoginActivity.this)
							.failed(ActivityUtils
									.getResString(R.string.not_server)
									.toString());
					return;
				}

				// Falls back to "3" when no radio button matches, for example when none is checked
				// and rid is -1.
				String login_type = "3";
				if (radioButton_gr.getId() == rid) {
					login_type = "3";
				} else if (radioButton_cd.getId() == rid) {
					login_type = "2";
				} else if (radioButton_fk.getId() == rid) {
					login_type = "1";
				}

				final String login_type_final = login_type;

				// Credentials are written only when remembering is on. When it is off, a
				// previously saved value stays as it was.
				if (login_state.isChecked()) {
					spreferences
							.edit()
							.putString("username",
									usernamestr + ";" + passwordstr + ";"
											+ login_type).commit();
				}

				// The callback receives a Bundle with "key" as the response text, where "-1" marks
				// a request error, and "type".
				GPSAppService.getInstance().getPopedom(
						new JQuery.TaskListener() {
							@Override
							public void callBack(Object bundle) {
								String result = (String) ((Bundle) bundle)
										.get("key");
								String type = (String) ((Bundle) bundle)
										.get("type");
								Log.i("LoginActivity", "执行" + type);
								boolean isError = result.equals("-1");
								try {
									if (!isError) {
										builder = factory
												.newDocumentBuilder();
										// Parses the response as XML whose "item" elements carry
										// the used, ip and port attributes.
										doc = builder.parse(new ByteArrayInputStream(result.getBytes()));
										Element e = doc.getDocumentElement();
										NodeList nodeList = e.getElementsByTagName("item");

										Boolean found = false;
										for (int i = 0; i < nodeList.getLength(); i++) {
											Element e2 = (Element) nodeList.item(i);
											String used = e2.getAttribute("used").toString();
											String ip = e2.getAttribute("ip").toString();
											String port = e2.getAttribute("port").toString();
											if (ip.equals(serverstr) && used.equals("true")) {
												found = true;

												// The server, the static host and port, and the
												// service base URL are all set before login_op, so
												// the login request goes to the matched server.
												spreferences.edit().putString("server",
																ip + ";" + port).commit();

												GPSMonitorApp.host = ip;
												GPSMonitorApp.port = port;
												GPSAppService
														.getInstance()
														.setBaseUrl(
																ip, port);
												break;
											}
										}

										if (found) {
											login_op(usernamestr,
													passwordstr,
													login_type_final);
										} else {
											// No matching enabled item means the server is not
											// permitted for this client.
											TaskGPSMonitor
													.getInstance(
															1,
															LoginActivity.this)
													.failed(ActivityUtils
															.getResString(R.string.not_popedom)
															.toString());
										}
									} else {
										TaskGPSMonitor.getInstance(1, LoginActivity.this)
												.failed(ActivityUtils.getResString(R.string.net_error));
									}
								} catch (Exception e) {
									Log.d("CarListActivity",
											"CarListActivity.java--235行，解析XML出错!");
									TaskGPSMonitor.getInstance(1, LoginActivity.this)
											.failed(ActivityUtils.getResString(R.string.net_error));
								}
							}
						});
			}
		});

		// Keeps a reference for the dialog builder inside the anonymous listener.
		final LoginActivity activity = this;
		map_type_bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int ids = 0;
				// Picks the item list that matches the current UI language.
				if (ActivityUtils.language.equals("chinese")) {
					ids = R.array.map_type_items_zh;
				} else {
					ids = R.array.map_type_items_en;
				}

				// Preselects the stored map type. Tapping an item writes it at once, so the choice
				// is saved even if OK is never pressed. OK copies it into GPSMonitorApp.map_type,
				// and a login click reloads it anyway.
				int map_type = spreferences.getInt("map_type", 0);

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setIcon(android.R.drawable.ic_menu_set_as)
						.setTitle(ActivityUtils.getResString(R.string.map_type_set))
						.setSingleChoiceItems(ids, map_type,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

										spreferences
												.edit()
												.putInt("map_type", whichButton)
												.commit();
									}
								})
						.setPositiveButton(
								ActivityUtils
										.getResString(R.string.alert_dialog_set_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										GPSMonitorApp.map_type = spreferences
												.getInt("map_type", 0);
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		language_type_set.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setLanguge();
			}
		});

		// Only warns; startup continues, and the update check below fails quietly without a
		// network.
		if (!isConnectInternet()) {
			Toast.makeText(
					LoginActivity.this,
					ActivityUtils.getResString(
							R.string.net_error).toString(),
					Toast.LENGTH_SHORT).show();
		}
		
		// Any package-replaced broadcast triggers ReplaceBroadcastReceiver, which deletes the
		// downloaded APK.
		IntentFilter replaced = new IntentFilter(Intent.ACTION_PACKAGE_REPLACED);
		replaced.addDataScheme("package");
		registerReceiver(new ReplaceBroadcastReceiver(), replaced);
		// Runs the version request synchronously on the main thread during onCreate, within the
		// timeouts set in getUpdateVerJSON.
		try {
			checkToUpdate();
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		// Shows a blocking exit dialog once the built-in expiry moment has passed.
		checkToPopedom();
	}

	/**
	 * Maps the login reply: null or "0" means bad credentials; a reply starting with "1;" means
	 * success; "-1" means a network error; any other text is treated as bad credentials. For
	 * example, "1;abc" opens MainActivity.
	 */
	public void login_op(String usernamestr, String passwordstr,
			String login_type_final) {
		GPSAppService.getInstance().login(usernamestr, passwordstr,
				login_type_final, new JQuery.TaskListener() {
					@Override
					public void callBack(Object bundle) {
						String result = (String) ((Bundle) bundle).get("key");
						String type = (String) ((Bundle) bundle).get("type");
						if (result == null || "0".equals(result)) {
							TaskGPSMonitor
									.getInstance(1, LoginActivity.this)
									.failed(ActivityUtils
											.getResString(
													R.string.error_userorpass)
											.toString());
						} else {
							if (result.startsWith("1;")) {
								TaskGPSMonitor.getInstance(1, LoginActivity.this).success("");

								// Passes the callback's "type" value to MainActivity as an extra.
								// This screen stays on the back stack.
								Intent intent = new Intent(LoginActivity.this,
										MainActivity.class);
								Bundle myBundelForName = new Bundle();
								myBundelForName.putString("type", type);
								intent.putExtras(myBundelForName);
								LoginActivity.this.startActivity(intent);

							} else if (result.equals("-1")) {
								TaskGPSMonitor
										.getInstance(1, LoginActivity.this)
										.failed(ActivityUtils
												.getResString(
														R.string.net_error)
												.toString());
							} else {
								TaskGPSMonitor
										.getInstance(1, LoginActivity.this)
										.failed(ActivityUtils
												.getResString(
														R.string.error_userorpass)
												.toString());
							}
						}
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Clears only the form and selects the gr type; saved preferences stay unchanged.
	 */
	protected void reset() {
		username.setText("");
		password.setText("");
		server.setText("");
		radioButton_gr.setChecked(true);
	}

	@Override
	protected void onDestroy() {
		ActivityUtils.removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Returns true only when an active network exists and reports itself available.
	 */
	public boolean isConnectInternet() {
		ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		}
		return false;
	}

	/**
	 * Modal message whose OK button only dismisses it.
	 */
	private void showDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(
						ActivityUtils.getResString(
								R.string.ok).toString(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back asks for confirmation. OK kills the whole process, and returning true stops the
		// default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(
					ActivityUtils.getResString(R.string.warning)
							.toString())
					.setMessage(
							ActivityUtils.getResString(
									R.string.areyousuretoquit).toString())
					.setPositiveButton(
							ActivityUtils.getResString(
									R.string.ok).toString(),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									android.os.Process
											.killProcess(android.os.Process
													.myPid());
								}
							})
					.setNegativeButton(
							ActivityUtils.getResString(
									R.string.cancel).toString(), null);
			AlertDialog
					alert = builder.create();
			alert.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog;
		switch (id) {
		case LOADINGDIALOG_KEY:
			dialog = new ProgressDialog(LoginActivity.this);
			dialog
					.setTitle(ActivityUtils.getResString(
							R.string.login_bt).toString());
			dialog
					.setMessage(ActivityUtils.getResString(
							R.string.loading).toString());
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	/**
	 * 
	 * 作用：获取服务器端版本号 json:[ { "verCode" : "1", "verName" : "V0.0.1" } ]
	 * 
	 * @param serverPath
	 *            服务端用于提供更新版本号的地址
	 * @return String 服务器版本号信息
	 */
	public static String getUpdateVerJSON(String serverPath) throws Exception {
		HttpGet request;

		StringBuilder newVerJSON = new StringBuilder();
		DefaultHttpClient client;
		client = new DefaultHttpClient();

		HttpParams httpParams = client.getParams();
		// Timeouts of 3000 ms to connect and 5000 ms per read bound how long the startup check can
		// block.
		HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
		HttpConnectionParams.setSoTimeout(httpParams, 5000);

		request = new HttpGet(serverPath);
		HttpResponse response = client.execute(request);

		BufferedReader reader;

		HttpEntity entity = response.getEntity();
		// With no entity the result is an empty string. The JSONArray parse in getServerVersion
		// then throws, and it returns false.
		if (entity != null) {
			reader = new BufferedReader(new InputStreamReader(
					entity.getContent(), "UTF-8"), 8192);
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Each line is re-joined with "\n", so the returned JSON keeps its line structure.
				newVerJSON.append(line + "\n");
			}
			reader.close();
		}
		Log.e(TAG, newVerJSON.toString());
		return newVerJSON.toString();
	}

	/**
	 * 
	 * 作用：解析 JSON 获取服务器版本代码和版本名称对应的成员变量
	 * 
	 * @return boolean 解析json成功则返回 true, 否则返回 false
	 */
	private boolean getServerVersion() {
		// Reads only the first array element. An empty array still returns true and leaves
		// newVerCode at its prior value (0 at first), so no update is offered against a positive
		// installed code.
		try {
			String newVerJSON = getUpdateVerJSON(serverPath);
			JSONArray jsonArray = new JSONArray(newVerJSON);
			if (jsonArray.length() > 0) {
				JSONObject obj = jsonArray.getJSONObject(0);
				try {
					// verCode arrives as a string, for example "5" becomes 5. A missing or
					// non-numeric value resets both fields and reports failure.
					newVerCode = Integer.parseInt(obj.getString("verCode"));
					newVerName = obj.getString("verName");
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
					newVerCode = -1;
					newVerName = "";
					return false;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * 
	 * 作用：检测版本更新文件，如果有更新，就通知用户更新，否则不理睬
	 * 
	 * @return void
	 */
	private void checkToUpdate() throws PackageManager.NameNotFoundException {
		if (getServerVersion()) {
			int currentCode = CurrentVersion.getVerCode(this);

			// An update is offered only when the server code is strictly higher. For example,
			// server 5 against installed 4 shows the dialog, and 4 against 4 does not.
			if (newVerCode > currentCode) {
				showUpdateDialog();
			}
		}
	}

	/**
	 * 
	 * 作用：通知用户有新版本，是否更新？
	 * 
	 * @return void
	 */
	private void showUpdateDialog() throws PackageManager.NameNotFoundException {
		// Builds the message from the current version name and code, then the new name and code,
		// then the update prompt.
		StringBuffer sb = new StringBuffer();
		sb.append(ActivityUtils.getResString(
				R.string.strCurrentVer).toString());
		sb.append(CurrentVersion.getVerName(this));
		sb.append("\n");
		sb.append("VerCode:");
		sb.append(CurrentVersion.getVerCode(this));
		sb.append("\n");
		sb.append(ActivityUtils.getResString(
				R.string.strNewerVer).toString());
		sb.append(newVerName);
		sb.append("VerCode:");
		sb.append(newVerCode);
		sb.append("\n");
		sb.append(ActivityUtils.getResString(
				R.string.strUpdate).toString());

		// Not cancelable, so the user must pick update now or later.
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(ActivityUtils.getResString(
						R.string.strTitleUpdate).toString())
				.setMessage(sb.toString())
				.setCancelable(false)
				.setPositiveButton(
						ActivityUtils.getResString(
								R.string.strBtnUpdate).toString(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								showProgressBar();
							}

							// Prepares pBar first, because downAppFile shows it immediately.
							protected void showProgressBar() {
								pBar = new ProgressDialog(LoginActivity.this);
								pBar.setTitle(ActivityUtils.getResString(
										R.string.strUpdating).toString());
								pBar.setMessage(ActivityUtils.getResString(
										R.string.Pleasewait).toString());
								pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

								String apkUrl = downPath  + appName;
								downAppFile(apkUrl);
							}

						})
				.setNegativeButton(
						ActivityUtils.getResString(
								R.string.strUpdateLater).toString(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// 关闭updateDialog
							}
						}).create();
		// 显示更新框
		dialog.show();
	}

	/**
	 * 从服务器中下载APK
	 */
	protected void downAppFile(final String url) {

		// Shown on the UI thread before the worker starts the download.
		pBar.show();
		new Thread() {
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;

				try {
					response = client.execute(get);

					HttpEntity entity = response.getEntity();
					// The content length becomes -1 when the server does not send it; the copy
					// loop does not depend on it.
					int length = (int) entity.getContentLength();// 获取文件大小
					Log.isLoggable("DownTag", length);

					InputStream is = entity.getContent();

					if (is == null) {
						throw new RuntimeException("isStream is null");
					}
					// Writes to the root of external storage under appName, replacing any earlier
					// download.
					File file = new File(
							Environment.getExternalStorageDirectory(),
							appName);

					FileOutputStream fileOutputStream = new FileOutputStream(
							file);

					byte buf[] = new byte[1024];
					int size = 0;
					// Copies in 1024-byte chunks until read returns -1 at end of stream.
					while ((size = is.read(buf)) > 0) {
						fileOutputStream.write(buf, 0, size);
					}

					is.close();
					fileOutputStream.close();
					// Reached only after a complete copy. On an exception the trace is printed and
					// the install prompt is never shown.
					haveDownLoad();
				} catch (ClientProtocolException e) {
					e.printStackTrace();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 
	 * 作用：下载完文件后，通知安装 
	 */

	protected void haveDownLoad() {
		// Runs on the main thread through handler, because haveDownLoad is called from the
		// download thread.
		handler.post(new Runnable() {
			public void run() {
				// 取消进度条
				pBar.cancel();
				Resources resources = getResources();
				resources.getConfiguration();
				// 提示用户安装新版本
				Dialog installDialog = new AlertDialog.Builder(LoginActivity.this)
						.setTitle(
								ActivityUtils.getResString(
										R.string.Downloaded).toString())
						.setMessage(
								ActivityUtils
										.getResString(
												R.string.install_new_applications)
										.toString())
						.setPositiveButton(
								ActivityUtils.getResString(
										R.string.ok).toString(),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Both choices finish this screen; OK first starts the
										// package installer on the downloaded file.
										installNewApk();
										LoginActivity.this.finish();
									}
								})
						.setNegativeButton(
								ActivityUtils.getResString(
										R.string.cancel).toString(),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										LoginActivity.this.finish();
									}
								}).create();
				installDialog.show();
			}
		});
	}

	/**
	 * 
	 * 作用：安装新版本 
	 */
	protected void installNewApk() {
		// Points the installer at the same external-storage path that downAppFile wrote.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.fromFile(new File(
						Environment.getExternalStorageDirectory(), appName)),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * 
	 * 作用：广播接收器 
	 */
	public class ReplaceBroadcastReceiver extends BroadcastReceiver {
		private static final String TAG = "ApkDelete";

		/**
		 * Fires for any replaced package, not only this app. The log line is written whether or
		 * not a file existed.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			File downLoadApk = new File(
					Environment.getExternalStorageDirectory(), appName);
			if (downLoadApk.exists()) {
				downLoadApk.delete();
			}
			Log.i(TAG, "下载文件已经删除！");
		}
	}
	
	/**
	 * Builds the expiry from the current Date with the deprecated setters: the year is an offset
	 * from 1900 and the month is zero-based. Minutes and seconds are kept from now. Once the
	 * expiry has passed, the dialog's only button calls ActivityUtils.exit.
	 */
	private void checkToPopedom() {
		Date now = new Date();
		Date expiry = new Date();
		expiry.setYear(115);
		expiry.setMonth(9);
		expiry.setDate(26);
		expiry.setHours(1);
		
		if (expiry.before(now)) {
			Dialog dialog = new AlertDialog.Builder(this)
			.setTitle("警告")
			.setMessage("软件试用到期，请购买完全版本！")
			.setCancelable(false)
			.setPositiveButton(
					"关闭",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							ActivityUtils.exit();
						}
					}).create();
			dialog.show();
		}
	}
	
	/**
	 * Toggles the UI language. If defaults is still set and the system locale is not Chinese, it
	 * switches to Chinese. Otherwise it flips based on ActivityUtils.language. Either way it saves
	 * lanuge_type and sets lanuge_def to 1 so the next start uses the choice, then restarts this
	 * screen.
	 */
	private void setLanguge() {
		Resources resources = getResources();
		Configuration config = resources.getConfiguration();

		if (ActivityUtils.defaults
				&& !config.locale.getLanguage().equalsIgnoreCase("zh")) {
			if (config.locale.getLanguage().equalsIgnoreCase("zh")) {
				updateLanguage("english");
				ActivityUtils.language = "english";
				ActivityUtils.defaults = false;
				spreferences.edit().putInt("lanuge_type", 1).commit();
				spreferences.edit().putInt("lanuge_def", 1).commit();
				System.out.println("Locale.ENGLISH");
			} else {
				updateLanguage("chinese");
				ActivityUtils.language = "chinese";
				ActivityUtils.defaults = false;
				spreferences.edit().putInt("lanuge_type", 0).commit();
				spreferences.edit().putInt("lanuge_def", 1).commit();
				System.out.println("Locale.SIMPLIFIED_CHINESE");
			}
		} else {
			if (ActivityUtils.language.equalsIgnoreCase("chinese")) {
				updateLanguage("english");
				ActivityUtils.language = "english";
				ActivityUtils.defaults = false;
				spreferences.edit().putInt("lanuge_type", 1).commit();
				spreferences.edit().putInt("lanuge_def", 1).commit();
				System.out.println("Locale.ENGLISH");
			} else {
				updateLanguage("chinese");
				ActivityUtils.language = "chinese";
				ActivityUtils.defaults = false;
				spreferences.edit().putInt("lanuge_type", 0).commit();
				spreferences.edit().putInt("lanuge_def", 1).commit();
				System.out.println("Locale.SIMPLIFIED_CHINESE");
			}
		}
	}
	
	/**
	 * Used only while lanuge_def is 0. When ActivityUtils.defaults is set, a "zh" system locale
	 * selects Chinese and any other selects English.
	 */
	private void setLangugeDef() {
		Resources resources = getResources();
		Configuration config = resources.getConfiguration();

		if (ActivityUtils.defaults) {
			if (config.locale.getLanguage().equalsIgnoreCase("zh")) {
				ActivityUtils.initLanguageCn(this);
				System.out.println("Locale.ENGLISH");
			} else {		
				ActivityUtils.initLanguageEn(this);
				System.out.println("Locale.SIMPLIFIED_CHINESE");
			}
		}		
	}
	
	/**
	 * Applies the language through ActivityUtils, then rebuilds the screen so every label is
	 * reloaded.
	 */
	private void updateLanguage(String language) {
		ActivityUtils.setLanguage(this, language);
		refreshUI();
	}
	
	/**
	 * Finishes and relaunches this activity, so onCreate runs again and reads the new language
	 * from preferences.
	 */
	private void refreshUI() {
		finish();
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}
}
