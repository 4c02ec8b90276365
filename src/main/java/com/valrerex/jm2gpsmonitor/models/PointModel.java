/*
 * Holds one car position report as strings and passes it between Android components as a
 * Parcelable. The array constructor reads thirteen indexed fields from a raw record. It turns the
 * speed field into either a speed or a stopped duration, maps the direction code to a compass
 * word, and picks an online or offline label from resources. writeToParcel and the Parcel
 * constructor must keep the same field order, since fields are read back in the order they were
 * written.
 */
package com.valrerex.jm2gpsmonitor.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.valrerex.jm2gpsmonitor.R;
import com.valrerex.jm2gpsmonitor.utils.ActivityUtils;

public class PointModel implements Parcelable{

	public String	CarID;
	public String	GpsTime;
	public String	Pointed;
	public String	rx;
	public String	ry;
	public String	Speed;
	public String	Direction;
	public String DirectionStr;
	public String	Status;
	public String	Alarm;
	public String	AlarmHandle;
	public String	wx;
	public String	wy;
	public String   carDispType;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here must match the Parcel constructor exactly; a new field has to be added
		// at the same position in both.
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
		dest.writeString(carDispType);
	}

	private PointModel(Parcel in) {
		this.CarID = in.readString();
		this.GpsTime = in.readString();
		this.Pointed = in.readString();
		this.rx = in.readString();
		this.ry = in.readString();
		this.Speed = in.readString();
		this.Direction = in.readString();
		this.DirectionStr = in.readString();
		this.Status = in.readString();
		this.Alarm = in.readString();
		this.AlarmHandle = in.readString();
		this.wx = in.readString();
		this.wy = in.readString();
		this.carDispType = in.readString();
	}

	public static final Parcelable.Creator<PointModel> CREATOR = new Parcelable.Creator<PointModel>() {
		public PointModel createFromParcel(Parcel in) {
			return new PointModel(in);
		}

		public PointModel[] newArray(int size) {
			return new PointModel[size];
		}
	};
		
	/**
	 * Expects at least thirteen elements. A non-empty index 1 must have at least 19 characters, or
	 * substring throws.
	 */
	public PointModel(String[] pointRawDataArr){
		CarID = pointRawDataArr[0];
		if(!pointRawDataArr[1].equals(""))
			GpsTime = pointRawDataArr[1].substring(0, 19);
		else
			GpsTime = pointRawDataArr[1];
		Pointed = pointRawDataArr[2];
		rx = pointRawDataArr[3];
		ry = pointRawDataArr[4];
		// A ten-character value is read as five two-digit groups, and a first group of "10" marks
		// a stopped car whose remaining groups give days, hours, minutes and seconds. Leading "00"
		// groups are dropped, so "1000020503" gives 停止(02时05分03秒). With any other first group,
		// Speed stays null.
		if(pointRawDataArr[5].length()==10){
			String g1 = pointRawDataArr[5].substring(0,2);
			String g2 = pointRawDataArr[5].substring(2,4);
			String g3 = pointRawDataArr[5].substring(4,6);
			String g4 = pointRawDataArr[5].substring(6,8);
			String g5 = pointRawDataArr[5].substring(8,10);
			
			if(g1.equals("10")){
				if(!g2.equals("00")){
					Speed =  "停止(" + g2 + "天" + g3 + "时" + g4 + "分" + g5  + "秒)";
				}else{
					if(!g3.equals("00")){
						Speed =  "停止(" + g3 + "时" + g4 + "分" + g5  + "秒)";
					}
					else{
						if(!g4.equals("00")){
							Speed =  "停止(" + g4 + "分" + g5  + "秒)";
						}
						else{
							if(!g5.equals("00")){
								Speed =  "停止(" + g5  + "秒)";
							}else{
								Speed =  "停止(" + "0秒)";
							}
						}
					}
				}
			}
		}else{
			// Any other length is a plain speed, so "60" becomes "60km/h".
			Speed = pointRawDataArr[5]+"km/h";
		}
		
		Direction = pointRawDataArr[6];
		
		String d = pointRawDataArr[6];
		// Codes 0 to 7 step clockwise from north through the eight compass points. Any other value
		// leaves DirectionStr null.
		if(d.equals("0")){
			DirectionStr = "北方向";
		}
		if(d.equals("1")){
			DirectionStr = "东北方向";
		}
		if(d.equals("2")){
			DirectionStr = "东方向";
		}
		if(d.equals("3")){
			DirectionStr = "东南方向";
		}
		if(d.equals("4")){
			DirectionStr = "南方向";
		}
		if(d.equals("5")){
			DirectionStr = "西南方向";
		}
		if(d.equals("6")){
			DirectionStr = "西方向";
		}
		if(d.equals("7")){
			DirectionStr = "西北方向";
		}
		
		Status = pointRawDataArr[7];
		Alarm = pointRawDataArr[8];
		AlarmHandle = pointRawDataArr[9];
		wx = pointRawDataArr[10];
		wy = pointRawDataArr[11];
		// Only "1" means online; anything else, including empty, shows offline.
		if(pointRawDataArr[12].equals("1"))
			carDispType = ActivityUtils.getResString(R.string.Online);
		else
			carDispType = ActivityUtils.getResString(R.string.Offline);
	}
}
