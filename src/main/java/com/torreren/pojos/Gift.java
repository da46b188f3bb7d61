/*
 * Carries one gift together with a customer's exchange of it: the gift's name, image, stock counts
 * and score cost, plus the exchange's address, quantity, time and status. A second group of fields
 * adds start, end and creation time strings, a post flag, a label, content and a rule text. Only
 * getters and setters exist, with no checks, so every field stays null until set.
 */
package com.torreren.pojos;

public class Gift {
	private String address;//客户地址
	private String exchangeTime;//兑换时间
	private Integer exchangeNum;//兑换数量
	private Integer customerId;//客户Id
	/**
	 * Status kept as text, not a boolean; this class does not fix its values.
	 */
	private String isGet;//是否兑换
	private String note;//兑换备注
	private Integer giftId;//礼品id
	private String giftName;//礼品名称
	private String giftImage;//礼品热销图
	/**
	 * exchangeScore and score are separate fields. No method here compares them, so any check of
	 * score against cost is left to callers.
	 */
	private Integer exchangeScore;//兑换分数
	private Integer giftNum;//礼品数量
	private Integer score;//分数
	/**
	 * lastNum is stored independently and is not derived from giftNum here.
	 */
	private Integer lastNum;//剩余数量
	/**
	 * Another text status, with no values fixed in this class.
	 */
	private String isSuccess;//是否成功
	
	
	public String getIsSuccess() {
		return isSuccess;
	}
	public void setIsSuccess(String isSuccess) {
		this.isSuccess = isSuccess;
	}
	public Integer getScore() {
		return score;
	}
	public void setScore(Integer score) {
		this.score = score;
	}
	public Integer getLastNum() {
		return lastNum;
	}
	public void setLastNum(Integer lastNum) {
		this.lastNum = lastNum;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getExchangeTime() {
		return exchangeTime;
	}
	public void setExchangeTime(String exchangeTime) {
		this.exchangeTime = exchangeTime;
	}
	public Integer getExchangeNum() {
		return exchangeNum;
	}
	public void setExchangeNum(Integer exchangeNum) {
		this.exchangeNum = exchangeNum;
	}
	public Integer getCustomerId() {
		return customerId;
	}
	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}
	public String getIsGet() {
		return isGet;
	}
	public void setIsGet(String isGet) {
		this.isGet = isGet;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public Integer getGiftId() {
		return giftId;
	}
	public void setGiftId(Integer giftId) {
		this.giftId = giftId;
	}
	public String getGiftName() {
		return giftName;
	}
	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}
	public String getGiftImage() {
		return giftImage;
	}
	public void setGiftImage(String giftImage) {
		this.giftImage = giftImage;
	}
	public Integer getExchangeScore() {
		return exchangeScore;
	}
	public void setExchangeScore(Integer exchangeScore) {
		this.exchangeScore = exchangeScore;
	}
	public Integer getGiftNum() {
		return giftNum;
	}
	public void setGiftNum(Integer giftNum) {
		this.giftNum = giftNum;
	}
	/**
	 * These fields are declared after the first group's accessors; declaration order has no effect
	 * on behaviour.
	 */
	private String startTime;//开始时间
	private String endTime;//结束时间
	private String createTime;//创建时间
	private String isPost;
	private String giftLable;
	/**
	 * content is the only field with an explicit initialiser, and that value is null, the same as
	 * the default.
	 */
	private String content = null;
	private String changeRule;
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getIsPost() {
		return isPost;
	}
	public void setIsPost(String isPost) {
		this.isPost = isPost;
	}
	public String getGiftLable() {
		return giftLable;
	}
	public void setGiftLable(String giftLable) {
		this.giftLable = giftLable;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getChangeRule() {
		return changeRule;
	}
	public void setChangeRule(String changeRule) {
		this.changeRule = changeRule;
	}
		
}
