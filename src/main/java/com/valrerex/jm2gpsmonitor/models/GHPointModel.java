/*
 * Holds one position report for a vehicle with the same field layout and parsing as the
 * Baidu-based point model, but yields a Google Maps GeoPoint. The array constructor stores most
 * fields directly, trimming the time and formatting the speed and direction into readable text.
 * getGGeoPoint reads the decimal wx/wy strings back as map coordinates. Parceling writes and reads
 * the thirteen fields in matching order.
 */
package com.valrerex.jm2gpsmonitor.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.maps.GeoPoint;

public class GHPointModel implements Parcelable {

	/**
	 * 车辆ID
	 */
	public String CarID;
	/**
	 * GPS时间
	 */
	public String GpsTime;
	/**
	 * 北斗GPS定位判断
	 */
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
	 * Needs at least 12 elements read by index. The time keeps its first 19 characters when
	 * non-empty, so a shorter non-empty time throws from substring.
	 */
	public GHPointModel(String data[]) {
		CarID = data[0];
		if (!"".equals(data[1])) {
			GpsTime = data[1].substring(0, 19);
		} else {
			GpsTime = data[1];
		}
		Pointed = data[2];
		rx = data[3];
		ry = data[4];
		String speed_val = data[5];
		// A 10-character value whose first two digits are "10" encodes how long the vehicle has
		// been stopped, as 2-digit days, hours, minutes and seconds. Zero leading groups are
		// skipped, so "1000000502" gives "停止(05分02秒)". Other lengths are shown as a speed such as
		// "60km/h". A 10-character value without the "10" prefix leaves Speed null.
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
		Direction = data[6];
		String dir_str = data[6];
		// Only "0" to "7" produce a label, clockwise from north; anything else leaves DirectionStr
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
		Status = data[7];
		Alarm = data[8];
		AlarmHandle = data[9];

		wx = data[10];
		wy = data[11];
	}

	public GeoPoint getGGeoPoint() {
		// GeoPoint takes latitude then longitude in microdegrees, so wy goes first. "116.4" in wx
		// becomes 116400000 after scaling, and the int cast truncates any further decimals.
		// parseDouble throws on null or non-numeric text.
		double x = Double.parseDouble(wy) * 1E6;
		double y = Double.parseDouble(wx) * 1E6;
		return new GeoPoint((int) x, (int) y);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(CarID);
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
	}

	public static final Creator<GHPointModel> CREATOR = new Creator<GHPointModel>() {

		@Override
		public GHPointModel createFromParcel(Parcel source) {
			return new GHPointModel(source);
		}

		@Override
		public GHPointModel[] newArray(int size) {
			return new GHPointModel[size];
		}
	};

	/**
	 * Field order must mirror writeToParcel exactly, as Parcel strings carry no names.
	 */
	private GHPointModel(Parcel dest) {
		CarID = dest.readString();
		GpsTime = dest.readString();
		Pointed = dest.readString();
		rx = dest.readString();
		ry = dest.readString();
		Speed = dest.readString();
		Direction = dest.readString();
		DirectionStr = dest.readString();
		Status = dest.readString();
		Alarm = dest.readString();
		AlarmHandle = dest.readString();
		wx = dest.readString();
		wy = dest.readString();
	}
}
