/*
 * Topic entry read through getters: type name, title, recommendation text, cover image and
 * description. mark can only be written here, and subjectId is an Integer, so it may be null.
 */
package com.torreren.pojos;

public class Subject {
	private Integer subjectId;
	private String subjectTypeName;
	private String subjectName;
	private String recommendName;
	private String flagImg;
	private String description;
	private String mark;

	public Integer getSubjectId() {
		return subjectId;
	}

	public String getSubjectTypeName() {
		return subjectTypeName;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public String getRecommendName() {
		return recommendName;
	}

	public String getFlagImg() {
		return flagImg;
	}

	public String getDescription() {
		return description;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}
}
