package com.valrerex.jm2gpsmonitor.models;

/**
 * Plain holder of a user's account fields as public strings, with no behaviour of its own.
 */
public class UserModel {
	public String id;
	public String name;
	public String pwdHashed;
	public String email;
	public String phone;
	public String mobile;
	public String disabled;
	public String role_id;
	public String cars;
	public String userType;
	public String userName;
	public String code;
}
