/*
 * Holds a vehicle team with its cars and passes it between components as a Parcelable. The
 * constructor takes the team's fields from a raw record and builds its cars from a shared list of
 * car XML nodes.
 */
package com.valrerex.jm2gpsmonitor.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.w3c.dom.NodeList;

public class TeamModel implements Parcelable {
	public String	teamID;
	public String	teamName;
	public String	count;
	public String	carCount;
	public ArrayList<CarModel> carList = new ArrayList<CarModel>();
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(teamID);
		dest.writeString(teamName);
		dest.writeString(count);
		dest.writeString(carCount);
		// writeList needs each CarModel to be writable to a Parcel; the constructor reads the list
		// back with CarModel's class loader.
		dest.writeList(carList);	
	}

	private TeamModel(Parcel in) {
		this.teamID = in.readString();
		this.teamName = in.readString();
		this.count = in.readString();
		this.carCount = in.readString();
		this.carList = in.readArrayList(CarModel.class.getClassLoader());
	}

	public static final Parcelable.Creator<TeamModel> CREATOR = new Parcelable.Creator<TeamModel>() {
		public TeamModel createFromParcel(Parcel in) {
			return new TeamModel(in);
		}

		public TeamModel[] newArray(int size) {
			return new TeamModel[size];
		}
	};
	
	/**
	 * startlist is the node index where this team's cars begin, and carCount says how many
	 * consecutive nodes follow. For example, startlist 5 with carCount "3" reads nodes 5, 6 and 7.
	 * A non-numeric carCount throws NumberFormatException.
	 */
	public TeamModel(int startlist, String[] teamRawDataArr, NodeList car_nodes){
		teamID = teamRawDataArr[0];
		teamName = teamRawDataArr[1];
		count = teamRawDataArr[2];
		carCount = teamRawDataArr[3];
		int ncar = Integer.parseInt(carCount);
		for(int i = startlist; i < startlist+ncar; i++){
			String car_db_row = car_nodes.item(i).getTextContent();
			// Each node's text is a semicolon-separated row handed to CarModel.
			String[] car_db_arr = car_db_row.split(";");
			CarModel cm = new CarModel(car_db_arr);
			carList.add(cm);
		} 
	}
}
