/*
 * Video item holding its name, cover, play address, play time text, the program and channel it
 * belongs to as ids plus names, several type fields, collection state, popularity counts and rank.
 * videoUrlBak, videoLong and businessType have no accessor here.
 */
package com.torreren.pojos;

public class Video {
	private Integer videoId;
	private String videoName;
	private String videoImg;
	private String videoUrl;
	private String videoUrlBak;
	private String videoLong;
	private String playTime;
	/**
	 * program and channel are primitive ints, so an unset value reads as 0. videoId, sonType and
	 * customerCollectionId are Integers and can be null.
	 */
	private int program;
	private String programName;
	private int channel;
	private String channelName;
	private String isMounth;
	private String businessType;
	private String contentType;
	private String programType;
	private Integer sonType;
	private Integer customerCollectionId;
	private String realName;
	private String mark;
	/**
	 * Popularity count, interaction count and rank are kept as strings, so callers must parse them
	 * before doing arithmetic.
	 */
	private String popularNum;
	private String interactiveNum;
	private String rank;

	public Integer getVideoId() {
		return videoId;
	}

	public String getVideoName() {
		return videoName;
	}

	public String getVideoImg() {
		return videoImg;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public String getPlayTime() {
		return playTime;
	}

	public int getProgram() {
		return program;
	}

	public String getProgramName() {
		return programName;
	}

	public int getChannel() {
		return channel;
	}

	public String getChannelName() {
		return channelName;
	}

	public String getIsMounth() {
		return isMounth;
	}

	public String getContentType() {
		return contentType;
	}

	public String getProgramType() {
		return programType;
	}

	public Integer getSonType() {
		return sonType;
	}

	public Integer getCustomerCollectionId() {
		return customerCollectionId;
	}

	public void setCustomerCollectionId(Integer customerCollectionId) {
		this.customerCollectionId = customerCollectionId;
	}

	public String getRealName() {
		return realName;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getPopularNum() {
		return popularNum;
	}

	public String getInteractiveNum() {
		return interactiveNum;
	}

	public String getRank() {
		return rank;
	}
}
