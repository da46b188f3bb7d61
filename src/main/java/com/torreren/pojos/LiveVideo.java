/*
 * Live channel entry with program name, logo image, stream address, schedule text, host name and a
 * collection id. Implementing Serializable lets it be put into an Intent extra or a Bundle. rtsp
 * is exposed, but m3u8, nextBroadcast, popularNum and interactiveNum have no getter.
 */
package com.torreren.pojos;

import java.io.Serializable;

public class LiveVideo implements Serializable {
	/**
	 * Explicit version id. With it, adding or removing fields does not by itself make earlier
	 * serialized forms unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private Integer liveVideoId;
	private String programName;
	private String flagImg;
	private String rtsp;
	private String m3u8;
	private String description;
	private String showBroadcast;
	private String nowBroadcast;
	private String nextBroadcast;
	private String realName;
	private String popularNum;
	private String interactiveNum;
	/**
	 * Integer, so it can be null when no collection id was set. Callers that unbox it to int must
	 * check for null first.
	 */
	private Integer customerCollectionId;
	private String mark;

	public Integer getLiveVideoId() {
		return liveVideoId;
	}

	public String getProgramName() {
		return programName;
	}

	public String getFlagImg() {
		return flagImg;
	}

	public String getRtsp() {
		return rtsp;
	}

	public String getDescription() {
		return description;
	}

	public String getShowBroadcast() {
		return showBroadcast;
	}

	public String getNowBroadcast() {
		return nowBroadcast;
	}

	public String getRealName() {
		return realName;
	}

	public Integer getCustomerCollectionId() {
		return customerCollectionId;
	}

	public void setCustomerCollectionId(Integer customerCollectionId) {
		this.customerCollectionId = customerCollectionId;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}
}
