/*
 * Holds one program slot on a broadcast channel: ids, channel and program names, several
 * preformatted date and time strings, and reminder state. It has no logic beyond getters and
 * setters, each of which reads or writes one field. The yes/no fields are strings that start as
 * "false", and the reminder id and limit start at 0 and 30 rather than null.
 */
package com.torreren.pojos;

public class BroadcastProgramRealation {
	private Integer broadcastProgramRealationId;
	private Integer liveVideoId;
	private String BroadcastName;//频道名
	private String week;//星期字符串
	private String liveTime;//日期字符串
	private String liveVideoName;//节目名
	/**
	 * temp1 to temp3 have no meaning inside this class; they are only stored and returned.
	 */
	private String temp1;
	private String temp2;
	private String temp3;
	private String playTime;//日期字符串+星期字符串
	private String liveDateString;//同上
	private String liveTimeAndWeek;//时间字符串+星期字符串
	/**
	 * Unlike the four initialised fields below, this and the other Integer fields stay null until
	 * set.
	 */
	private Integer BroadcastID;
	private String programName;
	/**
	 * The four flags hold text rather than booleans, so callers compare strings. A new object
	 * reports all four as "false" until a setter changes them.
	 */
	private String isNowBroadcast="false";
	private String isNextBroadcast="false";
	private String isCanTip="false";
	private String isTip="false";
	/**
	 * Starts at 0, so unboxing getCustomeTipId on a new object does not fail.
	 */
	private Integer customeTipId=0;
	/**
	 * Defaults to 30; no unit is fixed anywhere in this class.
	 */
	private Integer  tipLimit=30;
	
	
	public Integer getBroadcastID() {
		return BroadcastID;
	}
	public void setBroadcastID(Integer broadcastID) {
		BroadcastID = broadcastID;
	}
	public String getPlayTime() {
		return playTime;
	}
	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}
	public String getBroadcastName() {
		return BroadcastName;
	}
	public void setBroadcastName(String broadcastName) {
		this.BroadcastName = broadcastName;
	}
	public Integer getBroadcastProgramRealationId() {
		return broadcastProgramRealationId;
	}
	public void setBroadcastProgramRealationId(Integer broadcastProgramRealationId) {
		this.broadcastProgramRealationId = broadcastProgramRealationId;
	}
	public Integer getLiveVideoId() {
		return liveVideoId;
	}
	public void setLiveVideoId(Integer liveVideoId) {
		this.liveVideoId = liveVideoId;
	}
	public String getLiveTime() {
		return liveTime;
	}
	public void setLiveTime(String liveTime) {
		this.liveTime = liveTime;
	}
	public String getProgramName() {
		return programName;
	}
	public void setProgramName(String programName) {
		this.programName = programName;
	}
	public String getWeek() {
		return week;
	}
	public void setWeek(String week) {
		this.week = week;
	}
	public String getTemp1() {
		return temp1;
	}
	public void setTemp1(String temp1) {
		this.temp1 = temp1;
	}
	public String getTemp2() {
		return temp2;
	}
	public void setTemp2(String temp2) {
		this.temp2 = temp2;
	}
	public String getTemp3() {
		return temp3;
	}
	public void setTemp3(String temp3) {
		this.temp3 = temp3;
	}
	public String getLiveVideoName() {
		return liveVideoName;
	}
	public void setLiveVideoName(String liveVideoName) {
		this.liveVideoName = liveVideoName;
	}
	public String getLiveDateString() {
		return liveDateString;
	}
	public void setLiveDateString(String liveDateString) {
		this.liveDateString = liveDateString;
	}
	public String getLiveTimeAndWeek() {
		return liveTimeAndWeek;
	}
	public void setLiveTimeAndWeek(String liveTimeAndWeek) {
		this.liveTimeAndWeek = liveTimeAndWeek;
	}
	public String getIsNowBroadcast() {
		return isNowBroadcast;
	}
	public void setIsNowBroadcast(String isNowBroadcast) {
		this.isNowBroadcast = isNowBroadcast;
	}
	public String getIsNextBroadcast() {
		return isNextBroadcast;
	}
	public void setIsNextBroadcast(String isNextBroadcast) {
		this.isNextBroadcast = isNextBroadcast;
	}
	public String getIsCanTip() {
		return isCanTip;
	}
	public void setIsCanTip(String isCanTip) {
		this.isCanTip = isCanTip;
	}
	public String getIsTip() {
		return isTip;
	}
	public void setIsTip(String isTip) {
		this.isTip = isTip;
	}
	public Integer getCustomeTipId() {
		return customeTipId;
	}
	public void setCustomeTipId(Integer customeTipId) {
		this.customeTipId = customeTipId;
	}
	public Integer getTipLimit() {
		return tipLimit;
	}
	public void setTipLimit(Integer tipLimit) {
		this.tipLimit = tipLimit;
	}
	
	
}
