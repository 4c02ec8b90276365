/*
 * Keeps process-wide static state for the app's activities and its switchable UI text. Activities
 * register through addActivity and removeActivity so that finishAll or exit can close them
 * together. The first activity registered supplies the context returned by context(). The init
 * methods and setLanguage parse a Chinese or English XML resource into stringCustom, keyed by
 * Android resource ids. getString, getResString and getStringArray read that map, so one of those
 * loaders must run before any lookup.
 */
package com.valrerex.jm2gpsmonitor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.valrerex.jm2gpsmonitor.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * activity管理类，用于退出所有的activity
 */
public class ActivityUtils {
	public static final String LANGUAGE_CHINESE = "chinese";
	public static final String LANGUAGE_ENGLISH = "english";
	/**
	 * Holds every activity added and not yet removed; finishAll clears it.
	 */
	private static final LinkedList<Activity> sActivityList = new LinkedList<Activity>();
	private static Activity actContext = null;
	public static HashMap <Integer,Object> stringCustom;
	/**
	 * Starts true in each new process and becomes false only through setProcessStarted.
	 */
	private static boolean sProcessKilled = true;
	public static String language = LANGUAGE_CHINESE;
    public static boolean isProcessKilled() {
        return sProcessKilled;
    }
    public static void setProcessStarted() {
        sProcessKilled = false;
    }
	public static void addActivity(Activity act) {
		sActivityList.add(act);
		// Only the first activity ever added is kept; later adds and removeActivity leave
		// actContext unchanged.
		if(actContext==null)actContext = act;
	}

	public static void removeActivity(Activity act) {
		sActivityList.remove(act);
	}

	public static void exit() {
		finishAll();
		// Finishes every registered activity first, then ends the process with status 0.
		System.exit(0);
	}

	public static void finishAll() {
		for (Activity act : sActivityList) {
			act.finish();
		}
		sActivityList.clear();
	}
	private static ActivityUtils mApp = null;
	private ActivityUtils() {
		mApp = this;
	}
	public static Context context(){
		// Throws NullPointerException if called before any addActivity.
		return actContext.getApplicationContext();
	}
	public static String getResString(int id){
		return getString(id);
			
	}
	public static String getLanguage(){
		return language;
	}
	public static void initLanguage(Context context){
		// Loads English, the same as initLanguageEn.
		stringCustom=readStringsXML(context,R.xml.english);
		language = LANGUAGE_ENGLISH;
	}
	public static void initLanguageEn(Context context){
		stringCustom=readStringsXML(context,R.xml.english);
		language = LANGUAGE_ENGLISH;
	}
	public static void initLanguageCn(Context context){
		stringCustom=readStringsXML(context,R.xml.chinese);
		language = LANGUAGE_CHINESE;
	}
	public static String getString(int strId){
		return (String)stringCustom.get(strId);
	}
	public static String[] getStringArray(int strArrId){
		// Throws ClassCastException if the id maps to a single string rather than an array.
		// Returns null for an id that is not in the map.
		return (String[])stringCustom.get(strArrId);
	}
	// Collects <item> texts until the closing string-array tag
	private static String[] readStringArray(XmlResourceParser xmlParser) throws XmlPullParserException, IOException{
		LinkedList<String> list=new LinkedList<String>();
		while(true){
			// The caller has already consumed the start tag, so the first event named string-array
			// is the closing tag. For example, <item>A</item><item>B</item> yields {"A","B"}.
			xmlParser.next();
			String tag = xmlParser.getName();
			if("string-array".equals(tag)){
				String[] arr = new String[list.size()];
				String[] strings = list.toArray(arr);
				return strings;
			}
			tag = xmlParser.getName();
			if(xmlParser.getEventType()==XmlPullParser.START_TAG && tag.equals("item")){
				xmlParser.next();
				String tagValue = xmlParser.getText();
				list.add(tagValue);
			}

		}
	}
	private static HashMap <Integer,Object> readStringsXML(Context context,int xmlId){
		HashMap <Integer,Object> hashMap = new HashMap<Integer,Object>();
		Resources res=context.getResources();
		String pkg=context.getPackageName();
		XmlResourceParser xmlParser = context.getResources().getXml(xmlId);
		try {
			int parserEvent=xmlParser.next();
			while(parserEvent!=XmlPullParser.END_DOCUMENT){
				switch(parserEvent){
				case XmlPullParser.START_TAG:
					String tag=xmlParser.getName();
					if("string".equals(tag)){
						String name=xmlParser.getAttributeName(0);
						// Uses the first attribute's value as the resource name, so the name must
						// be the first attribute on each element.
						name=xmlParser.getAttributeValue(0);
						String resType="string";
						int eventType = xmlParser.next();
						if(eventType==XmlPullParser.TEXT){
							String tagValue = xmlParser.getText();
							// Keys the text by the id of the app's string resource with that name.
							// getIdentifier returns 0 for an unknown name, so all such entries
							// share key 0 and the last one wins. An empty element has no TEXT
							// event and is skipped.
							hashMap.put(res.getIdentifier(name, resType, pkg), tagValue);
						}
					}else if("string-array".equals(tag)){
						String name=xmlParser.getAttributeName(0);
						name=xmlParser.getAttributeValue(0);
						String resType="array";
						int arrId=res.getIdentifier(name, resType, pkg);
						// Consumes events up to the array's end tag, so the outer loop resumes
						// after the array.
						String[] arr=readStringArray(xmlParser);
						hashMap.put(arrId, arr);
					}
					break;
				}
				parserEvent=xmlParser.next();	

			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		xmlParser.close();
		// After a parse or IO error, the entries read before the error are still returned.
		return hashMap;
	}
	public static void setLanguage(Context context,String language){
		if(language.equals(LANGUAGE_CHINESE)){
			stringCustom=readStringsXML(context,R.xml.chinese);
			ActivityUtils.language = language;
		}else if(language.equals(LANGUAGE_ENGLISH)){
			stringCustom=readStringsXML(context,R.xml.english);
			ActivityUtils.language = language;
		}else if(!ActivityUtils.language.equals(LANGUAGE_ENGLISH)){
			//If cannot support current language;
			stringCustom=readStringsXML(context,R.xml.english);
			ActivityUtils.language = LANGUAGE_ENGLISH;
		}
	}
	public static boolean defaults=true;
	public static String LANGUAGE="zh_cn";
}
