/*
 * Describes one program entry as a mutable bean: the two ids are primitive ints, the rest are
 * Strings plus a lastOne flag, with one getter and setter per field.
 */
package com.torreren.pojos;

public class ProgramType {
	/**
	 * Primitive ints default to 0, so an entry built without setting the ids reads as id 0 rather
	 * than null.
	 */
	private int programTypeId;
	private String itemsName;
	private String flagImg;
	private String programName;
	private int programId;
	private String playTime;
	private String programUrl;
	/**
	 * Defaults to false; read through getLastOne rather than an is-prefixed getter, unlike
	 * MicroblogData.isLastOne.
	 */
	private boolean lastOne = false;
	private String mark;
	/**
	 * These three mirror the String fields of the same names in LiveVideoRelVideo, so values copy
	 * across without conversion, unlike the int ids.
	 */
	private String popularNum;
	private String interactiveNum;
	private String rank;

	public int getProgramId() {
		return programId;
	}

	public void setProgramId(int programId) {
		this.programId = programId;
	}

	public int getProgramTypeId() {
		return programTypeId;
	}

	public void setProgramTypeId(int programTypeId) {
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

	public String getPlayTime() {
		return playTime;
	}

	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}

	public String getProgramUrl() {
		return programUrl;
	}

	public void setProgramUrl(String programUrl) {
		this.programUrl = programUrl;
	}

	public boolean getLastOne() {
		return lastOne;
	}

	public void setLastOne(boolean lastOne) {
		this.lastOne = lastOne;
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

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

}
