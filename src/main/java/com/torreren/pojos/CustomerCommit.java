/*
 * Comment entry whose author name, grade, sex, time and text are readable through getters. The
 * program it belongs to can be set but not read back here, and customerCommitId, customerId and
 * type have no accessor in this class.
 */
package com.torreren.pojos;

public class CustomerCommit {
	private Integer customerCommitId;
	private String customerName;
	private String gradeName;
	private String createTime;
	private String content;
	private String sex;
	private String customerId;
	private String type;
	private String programType;
	private int programId;

	public String getCustomerName() {
		return customerName;
	}

	public String getGradeName() {
		return gradeName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getContent() {
		return content;
	}

	public String getSex() {
		return sex;
	}

	public void setProgramType(String programType) {
		this.programType = programType;
	}

	public void setProgramId(int programId) {
		this.programId = programId;
	}
}
