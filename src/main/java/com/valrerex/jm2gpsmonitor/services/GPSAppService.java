/*
 * Builds GisServlet, address and coordinate-conversion request URLs and hands each one to
 * JQuery.execute with the caller's listener and a tag string. That call does the request and
 * delivers the result to the listener. The single shared instance holds the server base URLs,
 * which setBaseUrl can redirect. Any exception while building or submitting a URL is printed and
 * no request is made.
 */
package com.valrerex.jm2gpsmonitor.services;

import com.valrerex.jm2gpsmonitor.asynctask.JQuery;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

public class GPSAppService {

	private String url = "http://gps-server.example:8080/webgps/GisServlet?";
	private String url_popedom = "http://gps-server.example:8080/popedom.xml";
	private String url_address = "http://gps-server.example:8080/GeoServer/WmsServlet?";
	
	private static GPSAppService teamService = new GPSAppService();

	public static GPSAppService getInstance() {
		return teamService;
	}

	/**
	 * Only the GisServlet and WmsServlet URLs change; url_popedom keeps its default host, and the
	 * Baidu URL is fixed.
	 */
	public void setBaseUrl(String ip,String port){
		url="http://"+ip+":"+port+"/webgps/GisServlet?";
		url_address="http://"+ip+":"+port+"/GeoServer/WmsServlet?";
	}
	
	public void getPopedom(JQuery.TaskListener listener) {
		try {
			// url_popedom has no '?', so the cache-varying timestamp starts the query string here.
			String url = url_popedom + "?ram=" + new Date().getTime();
			JQuery.execute(url, listener, "popedom");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public void login(String user, String pwd, String type,final JQuery.TaskListener listener) {
		try {
			String Server_url = url + "act=1&version=2&mapID=0&type="+type+"&name="
					+ URLEncoder.encode(user, "GB2312") + "&pw=" + URLEncoder.encode(pwd, "GB2312") + "&forexp=0";
			// The tag carries the login type, for example type "2" gives "login-2", so a shared
			// listener can tell logins apart.
			JQuery.execute(Server_url,listener,"login-"+type);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getAllCars(JQuery.TaskListener listener) {
		String Server_url = null;
		try {
			Server_url = url + "act=4";
			JQuery.execute(Server_url, listener,"getAllCars");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getNewGPS(JQuery.TaskListener listener) {
		String Server_url = null;
		try {
			Server_url = url + "act=50" + "&ram=" + new Date().getTime();
			JQuery.execute(Server_url, listener,"getNewGPS");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getHistoryPoints(String cid,String sTime,String eTime,JQuery.TaskListener listener) {
		String Server_url = null;
		try {
			// The single-argument URLEncoder.encode uses the platform default charset, not the
			// GB2312 used by login and smsSend. cid is not encoded.
			Server_url = url + "act=58"+"&carID="+cid+"&sTime="+ URLEncoder.encode(sTime)+"&eTime="+URLEncoder.encode(eTime)+"&ram=" + new Date().getTime();
			JQuery.execute(Server_url, listener,"getHistoryPoints");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void getCarInfo(String cid,JQuery.TaskListener listener) {
		String Server_url = null;
		try {
			Server_url = url + "act=75&subact=get&cid=" + cid
					+ "&ram=" + new Date().getTime();
			JQuery.execute(Server_url, listener,"getCarInfo");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void smsSend(String cid, String cont, JQuery.TaskListener listener) {
		String Server_url = null;
		try {
			Server_url = url + "act=85&carID=" + cid + "&cont="
					+ URLEncoder.encode(cont, "GB2312") + "&ram="
					+ new Date().getTime();
			JQuery.execute(Server_url, listener,"smsSend");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * rx is sent as lng and ry as lat, both without encoding.
	 */
	public void getAddress(String rx, String ry, JQuery.TaskListener listener) {
		String Server_url = null;
		try {
			Server_url = url_address + "actAddress=1&lng=" + rx
					+ "&lat=" + ry + "&ram=" + new Date().getTime();
			JQuery.execute(Server_url, listener,"getAddress");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getBaiduRPoint(String rx, String ry, JQuery.TaskListener listener) {
		String Server_url = null;
		try {
			// Goes to a fixed external host that setBaseUrl does not affect.
			Server_url = "http://api.map.baidu.com/ag/coord/convert?from=0&to=4" + "&x=" + rx
					+ "&y=" + ry;
			JQuery.execute(Server_url, listener,"getBaiduRPoint");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does not percent-encode. It takes each character's low byte as ISO-8859-1 and decodes those
	 * bytes as GB2312. Characters above U+00FF become '?' bytes first. Returns null if a charset
	 * is unsupported.
	 */
	public static String urlencodeGB2312(String utf8_value) {
		String result = null;
		try {
			byte[] b = utf8_value.getBytes("8859_1");
			result = new String(b, "GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return result;
	}
}
