/*
 * Adapter for an ExpandableListView that shows teams as groups and each team's carList as their
 * children. Both row kinds reuse a recycled view when one is passed in, or else inflate their own
 * layout. A car row shows an icon chosen by the car's display type, the car number, status and
 * speed. A team row shows the team name and its car count. IDs are the plain group and child
 * positions.
 */
package com.valrerex.jm2gpsmonitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrerex.jm2gpsmonitor.models.TeamModel;
import com.valrerex.jm2gpsmonitor.utils.ActivityUtils;

import java.util.List;

public class TeamExpendAdapter extends BaseExpandableListAdapter {
	private LayoutInflater layoutInflater;
	/**
	 * The list object the caller passes in, not a copy; every getter indexes straight into it.
	 */
	private List<TeamModel> data;
	private Context mContext;

	public TeamExpendAdapter(Context context, List<TeamModel> data) {
		this.data = data;
		this.mContext = context;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return data.get(groupPosition).carList.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child's position inside its group, so children of different groups share ids.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// A recycled row is reused, but its views are still looked up and refilled on every call.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.activity_expand_car, null);
		}
		
		ImageView ImageView01 = (ImageView) convertView.findViewById(R.id.ImageView01);
		TextView TextView01 = (TextView) convertView.findViewById(R.id.TextView01);
		TextView TextView02 = (TextView) convertView.findViewById(R.id.TextView02);

		String s = "";
		// An empty carDispType gives no suffix and the plain car icon. A value equal to the
		// localized Online string, for example X, shows "CarNO(X)" with the car2 icon. Any other
		// value shows the suffix with the plain car icon.
		if (!data.get(groupPosition).carList.get(childPosition).carDispType.equals("")) {
			s = "(" + data.get(groupPosition).carList.get(childPosition).carDispType + ")";
			
			if (data.get(groupPosition).carList.get(childPosition).carDispType.equals(ActivityUtils.getResString(R.string.Online))) {
				ImageView01.setBackgroundResource(R.drawable.car2);
			} else {
				ImageView01.setBackgroundResource(R.drawable.car);
			}
		} else {
			ImageView01.setBackgroundResource(R.drawable.car);
		}
		
		TextView01.setText(data.get(groupPosition).carList.get(childPosition).CarNO + s);
		// Two lines in one view: status, then speed, each after its localized label.
		TextView02.setText(ActivityUtils.getResString(R.string.Status) + "：" + data.get(groupPosition).carList.get(childPosition).Status + "\n" + ActivityUtils.getResString(R.string.speed) + "：" + data.get(groupPosition).carList.get(childPosition).Speed);
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return data.get(groupPosition).carList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.activity_expand_team, null);
		}
		
		ImageView ImageView01 = (ImageView) convertView.findViewById(R.id.ImageView01);
		TextView TextView01 = (TextView) convertView.findViewById(R.id.TextView01);
		TextView TextView02 = (TextView) convertView.findViewById(R.id.TextView02);
		ImageView01.setBackgroundResource(R.drawable.team);
		
		TextView01.setText(data.get(groupPosition).teamName);
		// carCount is shown as the model holds it, not counted from carList.
		TextView02.setText("总数：" + data.get(groupPosition).carCount);
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Declares ids stable across data changes, although they are just positions.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Lets taps on car rows reach the activity's child click listener.
		return true;
	}

}
