/*
 * Describes one SMS command entry, loaded either from an XML element or from a database row with
 * six columns in the same field order.
 */
package com.valrerex.jm2gpsmonitor.models;

import android.database.Cursor;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OrderSmsModel {
	public String id;
	public String name;
	public String value;
	public String description;
	public String example;
	public String isShow;

	/**
	 * Requires description and example child elements: NodeList.item(0) returns null when none
	 * exists, and the next call then throws NullPointerException. New entries start with isShow
	 * "false".
	 */
	public OrderSmsModel(Element entry) {
		id = entry.getAttribute("id").toString();
		name = entry.getAttribute("name").toString();
		value = entry.getAttribute("value").toString();

		NodeList nodelist = entry.getElementsByTagName("description");
		description = nodelist.item(0).getTextContent().toString();

		nodelist = entry.getElementsByTagName("example");
		example = nodelist.item(0).getTextContent().toString();

		isShow = "false";
	}
	/**
	 * Reads columns 0 to 5 positionally as id, name, value, description, example and isShow, so
	 * the query must select them in this order.
	 */
	public OrderSmsModel(Cursor cursor){
		id = cursor.getString(0);
		name = cursor.getString(1);
		value = cursor.getString(2);
		description = cursor.getString(3);
		example = cursor.getString(4);
		isShow = cursor.getString(5);
	}
}
