/*
 * Install or update description for an app package: download address, version code, description
 * and an attached advertisement. appname, apkname and verName have no getter, so they cannot be
 * read here.
 */
package com.torreren.pojos;

public class InstallRecords {
	private String appname;
	private String apkname;
	private String apkdescribe;
	private String apkUrl;
	private String verCode;
	private String verName;
	private int advertisementId;
	private String advertisementUrl;

	public String getApkdescribe() {
		return apkdescribe;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public String getVerCode() {
		return verCode;
	}

	public int getAdvertisementId() {
		return advertisementId;
	}

	public String getAdvertisementUrl() {
		return advertisementUrl;
	}
}
