/*
 * Wraps a response: a numeric status code, a message tied to that code, a typed result list and
 * paging extras. Setting the code through the int constructor or setResult picks the message from
 * a fixed code table, while the no-arg constructor keeps the failure defaults.
 */
package com.torreren.pojos;

import java.util.ArrayList;
import java.util.List;

public class ResultSetsUtils<T> {
	public static final String COMMON_TIP="服务器忙，请稍后访问！";
	public static final String SUCCESS_TIP="成功！";
	public static final String REPEAT_PROMPT = "您的账号正被他人使用，您被迫下线";
	public static final String SESSION_PROMPT = "您的账号已经过期，请重新登录";
	public static final String VERSION_PROMPT = "您的版本过低，请更新后使用";

	public static final int SUCCESS = 100;
	public static final int FAILURE = 200;
	public static final int REPEAT_LOGIN = 300;
	public static final int SESSION_OUT = 400;
	public static final int VERSION_LOW = 500;
	public static final int NET_ERRORR = 800;
	public static final String NET_ERRORR_PROMPT = "网络异常";

	/**
	 * A fresh instance reports FAILURE with COMMON_TIP until a result is set, and resultSet starts
	 * as an empty list, not null.
	 */
	private int result = FAILURE;
	private String message=COMMON_TIP;
	private int platformRecordId;
	private List<T> resultSet = new ArrayList<T>();
	private int totalCount;
	private String[] attrStrings;

	public String[] getAttrStrings() {
		return attrStrings;
	}

	public void setAttrStrings(String[] attrStrings) {
		this.attrStrings = attrStrings;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	private String virtualId="";
	public String getVirtualId() {
		return virtualId;
	}
	public void setVirtualId(String virtualId) {
		this.virtualId = virtualId;
	}

	public ResultSetsUtils() {

	}

	public ResultSetsUtils(int result) {
		this.result = result;
		setMessageafterSetResult();
	}


	
	/**
	 * Maps each known code to its prompt, e.g. setResult(400) sets SESSION_PROMPT and
	 * setResult(800) sets NET_ERRORR_PROMPT; any other code, such as 600, gets a fixed fallback
	 * text.
	 */
	private void setMessageafterSetResult() {
		if (result == SUCCESS) {
			setMessage(SUCCESS_TIP);
		} else if (result == FAILURE) {
			setMessage(COMMON_TIP);
		} else if (result == NET_ERRORR) {
			setMessage(NET_ERRORR_PROMPT);
		} 
		else if (result == REPEAT_LOGIN) {
            setMessage(REPEAT_PROMPT);
        }else if (result == SESSION_OUT) {
            setMessage(SESSION_PROMPT);
        } else if (result == VERSION_LOW) {
            setMessage(VERSION_PROMPT);
        } else {
			setMessage("未知");
		}
	}

	public String getMessage() {
		return message;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		// Overwrites any message set earlier, so call setMessage after setResult to keep custom
		// text.
		this.result = result;
		setMessageafterSetResult();
	}

	public int getPlatformRecordId() {
		return platformRecordId;
	}

	public void setPlatformRecordId(int platformRecordId) {
		this.platformRecordId = platformRecordId;
	}

	public List<T> getResultSet() {
		return resultSet;
	}

	public void setResultSet(List<T> resultSet) {
		this.resultSet = resultSet;
	}
	/**
	 * The two arrays pair by index: oldReplaces[i] corresponds to newReplaces[i].
	 */
	public final String oldReplaces[] = { "&", "<" };
	public final String newReplaces[] = { "&amp;", "&lt;" };

	public void setMessage(String message) {
		this.message = message;
	}
}
