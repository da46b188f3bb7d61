/*
 * Cuts URL strings by plain index search into three results: the segment before the query, the
 * last path segment, and the query pairs as a map.
 */
package com.torreren.utils;

import java.util.HashMap;
import java.util.Map;

public class SplitStringUrl {

	/**
	 * 取出URL中的模块信息,即最后一个"/"与"?"之间的部分
	 * @param url
	 * @return
	 */
	public String getUrlType(String url){

		int start = url.lastIndexOf("/");

		int end = url.lastIndexOf("?");

		// For "a/b/list.do?x=1" this gives "list.do". A URL without "?" makes end -1, and
		// substring then throws.
		String type = url.substring(start+1,end);

			
		return type;
	}
	
	/**
	 * 获取图片的名字
	 * @param url
	 * @return
	 */
	public String getPicName(String url){
		
		String picName = url.substring(url.lastIndexOf("/")+1);
		
		return picName;
	}
	
	/**
	 * 取出url中的参数，以map的形式存储
	 * @param url
	 * @return
	 */
	public Map<String,String> getParam(String url){

		url = url.replaceAll("&amp;", "&");

		int start = url.lastIndexOf("?");

		String tempParam = url.substring(start+1, url.length());

		Map<String,String> params = new HashMap<String, String>();

		String[] paramitem = tempParam.split("&");

		for (String string : paramitem) {
			// split drops trailing empty strings, so "k=" maps to "", "k=a=b" keeps only "a", and
			// a repeated key keeps its last value.
			String[] tempStr = string.split("=");
			if(tempStr.length == 1){
				params.put(tempStr[0], "");
			}else {
				params.put(tempStr[0], tempStr[1]);
			}

		}

		return params;
	}
}
