/*
 * Weibo sharing setting: the account type, a bind flag stored as a string that can be updated, and
 * the share record id.
 */
package com.torreren.pojos;

public class ShareWeibo {
	private String weiboType;
	private String isBind;
	private Integer weiboShareId;

	public String getWeiboType() {
		return weiboType;
	}

	public String getIsBind() {
		return isBind;
	}

	public void setIsBind(String isBind) {
		this.isBind = isBind;
	}

	public Integer getWeiboShareId() {
		return weiboShareId;
	}
}
