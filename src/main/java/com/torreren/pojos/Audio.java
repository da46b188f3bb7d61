/*
 * Data holder for one audio item, read by the audio list adapters. The id, name and cover path
 * feed the list rows, the singer and column name feed the second line, and the play time feeds the
 * related lists. Only the image, content type and mark have setters.
 */
package com.torreren.pojos;

public class Audio {
	private Integer audioId;
	private String audioName;
	private String audioImg;
	private String audioUrl;
	private String audioUrlBak;
	private String audioLong;
	private String singer;
	private String playTime;
	private String mounth;
	private Integer sonType;
	/**
	 * Shown after the column label in SubjectDetailsAudioAdapter.
	 */
	private String sonTypeString;
	/**
	 * This is a String here, while Book's field of the same name is an Integer.
	 */
	private String belongType;
	private String programType;
	private String isMounth;
	private String contentType;
	private String realName;
	/**
	 * An Integer, so it may be null when absent, unlike a primitive count.
	 */
	private Integer customerCollectionId;
	private String mark;

	public Integer getAudioId() {
		return audioId;
	}

	public String getAudioName() {
		return audioName;
	}

	public String getAudioImg() {
		return audioImg;
	}

	public void setAudioImg(String audioImg) {
		this.audioImg = audioImg;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public String getAudioLong() {
		return audioLong;
	}

	public String getSinger() {
		return singer;
	}

	public String getPlayTime() {
		return playTime;
	}

	public Integer getSonType() {
		return sonType;
	}

	public String getSonTypeString() {
		return sonTypeString;
	}

	public String getProgramType() {
		return programType;
	}

	public String getIsMounth() {
		return isMounth;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getRealName() {
		return realName;
	}

	public Integer getCustomerCollectionId() {
		return customerCollectionId;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}
}
