/*
 * Shows each TeamModel as a row with a fixed team icon, the team name and its car count, reusing a
 * recycled row view when given one; item ids are the row positions.
 */
package com.valrerex.jm2gpsmonitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrerex.jm2gpsmonitor.models.TeamModel;

import java.util.List;

/**
 * 车队列表：车队名和车辆总数
 */
public class TeamAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<TeamModel> data;

	public TeamAdapter(Context context, List<TeamModel> data) {
		this.data = data;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike the car list adapter, an out-of-range position throws from List.get rather than
		// giving null.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.activity_expand_team, null);
		}
		// The count line is the fixed prefix 总数： plus carCount, so a team of 2 cars reads 总数：2.
		TeamModel team = data.get(position);
		((ImageView) convertView.findViewById(R.id.ImageView01)).setBackgroundResource(R.drawable.team);
		((TextView) convertView.findViewById(R.id.TextView01)).setText(team.teamName);
		((TextView) convertView.findViewById(R.id.TextView02)).setText("总数：" + team.carCount);
		return convertView;
	}
}
