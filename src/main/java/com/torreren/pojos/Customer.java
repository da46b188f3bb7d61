/*
 * Read-only profile of a user, covering account, contact, birthday, region, address and activity
 * counts. There are no setters, so the values are only read back through the getters.
 */
package com.torreren.pojos;

public class Customer {
	private Integer customerId;
	private String customerName;
	private String encrypPassword;
	private Integer score;
	private String activeWay;
	private String sex;
	private String image;
	private String gradeName;
	private String email;
	private String mobile;
	/**
	 * The three counts are primitive ints, so they read as 0 when never set. The other numeric
	 * fields are Integer and can be null.
	 */
	private int collectNum;
	private int bookMarkNum;
	private int giftNum;
	private Integer birthdayYear;
	private Integer birthdayMonth;
	/**
	 * Province and city are each kept as an id and name pair, with both parts stored as strings.
	 */
	private String provinceId;
	private String provinceName;
	private String cityId;
	private String cityName;
	private String address;
	private String name;

	public Integer getCustomerId() {
		return customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getEncrypPassword() {
		return encrypPassword;
	}

	public Integer getScore() {
		return score;
	}

	public String getActiveWay() {
		return activeWay;
	}

	public String getSex() {
		return sex;
	}

	public String getImage() {
		return image;
	}

	public String getGradeName() {
		return gradeName;
	}

	public String getEmail() {
		return email;
	}

	public String getMobile() {
		return mobile;
	}

	public int getCollectNum() {
		return collectNum;
	}

	public int getBookMarkNum() {
		return bookMarkNum;
	}

	public int getGiftNum() {
		return giftNum;
	}

	public Integer getBirthdayYear() {
		return birthdayYear;
	}

	public Integer getBirthdayMonth() {
		return birthdayMonth;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public String getCityId() {
		return cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public String getAddress() {
		return address;
	}

	public String getName() {
		return name;
	}
}
