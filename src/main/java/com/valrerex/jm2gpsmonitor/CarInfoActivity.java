/*
 * Shows one vehicle's details as a single block of text. onCreate passes the "carInfoStr" intent
 * extra to CarInfoModel for parsing. It then builds one labeled line per field from localized
 * strings and puts the result in the TextView. The activity registers with ActivityUtils on create
 * and unregisters on destroy, and Back asks for confirmation before ending the process.
 */
package com.valrerex.jm2gpsmonitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.valrerex.jm2gpsmonitor.models.CarInfoModel;
import com.valrerex.jm2gpsmonitor.models.CarModel;
import com.valrerex.jm2gpsmonitor.utils.ActivityUtils;

/*
 * 车辆详情界面
 */
public class CarInfoActivity extends Activity {
	
	private TextView textview;//显示数据
	private CarInfoModel carInfoModel;
	private CarModel carModel;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registered so ActivityUtils can track it; onDestroy removes it again.
		ActivityUtils.addActivity(this);
		setContentView(R.layout.activity_carinfo);
		textview = (TextView) findViewById(R.id.carinfo_text);
		// A missing extra gives null here, which goes to CarInfoModel as is.
		String carinfo_str = getIntent().getStringExtra("carInfoStr");
		carInfoModel = new CarInfoModel(carinfo_str);
		// Each line starts with a newline, so the text begins with an empty line; labels and
		// values are joined by a full-width colon.
		String info = "\n"+ActivityUtils.getResString(R.string.carID)+"："+carInfoModel.carID;
		info += "\n"+ActivityUtils.getResString(R.string.carNO)+"："+carInfoModel.carNO;
		info += "\n"+ActivityUtils.getResString(R.string.carColor)+"："+carInfoModel.carColor;
		info += "\n"+ActivityUtils.getResString(R.string.carType)+"："+carInfoModel.carType;
		// The suffixes "1" and "2" tell the two driver name and mobile pairs apart under the same
		// labels.
		info += "\n"+ActivityUtils.getResString(R.string.driver)+"1："+carInfoModel.driver;
		info += "\n"+ActivityUtils.getResString(R.string.Mobile)+"1："+carInfoModel.driverMobile;
		info += "\n"+ActivityUtils.getResString(R.string.driver)+"2："+carInfoModel.driver2;
		info += "\n"+ActivityUtils.getResString(R.string.Mobile)+"2："+carInfoModel.driver2Mobile;
		info += "\n"+ActivityUtils.getResString(R.string.overServiceTime)+"："+carInfoModel.buyTime;
		
	
		textview.setText(info);
		carModel = (CarModel) getIntent().getParcelableExtra("carModel");

	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		ActivityUtils.removeActivity(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Repeat count 0 shows the dialog on the first press only, not while the key is held;
		// returning true consumes Back so the activity is not finished by default.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(ActivityUtils.getResString(R.string.warning).toString())
	        .setMessage(ActivityUtils.getResString(R.string.areyousuretoquit).toString())
	        .setPositiveButton(ActivityUtils.getResString(R.string.ok).toString(), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   // Ends the whole process at once without finishing other activities first;
	        	   // Cancel has no listener and just dismisses the dialog.
	        	   android.os.Process.killProcess(android.os.Process.myPid());   
	           }
	       })
	        .setNegativeButton(ActivityUtils.getResString(R.string.cancel).toString(), null);
		AlertDialog alert = builder.create();
		alert.show();
		return true;
		
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
