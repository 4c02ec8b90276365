/*
 * Loads both command XML assets into static in-memory lists and returns the one for the current
 * language, without using the database. onInitDB must run before getAll, or getAll returns an
 * empty list.
 */
package com.valrerex.jm2gpsmonitor.db;

import android.content.res.Resources;

import com.valrerex.jm2gpsmonitor.models.OrderSmsModel;
import com.valrerex.jm2gpsmonitor.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlHelper {

    /**
     * The lists only grow: calling onInitDB twice appends every command a second time.
     */
    private static List<OrderSmsModel> en_list = new ArrayList<OrderSmsModel>();
    private static List<OrderSmsModel> zh_list = new ArrayList<OrderSmsModel>();

    /**
     * The Chinese file is parsed first. A failure there skips the English file, leaving en_list
     * empty.
     */
    public static void onInitDB(Resources res) {
	try {
	    DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance()
		    .newDocumentBuilder();
	    Document zh_doc = null;
	    Document en_doc = null;

	    // 以文件流的形式打开 xml
	    zh_doc = docBuilder.parse(res.getAssets().open("ordersms.xml"));
	    Element zh_root = zh_doc.getDocumentElement();
	    NodeList zh_nodeList = zh_root.getElementsByTagName("order");
	    for (int i = 0; i < zh_nodeList.getLength(); i++) {
		// 获取一个order标签
		Node nd = zh_nodeList.item(i);
		// 对这个order标签进行解析
		OrderSmsModel orderSms = new OrderSmsModel((Element) nd);
		zh_list.add(orderSms);
	    }
	    en_doc = docBuilder.parse(res.getAssets().open("ordersms_en.xml"));
	    Element en_root = en_doc.getDocumentElement();
	    NodeList en_nodeList = en_root.getElementsByTagName("order");
	    for (int i = 0; i < en_nodeList.getLength(); i++) {
		// 获取一个order标签
		Node en_nd = en_nodeList.item(i);
		// 对这个order标签进行解析
		OrderSmsModel en_orderSms = new OrderSmsModel((Element) en_nd);
		en_list.add(en_orderSms);
	    }

	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public static List<OrderSmsModel> getAll() {
	// Only "chinese", compared without regard to case, selects the Chinese list, unlike DbHelper,
	// which tests LANGUAGE against zh_cn. The shared list itself is returned, so a caller's
	// changes are seen by later callers.
	if (ActivityUtils.language.equalsIgnoreCase("chinese")) {
	    return zh_list;
	} else {
	    return en_list;
	}
    }
}
