/*
 * Turns a list of CarModel into list rows: one of two car icons, chosen by whether carDispType
 * equals the localized Online text, then the plate with any display type in parentheses, then a
 * status line over a speed line. Rows are positional, so getItemId is the index, and getView
 * reuses a recycled row view when the list passes one.
 */
package com.valrerex.jm2gpsmonitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrerex.jm2gpsmonitor.models.CarModel;
import com.valrerex.jm2gpsmonitor.utils.ActivityUtils;

import java.util.List;

/**
 * 车辆列表：车牌（在线状态）、状态和速度
 */
public class CarAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<CarModel> data;

	public CarAdapter(Context context, List<CarModel> data) {
		this.data = data;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	/**
	 * Positions at or past the end give null instead of an exception, so callers must check the
	 * result.
	 */
	@Override
	public Object getItem(int position) {
		// The car list logs item 0 also when it lists no car.
		return position < data.size() ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.activity_car_adapter, null);
		}
		CarModel car = data.get(position);
		// The check compares with the text for the current language and calls equals on
		// carDispType, so that field must not be null; plate 粤B12345 with type 在线 becomes
		// 粤B12345(在线), and an empty type leaves the plate alone.
		boolean online = car.carDispType.equals(ActivityUtils.getResString(R.string.Online));
		((ImageView) convertView.findViewById(R.id.ImageView01)).setBackgroundResource(online ? R.drawable.car2 : R.drawable.car);
		((TextView) convertView.findViewById(R.id.TextView01)).setText(car.CarNO + (car.carDispType.equals("") ? "" : "(" + car.carDispType + ")"));
		((TextView) convertView.findViewById(R.id.TextView02)).setText(ActivityUtils.getResString(R.string.Status) + "：" + car.Status + "\n" + ActivityUtils.getResString(R.string.speed) + "：" + car.Speed);
		return convertView;
	}
}
