/*
 * Holds the registration, device, service and driver details of one vehicle as 32 string fields.
 * Either constructor fills them, one from an already split array and the other from a single
 * semicolon-separated string. Both assign the same index to the same field, so the two input forms
 * share one field order and a change to that order must be made in both. Only the string form also
 * keeps the raw text in carinfo_str.
 */
package com.valrerex.jm2gpsmonitor.models;

public class CarInfoModel {

	/**
	 * 车辆ID
	 */
	public String carID;
	/**
	 * 车牌号
	 */
	public String carNO;
	/**
	 * simNO
	 */
	public String simNO;
	/**
	 * 设备号
	 */
	public String machineNO;
	/**
	 * 控制密码
	 */
	public String controlPassword;
	/**
	 * 设备类型
	 */
	public String machineType;
	/**
	 * 通讯协议
	 */
	public String protocol;
	/**
	 * 通道号
	 */
	public String routeway;
	/**
	 * 车辆类型
	 */
	public String carType;
	/**
	 * 车辆品牌
	 */
	public String carBrand;
	/**
	 * 车辆颜色
	 */
	public String carColor;
	/**
	 * 安装地址
	 */
	public String installPlace;
	/**
	 * 安装人员
	 */
	public String installperson;
	/**
	 * 业务人员
	 */
	public String businessPerson;
	/**
	 * 可进入时间
	 */
	public String joinTime;
	/**
	 * 可使用期限
	 */
	public String overServiceTime;
	/**
	 * 车辆备注
	 */
	public String carRemark;
	/**
	 * 主驾驶
	 */
	public String driver;
	/**
	 * 主驾驶电话
	 */
	public String driverTel;
	/**
	 * 主驾驶手机号码
	 */
	public String driverMobile;
	/**
	 * 副驾驶
	 */
	public String driver2;
	/**
	 * 副驾驶电话
	 */
	public String driver2Tel;
	/**
	 * 副驾驶手机号码
	 */
	public String driver2Mobile;
	/**
	 * 车机密码
	 */
	public String password;
	/**
	 * 通信地址
	 */
	public String driverAddress;
	/**
	 * 通信传真
	 */
	public String driverFax;
	/**
	 * 公司名称
	 */
	public String driverCompany;
	/**
	 * 购买时间
	 */
	public String buyTime;
	/**
	 * 车辆流失
	 */
	public String stoped;
	/**
	 * 监管要求
	 */
	public String specialRequest;
	/**
	 * 驾驶员备注
	 */
	public String driverRemark;
	public String mustBeCar;
	/**
	 * 车辆信息字符串
	 */
	public String carinfo_str;
	/**
	 * Needs at least 32 elements, indices 0 to 31, or indexing throws
	 * ArrayIndexOutOfBoundsException; carinfo_str is not set here and stays null.
	 */
	public CarInfoModel(String data[]) {
		carID = data[0];
		carNO = data[1];
		simNO = data[2];
		machineNO = data[3];
		controlPassword = data[4];
		machineType = data[5];
		protocol = data[6];
		routeway = data[7];
		carType = data[8];
		carBrand = data[9];
		carColor = data[10];
		installPlace = data[11];
		installperson = data[12];
		businessPerson = data[13];

		joinTime = data[14];
		overServiceTime = data[15];
		carRemark = data[16];

		driver = data[17];
		driverTel = data[18];
		driverMobile = data[19];

		driver2 = data[20];
		driver2Tel = data[21];
		driver2Mobile = data[22];
		password = data[23];
		driverAddress = data[24];
		driverFax = data[25];

		driverCompany = data[26];
		buyTime = data[27];
		stoped = data[28];
		specialRequest = data[29];
		driverRemark = data[30];
		mustBeCar = data[31];

	}
	/**
	 * The raw string is kept in carinfo_str before parsing. A null argument leaves every field,
	 * including carinfo_str, null instead of throwing.
	 */
	public CarInfoModel(String carstr){
		carinfo_str = carstr;
		if(carstr!=null){
			// String.split drops trailing empty pieces, so "a;b;;" yields only two elements. The
			// string therefore needs a non-empty 32nd field, or data[31] throws
			// ArrayIndexOutOfBoundsException.
			String data[] = carinfo_str.split(";");
			carID = data[0];
			carNO = data[1];
			simNO = data[2];
			machineNO = data[3];
			controlPassword = data[4];
			machineType = data[5];
			protocol = data[6];
			routeway = data[7];
			carType = data[8];
			carBrand = data[9];
			carColor = data[10];
			installPlace = data[11];
			installperson = data[12];
			businessPerson = data[13];

			joinTime = data[14];
			overServiceTime = data[15];
			carRemark = data[16];

			driver = data[17];
			driverTel = data[18];
			driverMobile = data[19];

			driver2 = data[20];
			driver2Tel = data[21];
			driver2Mobile = data[22];
			password = data[23];
			driverAddress = data[24];
			driverFax = data[25];

			driverCompany = data[26];
			buyTime = data[27];
			stoped = data[28];
			specialRequest = data[29];
			driverRemark = data[30];
			mustBeCar = data[31];
		}

	}
}
