/*
 * Copies the top-level keys of a JSON object into a map, with values as JSONObject.get returns
 * them, so nested objects and arrays stay org.json types. Input that fails to parse prints a stack
 * trace and gives an empty map.
 */
package com.torreren.weibo.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 把JSON对象的第一层键值转为Map
 */
public class JsonParseToMap {
	public static Map<String, Object> parseJSON(String json) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject object = new JSONObject(json);
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, object.get(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
}
