/*
 * Describes one advertisement: its id, name, two URLs, a target type, a show limit and a positions
 * string, set through the full constructor or the per-field setters.
 */
package com.torreren.pojos;

public class TopAdItem {

	
	private int advertisementId;
	
	private String advName;
	
	private String adveUrl;
	
	private String  targetUrl;
	private int targetType;
	
	private int showTypeLimit;
	private String positions;
	
	/**
	 * Arguments are assigned in declaration order; advName, adveUrl and targetUrl are adjacent
	 * Strings, so swapping them still compiles but stores the wrong values.
	 */
	public TopAdItem(int advertisementId, String advName, String adveUrl,
			String targetUrl, int targetType, int showTypeLimit, String positions) {
		this.advertisementId = advertisementId;
		this.advName = advName;
		this.adveUrl = adveUrl;
		this.targetUrl = targetUrl;
		this.targetType = targetType;
		this.showTypeLimit = showTypeLimit;
		this.positions = positions;
	}

	/**
	 * Leaves the int fields at 0 and the String fields null until the setters run.
	 */
	public TopAdItem() {
	}

	public int getAdvertisementId() {
		return advertisementId;
	}

	public void setAdvertisementId(int advertisementId) {
		this.advertisementId = advertisementId;
	}

	public String getAdvName() {
		return advName;
	}

	public void setAdvName(String advName) {
		this.advName = advName;
	}

	public String getAdveUrl() {
		return adveUrl;
	}

	public void setAdveUrl(String adveUrl) {
		this.adveUrl = adveUrl;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	
	
	public int getTargetType() {
		return targetType;
	}

	public void setTargetType(int targetType) {
		this.targetType = targetType;
	}
	
	public int getShowTypeLimit() {
		return showTypeLimit;
	}

	public void setShowTypeLimit(int showTypeLimit) {
		this.showTypeLimit = showTypeLimit;
	}

	public String getPositions() {
		return positions;
	}

	public void setPositions(String positions) {
		this.positions = positions;
	}

}
