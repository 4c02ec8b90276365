/*
 * Holds one position report for a vehicle, built from a positional string array whose fields are
 * stored mostly as given. The GPS time is trimmed, the speed field becomes display text and the
 * direction code becomes a compass label. getGeoPoint turns the stored wx/wy decimal strings into
 * a Baidu map GeoPoint. The Parcelable members let an instance pass between Android components by
 * writing and reading the thirteen fields in one fixed order.
 */
package com.valrerex.jm2gpsmonitor.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.GeoPoint;

public class BHPointModel implements Parcelable {

	/**
	 * 车辆ID
	 */
	public String CarID;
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
	 * Expects at least 12 elements, read by index from 0 to 11; a shorter array throws
	 * ArrayIndexOutOfBoundsException. A non-empty data[1] keeps only its first 19 characters, so
	 * it must be at least that long or substring throws; an empty one is kept as it is.
	 */
	public BHPointModel(String data[]) {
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
		// A 10-character value is read as five 2-digit groups, and a leading "10" marks a stop
		// whose duration follows as days, hours, minutes and seconds; leading zero groups are
		// dropped, so "1000020304" becomes "停止(02时03分04秒)". Any other length is a plain speed, so
		// "45" becomes "45km/h". A 10-character value not starting with "10" leaves Speed null.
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
		// Codes "0" to "7" step clockwise from north through the eight compass points; any other
		// code leaves DirectionStr null.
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

	public GeoPoint getGeoPoint() {
		// wy is passed first as the latitude and wx as the longitude, each scaled to millionths of
		// a degree and truncated by the int cast, so wy "39.9151234" gives 39915123. A null or
		// non-numeric wx or wy throws from parseDouble.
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

	/**
	 * Rebuilds instances through the private Parcel constructor, which reads fields in the order
	 * writeToParcel wrote them.
	 */
	public static final Creator<BHPointModel> CREATOR = new Creator<BHPointModel>() {

		@Override
		public BHPointModel createFromParcel(Parcel source) {
			return new BHPointModel(source);
		}

		@Override
		public BHPointModel[] newArray(int size) {
			return new BHPointModel[size];
		}
	};

	/**
	 * Must read fields in exactly the order writeToParcel writes them; a mismatch silently puts
	 * values into the wrong fields.
	 */
	private BHPointModel(Parcel dest) {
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
