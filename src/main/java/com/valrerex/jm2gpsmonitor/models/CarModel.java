/*
 * Represents one vehicle in a monitoring list: a position record like the point models, plus a
 * plate number and three display-state strings. The array constructor parses a server row,
 * trimming the time and turning the speed and direction codes into readable text. updateCarModel
 * later refreshes the position fields in place from a PointModel. The Parcelable members write and
 * read all seventeen fields in one shared order.
 */
package com.valrerex.jm2gpsmonitor.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.valrerex.jm2gpsmonitor.R;
import com.valrerex.jm2gpsmonitor.utils.ActivityUtils;

/**
 * 车辆模型
 *
 */
public class CarModel implements Parcelable {
	/**
	 * 车辆ID
	 */
	public String CarID;
	/**
	 * 车牌号
	 */
	public String CarNO;
	/**
	 * GPS时间
	 */
	public String GpsTime;
	public String Pointed;
	/**
	 * 经度(原始)
	 */
	public String rx;
	/**
	 * 纬度(原始)
	 */
	public String ry;
	/**
	 * 速度
	 */
	public String Speed;
	/**
	 * 方向
	 */
	public String Direction;
	/**
	 * 方向
	 */
	public String DirectionStr;
	/**
	 * 状态
	 */
	public String Status;
	/**
	 * 报警
	 */
	public String Alarm;
	/**
	 * 报警处理
	 */
	public String AlarmHandle;
	/**
	 * 经度
	 */
	public String wx;
	/**
	 * 纬度
	 */
	public String wy;
	/**
	 * 车辆显示类型
	 */
	public String carDispType;
	/**
	 * 是否显示CheckBox
	 */
	public String isShowCheckBox = "true";
	/**
	 * 是否监听
	 */
	public String isMonitor = "false";

	/**
	 * Same layout as the point models, shifted by one because data[1] is the plate number, so at
	 * least 13 elements are needed. A non-empty data[2] must have at least 19 characters, since
	 * only its first 19 are kept.
	 */
	public CarModel(String data[]) {
		CarID = data[0];
		CarNO = data[1];
		if (!"".equals(data[2])) {
			GpsTime = data[2].substring(0, 19);
		} else {
			GpsTime = data[2];
		}
		Pointed = data[3];
		rx = data[4];
		ry = data[5];
		String speed_val = data[6];
		// A 10-character value starting with "10" is a stop duration in 2-digit day, hour, minute
		// and second groups, leading zero groups dropped: "1000000030" gives "停止(30秒)". Other
		// lengths get "km/h" appended. A 10-character value not starting with "10" leaves Speed
		// null.
		if (speed_val.length() == 10) {
			String v1 = speed_val.substring(0, 2);
			String v2 = speed_val.substring(2, 4);
			String v3 = speed_val.substring(4, 6);
			String v4 = speed_val.substring(6, 8);
			String v5 = speed_val.substring(8, 10);
			if (v1.equals("10")) {
				if (!v2.equals("00")) {
					Speed = "停止(" + v2 + "天" + v3 + "时" + v4 + "分" + v5 + "秒)";
				} else if (!v3.equals("00")) {
					Speed = "停止(" + v3 + "时" + v4 + "分" + v5 + "秒)";
				} else if (!v4.equals("00")) {
					Speed = "停止(" + v4 + "分" + v5 + "秒)";
				} else if (!v5.equals("00")) {
					Speed = "停止(" + v5 + "秒)";
				} else {
					Speed = "停止(0秒)";
				}
			}
		} else {
			Speed = speed_val + "km/h";
		}
		Direction = data[7];
		String dir_str = data[7];
		// Maps "0" to "7" clockwise from north to compass labels; other codes leave DirectionStr
		// null.
		if (dir_str.equals("0")) {
			DirectionStr = "北方向";
		}
		if (dir_str.equals("1")) {
			DirectionStr = "东北方向";
		}
		if (dir_str.equals("2")) {
			DirectionStr = "东方向";
		}
		if (dir_str.equals("3")) {
			DirectionStr = "东南方向";
		}
		if (dir_str.equals("4")) {
			DirectionStr = "南方向";
		}
		if (dir_str.equals("5")) {
			DirectionStr = "西南方向";
		}
		if (dir_str.equals("6")) {
			DirectionStr = "西方向";
		}
		if (dir_str.equals("7")) {
			DirectionStr = "西北方向";
		}
		Status = data[8];
		Alarm = data[9];
		AlarmHandle = data[10];

		wx = data[11];
		wy = data[12];

		// Each newly parsed car starts with the display type from R.string.Offline; the Parcel
		// constructor instead restores whatever value was written.
		carDispType = ActivityUtils.getResString(R.string.Offline);
	}

	/**
	 * Reads the seventeen fields in the same order writeToParcel writes them, which overrides the
	 * isShowCheckBox and isMonitor defaults with the parceled values.
	 */
	private CarModel(Parcel source) {
		CarID = source.readString();
		CarNO = source.readString();
		GpsTime = source.readString();
		Pointed = source.readString();
		rx = source.readString();
		ry = source.readString();
		Speed = source.readString();
		Direction = source.readString();
		DirectionStr = source.readString();
		Status = source.readString();
		Alarm = source.readString();
		AlarmHandle = source.readString();
		wx = source.readString();
		wy = source.readString();
		carDispType = source.readString();
		isShowCheckBox = source.readString();
		isMonitor = source.readString();
	}

	public static final Creator<CarModel> CREATOR = new Creator<CarModel>() {

		@Override
		public CarModel createFromParcel(Parcel source) {
			CarModel car = new CarModel(source);
			return car;
		}

		@Override
		public CarModel[] newArray(int size) {
			return new CarModel[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here is the contract the Parcel constructor relies on; a field added to one
	 * must be added at the same position in the other.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(CarID);
		dest.writeString(CarNO);
		dest.writeString(GpsTime);
		dest.writeString(Pointed);
		dest.writeString(rx);
		dest.writeString(ry);
		dest.writeString(Speed);
		dest.writeString(Direction);
		dest.writeString(DirectionStr);
		dest.writeString(Status);
		dest.writeString(Alarm);
		dest.writeString(AlarmHandle);
		dest.writeString(wx);
		dest.writeString(wy);
		dest.writeString(carDispType);
		dest.writeString(isShowCheckBox);
		dest.writeString(isMonitor);
	}

	/**
	 * Copies only the location, speed, direction, status and alarm fields. CarID, CarNO, GpsTime,
	 * Pointed and the display-state strings keep their current values. The PointModel values are
	 * taken as already formatted, with no speed or direction decoding here.
	 */
	public void updateCarModel(PointModel pointModel) {
		this.rx = pointModel.rx;
		this.ry = pointModel.ry;
		this.Speed = pointModel.Speed;
		this.Direction = pointModel.Direction;
		this.DirectionStr = pointModel.DirectionStr;
		this.Status = pointModel.Status;
		this.Alarm = pointModel.Alarm;
		this.AlarmHandle = pointModel.AlarmHandle;
		this.wx = pointModel.wx;
		this.wy = pointModel.wy;
	}

}
