/*
 * Holds the latest reported position of one vehicle, read from a list of string fields, with the
 * direction code turned into a compass label and the online flag into a localized Online or
 * Offline text. Unlike the other point models it keeps the time and speed exactly as received.
 */
package com.valrerex.jm2gpsmonitor.models;

import com.valrerex.jm2gpsmonitor.R;
import com.valrerex.jm2gpsmonitor.utils.ActivityUtils;

import java.util.ArrayList;

public class LastPointModel {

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
	 * 速度
	 */
	public String Speed;
	/**
	 * 方向
	 */
	public String DirectionNO;
	/**
	 * 方向
	 */
	public String Direction;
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
	 * 纬度
	 */
	public String la;
	/**
	 * 经度
	 */
	public String lo;
	/**
	 * 是否在线
	 */
	public String isOnline;

	/**
	 * Needs at least 11 entries, indices 0 to 10. Latitude comes at index 3 before longitude at
	 * index 4, and the raw direction code is kept in DirectionNO alongside its label.
	 */
	public LastPointModel(ArrayList<String> list) {
		CarID = list.get(0);
		GpsTime = list.get(1);
		Pointed = list.get(2);

		la = list.get(3);
		lo = list.get(4);
		Speed = list.get(5);
		DirectionNO = list.get(6);
		// Codes "0" to "7" clockwise from north, as in the other models; others leave Direction
		// null.
		if (list.get(6).equals("0")) {
			Direction = "北方向";
		}
		if (list.get(6).equals("1")) {
			Direction = "东北方向";
		}
		if (list.get(6).equals("2")) {
			Direction = "东方向";
		}
		if (list.get(6).equals("3")) {
			Direction = "东南方向";
		}
		if (list.get(6).equals("4")) {
			Direction = "南方向";
		}
		if (list.get(6).equals("5")) {
			Direction = "西南方向";
		}
		if (list.get(6).equals("6")) {
			Direction = "西方向";
		}
		if (list.get(6).equals("7")) {
			Direction = "西北方向";
		}

		Status = list.get(7);
		Alarm = list.get(8);
		AlarmHandle = list.get(9);

		// Only the exact text "true" counts as online; null, "false" or any other value gives the
		// R.string.Offline text.
		if (list.get(10) != null && list.get(10).equals("true")) {
			isOnline = ActivityUtils.getResString(R.string.Online);
		} else {
			isOnline = ActivityUtils.getResString(R.string.Offline);
		}
	}
}
