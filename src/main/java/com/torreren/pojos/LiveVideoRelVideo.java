/*
 * Holds one related-video entry as a mutable bean: each field is a String with a plain getter and
 * setter, so every value, including ids and counts, stays null until set and is never parsed or
 * checked here.
 */
package com.torreren.pojos;

public class LiveVideoRelVideo {
	/**
	 * Kept as a String here, whereas ProgramType stores its program type id and program id as int,
	 * so copying between the two needs an explicit parse or String conversion.
	 */
	private String programTypeId;
	private String itemsName;
	private String flagImg;
	private String programName;
	private String programId;
	private String programUrl;
	private String playTime;
	/**
	 * Counts and rank are stored as text, so any ordering done on these fields compares
	 * characters, not numbers: "9" sorts after "10".
	 */
	private String popularNum;
	private String interactiveNum;
	private String rank;

	public String getProgramTypeId() {
		return programTypeId;
	}

	public void setProgramTypeId(String programTypeId) {
		this.programTypeId = programTypeId;
	}

	public String getItemsName() {
		return itemsName;
	}

	public void setItemsName(String itemsName) {
		this.itemsName = itemsName;
	}

	public String getFlagImg() {
		return flagImg;
	}

	public void setFlagImg(String flagImg) {
		this.flagImg = flagImg;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public String getProgramId() {
		return programId;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}

	public String getProgramUrl() {
		return programUrl;
	}

	public void setProgramUrl(String programUrl) {
		this.programUrl = programUrl;
	}

	public String getPlayTime() {
		return playTime;
	}

	public void setPlayTime(String playTime) {
		this.playTime = playTime;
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

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

}
