/*
 * Carries one microblog record as a mutable bean with a getter and setter per field and no logic
 * of its own. Ids and type codes use Integer, so they can be null when absent, while businessType
 * is a primitive int that reads 0 until set. Counts and rank are kept as text, and MicroblogData
 * holds an overlapping subset of these fields with its id and type typed as String.
 */
package com.torreren.pojos;

public class Microblog {
    private String itemsName;
    private String productType;
    /**
     * Boxed Integer: unboxing a null value into an int, as in int id = getMicroblogId(), throws
     * NullPointerException.
     */
    private Integer microblogId;
    private String microblogName;
    private Integer microblogType;
    private String status;
    private String createTime;
    private String mark;
    private String microblogContent;
    private String flagImgBak;
    /**
     * Also boxed and nullable, unlike businessType below.
     */
    private Integer level;
    /**
     * Primitive, so a record that never had this set cannot be told apart from one explicitly set
     * to 0.
     */
    private int businessType;
    /**
     * Stored separately from microblogType; setMicroblogType does not update it, so callers must
     * keep the two consistent themselves.
     */
    private String microblogTypeName;
    /**
     * Kept as text, as in LiveVideoRelVideo and ProgramType.
     */
    private String popularNum;
    private String interactiveNum;
    private String rank;
    private String realName;
    
    
    
	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getItemsName() {
		return itemsName;
	}

	public void setItemsName(String itemsName) {
		this.itemsName = itemsName;
	}

	public Integer getMicroblogId() {
		return microblogId;
	}

	public void setMicroblogId(Integer microblogId) {
		this.microblogId = microblogId;
	}

	public String getMicroblogName() {
		return microblogName;
	}

	public void setMicroblogName(String microblogName) {
		this.microblogName = microblogName;
	}

	public Integer getMicroblogType() {
		return microblogType;
	}

	public void setMicroblogType(Integer microblogType) {
		this.microblogType = microblogType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getMicroblogContent() {
		return microblogContent;
	}

	public void setMicroblogContent(String microblogContent) {
		this.microblogContent = microblogContent;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public String getFlagImgBak() {
		return flagImgBak;
	}

	public void setFlagImgBak(String flagImgBak) {
		this.flagImgBak = flagImgBak;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public int getBusinessType() {
		return businessType;
	}

	public void setBusinessType(int businessType) {
		this.businessType = businessType;
	}

	public String getMicroblogTypeName() {
		return microblogTypeName;
	}

	public void setMicroblogTypeName(String microblogTypeName) {
		this.microblogTypeName = microblogTypeName;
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
