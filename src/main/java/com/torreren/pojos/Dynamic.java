/*
 * Mutable activity entry that describes an action on a program or channel, with its display name,
 * image address and time text. Every field has both a getter and a setter, so the object can be
 * filled in step by step.
 */
package com.torreren.pojos;

public class Dynamic {
	private String actionType;
	/**
	 * programId and channelId are strings here, unlike the int program and channel ids in Video.
	 */
	private String programId;
	private String programType;
	private String programName;
	private String channelName;
	private String imgUrl;
	private String time;
	private String channelId;
	/**
	 * Numeric ordering key held beside the string time. It is 0 until setOrderTime is called, and
	 * nothing in this class keeps it consistent with time.
	 */
	private long orderTime;

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String getProgramId() {
		return programId;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}

	public String getProgramType() {
		return programType;
	}

	public void setProgramType(String programType) {
		this.programType = programType;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public long getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(long orderTime) {
		this.orderTime = orderTime;
	}
}
