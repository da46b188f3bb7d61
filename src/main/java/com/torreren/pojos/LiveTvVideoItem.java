/*
 * Describes one live TV channel entry: its id, names, what is on now and next, two stream address
 * strings, an image reference, a description, a collection id and popularity counters. It is a
 * plain holder with one getter and one setter per field and no logic.
 */
package com.torreren.pojos;

public class LiveTvVideoItem {
	/**
	 * liveVideoId and customerCollectionId are primitive ints, so they read as 0 rather than null
	 * when never set.
	 */
	private int liveVideoId;
	private String programName;
	private String nowBroadcast;
	private String nextBroadcast;
	/**
	 * showBroadcast is the only field with a default, the string "0"; all the other strings start
	 * as null.
	 */
	private String showBroadcast = "0";
	/**
	 * Address fields named after the m3u8 playlist and rtsp formats; they are stored as given.
	 */
	private String m3u8;
	private String rtsp;
	private String flagImg;
	private String description;
	private int customerCollectionId;
	private String realName;

	private String mark;
	/**
	 * Counts are held as text, so callers have to parse them before doing any arithmetic.
	 */
	private String popularNum;
	private String interactiveNum;
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getLiveVideoId() {
		return liveVideoId;
	}

	public void setLiveVideoId(int liveVideoId) {
		this.liveVideoId = liveVideoId;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public String getFlagImg() {
		return flagImg;
	}

	public void setFlagImg(String flagImg) {
		this.flagImg = flagImg;
	}

	public String getNowBroadcast() {
		return nowBroadcast;
	}

	public void setNowBroadcast(String nowBroadcast) {
		this.nowBroadcast = nowBroadcast;
	}

	public String getNextBroadcast() {
		return nextBroadcast;
	}

	public void setNextBroadcast(String nextBroadcast) {
		this.nextBroadcast = nextBroadcast;
	}

	public String getShowBroadcast() {
		return showBroadcast;
	}

	public void setShowBroadcast(String showBroadcast) {
		this.showBroadcast = showBroadcast;
	}

	public String getM3u8() {
		return m3u8;
	}

	public void setM3u8(String m3u8) {
		this.m3u8 = m3u8;
	}

	public String getRtsp() {
		return rtsp;
	}

	public void setRtsp(String rtsp) {
		this.rtsp = rtsp;
	}

	public int getCustomerCollectionId() {
		return customerCollectionId;
	}

	public void setCustomerCollectionId(int customerCollectionId) {
		this.customerCollectionId = customerCollectionId;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getPopularNum() {
		return popularNum;
	}

	public void setPopularNum(String popularNum) {
		this.popularNum = popularNum;
	}

	public String getInteractiveNum() {
		return interactiveNum;
	}

	public void setInteractiveNum(String interactiveNum) {
		this.interactiveNum = interactiveNum;
	}
	
}
