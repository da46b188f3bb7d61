/*
 * Walks an XML reply with a pull parser and collects the text of code and message elements found
 * inside the first rtn element; those outside rtn are ignored. Null input gives an empty map,
 * while parser errors propagate to the caller.
 */
package com.torreren.weibo.util;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 解析后台返回XML中rtn的code和message
 */
public class PullParseService {
	public static Map<String, String> getResultCode(String xml) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		if (xml == null) {// 请求失败，没有返回内容
			return map;
		}
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(new StringReader(xml));
		boolean inRtn = false;
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if ("rtn".equals(name)) {
					inRtn = true;
				} else if (inRtn && ("code".equals(name) || "message".equals(name))) {
					// nextText reads the element's text and moves to its end tag. A repeated tag
					// overwrites the earlier value, so the last one wins.
					map.put(name, parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG && "rtn".equals(parser.getName())) {
				// Stops at the first closing rtn, so later rtn elements are never read.
				break;
			}
			eventType = parser.next();
		}
		return map;
	}
}
