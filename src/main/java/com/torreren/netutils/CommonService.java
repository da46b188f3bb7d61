/*
 * Sends a form-encoded POST to one service endpoint and turns the XML reply into a
 * ResultSetsUtils. sendPost has sendPostMassage add the fixed client fields to the caller's map,
 * encode and post it and read the body, then gives the text to parse. parse drives a SAX reader
 * with a HandXml handler built from the class and attribute names. An empty body is not parsed and
 * yields a result with code 200.
 */
package com.torreren.netutils;

import android.util.Log;

import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.ApplicationHelper;
import com.torreren.utils.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class CommonService<T> implements IBaseService<T> {
	private static String TAG = CommonService.class.getSimpleName();
	private static URL URL;
	
	static {
		try {
			// Resolved once at class load from the torreren.service system property plus a fixed
			// path; on a malformed value the error is only logged and the field holds no URL.
			URL = new URL(System.getProperty("torreren.service", "http://service.example") + "/ajax/DealRequest.do");
		} catch (MalformedURLException e) {
			DebugLog.printError(TAG, "地址错误：" + URL + "," + e.getMessage());
		}
	}
	
	/**
	 * Writes into the caller's map, replacing any keys of the same name. customerId starts as -1
	 * and, like platformRecordId and virtualId, takes the helper's value only when that value is
	 * not empty.
	 */
	private void addExtensionInfo(Map<String, Object> map) {
		map.put("os_type", "android");
		map.put("version", "android-v3.0");
		map.put("terminal", 1);
		map.put("product", 1);
		map.put("customerId", "-1");
			if (!ApplicationHelper.getApplicationHelper().getPlatformRecordId().equals(""))
				map.put("platformRecordId", ApplicationHelper
						.getApplicationHelper().getPlatformRecordId());
			if (!ApplicationHelper.getApplicationHelper().getVirtualID().equals(""))
				map.put("virtualId", ApplicationHelper.getApplicationHelper()
						.getVirtualID());
			if (!ApplicationHelper.getApplicationHelper().getCustomerId().equals(""))
				map.put("customerId", ApplicationHelper.getApplicationHelper()
						.getCustomerId());
	}

	@Override
	public ResultSetsUtils<T> sendPost(Map<String, Object> map,
			Class<T> cls, String[] attrs) throws SocketTimeoutException,
			Exception {
		String xml = sendPostMassage(map);
		DebugLog.printDebug(TAG, "返回的xml：" + xml);
		return parse(xml, cls, attrs);
	}

	/**
	 * 按HandXml解析后台返回的XML，空回复为200
	 */
	public static <T> ResultSetsUtils<T> parse(String xml, Class<T> cls, String[] attrs) throws Exception {
		ResultSetsUtils result = null;
		// A null xml throws here. An empty one skips parsing, so a null stream read by
		// ByteToString also ends up as code 200.
		if (xml.length() > 0) {
			// 获得Sax解析工厂
			SAXParserFactory factory = SAXParserFactory.newInstance();// 获得工厂实例
			SAXParser parser = factory.newSAXParser();// 获得分析器
			XMLReader xmlReader = parser.getXMLReader();// 通过分析器获得处理机
			// 不解析外部实体
			try {
				// An unsupported feature is only logged and parsing continues; if the first call
				// throws, the second is not tried.
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				DebugLog.printError(TAG, e.getMessage());
			}
			HandXml<T> han = new HandXml<T>(attrs, cls);
			xmlReader.setContentHandler(han);
			xmlReader.parse(new InputSource(new StringReader(xml)));
			result = han.getResultSetsUtils();
		} else {
			result = new ResultSetsUtils(200);
		}
		return result;
	}
	
	private String sendPostMassage(Map<String,Object> map) throws Exception{
	
		addExtensionInfo(map);
		
		StringBuffer sb = new StringBuffer();
		// Keys go in unencoded and values through toString and UTF-8 URL encoding, in HashMap
		// order; cls=A and position=top give cls=A&position=top& before the last ampersand is cut.
		// A null value throws.
		Iterator<String> iterator=map.keySet().iterator();
		while(iterator.hasNext()){
			String key=iterator.next();
			sb.append(key).append("=").
			append(URLEncoder.encode(map.get(key).toString(),"utf-8")).append("&");
		}
		// The map is never empty here because addExtensionInfo always adds keys, so there is
		// always a trailing ampersand to remove.
		sb.deleteCharAt(sb.length()-1);
		Log.i(TAG, "请求参数：====》》" + sb.toString());
		HttpURLConnection connection = (HttpURLConnection) URL.openConnection();
		connection.setConnectTimeout(10000);
		connection.setDoInput(true);
		connection.setReadTimeout(15000);
		connection.setDoOutput(true);
		byte[] data = sb.toString().getBytes();
		connection.setRequestProperty("Content-Type",
		"application/x-www-form-urlencoded");
		connection.setRequestProperty("Content-Length",
		String.valueOf(data.length));
		OutputStream oStream = connection.getOutputStream();
		oStream.write(data);
		
		// Only status 200 returns the body; any other status becomes an Exception carrying the
		// code.
		if(connection.getResponseCode()==200) {
			InputStream inS = connection.getInputStream();
			String xml =  ByteToString(inS);
			Log.i(TAG, "xml ："+xml);
			return xml;
		}
		throw new Exception("网络返回错误："+connection.getResponseCode()); 
	}
	

	public static String ByteToString(InputStream in) throws IOException{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] byt = new byte[1024];
		int lenth = 0;
		if(in!=null){
			// Bytes are collected whole and decoded as UTF-8 at the end, so a multi-byte character
			// split across 1024-byte reads stays intact.
			while((lenth=in.read(byt))!=-1){
				out.write(byt, 0, lenth);
			}
			return new String(out.toByteArray(),"utf-8");
		}
		return "";
	}
	
}
