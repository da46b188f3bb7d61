/*
 * Holds one push notification and orders notifications by their pushTime text.
 */
package com.torreren.pojos;

public class SendNotifi implements Comparable<SendNotifi>{
	/**
	 * Not consulted by compareTo; it is set and read independently of pushTime.
	 */
	private long pushTimeLong;
	
	private int pushinforID;
	private String pushinforContent;
	private String pushTime;
	private String urlString;// 点击推送后打开的页面，如 liveVideoView&liveVideoId=3
	public long getPushTimeLong() {
		return pushTimeLong;
	}
	public void setPushTimeLong(long pushTimeLong) {
		this.pushTimeLong = pushTimeLong;
	}
	public int getPushinforID() {
		return pushinforID;
	}
	public void setPushinforID(int pushinforID) {
		this.pushinforID = pushinforID;
	}
	public String getPushinforContent() {
		return pushinforContent;
	}
	public void setPushinforContent(String pushinforContent) {
		this.pushinforContent = pushinforContent;
	}
	public String getUrlString() {
		return urlString;
	}

	public String getPushTime() {
		return pushTime;
	}
	public void setPushTime(String pushTime) {
		this.pushTime = pushTime;
	}
	
	/**
	 * Compares pushTime strings lexicographically, not pushTimeLong, so order is chronological
	 * only when all times share one fixed-width format; a null pushTime on either side throws
	 * NullPointerException.
	 */
	@Override
	public int compareTo(SendNotifi another) {
		return this.getPushTime().compareTo(another.getPushTime());
	}
}
