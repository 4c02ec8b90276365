/*
 * Parses the bytes of the xml string with a default DOM parser, discards the resulting Document,
 * and prints any setup or parse failure.
 */
package com.valrerex.jm2gpsmonitor.test;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class GPSAppTest {
	public void testGPSApp(){
		String xml="";
		DocumentBuilderFactory factory;
		factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder;
			builder = factory.newDocumentBuilder();
			builder.parse(new ByteArrayInputStream(xml.getBytes()));
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
	}
}
