/*
 * Mutable record for a collected program that keeps every value, ids included, as a string. All
 * fields have setters, and all except the time have getters.
 */
package com.torreren.pojos;

public class CollectionVideoBean {
	/**
	 * The ids are strings here, unlike the Integer ids in Audio and Book, so they are compared
	 * with equals rather than by numeric value.
	 */
	private String collectionId;
	private String programId;
	private String programName;
	private String programType;
	private String channelName;
	private String imgUrl;
	/**
	 * Written through setTime but never read back by any getter in this class.
	 */
	private String time;

	public String getCollectionId() {
		return collectionId;
	}

	public void setCollectionId(String collectionId) {
		this.collectionId = collectionId;
	}

	public String getProgramId() {
		return programId;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public String getProgramType() {
		return programType;
	}

	public void setProgramType(String programType) {
		this.programType = programType;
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

	public void setTime(String time) {
		this.time = time;
	}
}
