/*
 * Read-only visit record: its type, a numeric value that can be null because it is an Integer, the
 * program name and the creation time.
 */
package com.torreren.pojos;

public class CustomerVisit {
	private String visitType;
	private Integer visitValue;
	private String programName;
	private String createTime;

	public String getVisitType() {
		return visitType;
	}

	public Integer getVisitValue() {
		return visitValue;
	}

	public String getProgramName() {
		return programName;
	}

	public String getCreateTime() {
		return createTime;
	}
}
