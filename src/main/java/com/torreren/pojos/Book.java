/*
 * Data holder for one book's catalogue details, category and collection id. Most fields are read
 * through getters, and only mark and temp1 can be written after creation.
 */
package com.torreren.pojos;

public class Book {
	private Integer bookId;
	private String bookName;
	private String bookImg;
	private String subtitle;
	private String author;
	private String publisher;
	private String description;
	/**
	 * Numeric here, unlike Audio's String field of the same name. Its display text is held in
	 * belongTypeName.
	 */
	private Integer belongType;
	private String belongTypeName;
	private String realName;
	/**
	 * An Integer, so it may be null when absent.
	 */
	private Integer customerCollectionId;
	private String mark;
	private String temp1;

	public Integer getBookId() {
		return bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public String getBookImg() {
		return bookImg;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getAuthor() {
		return author;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getDescription() {
		return description;
	}

	public Integer getBelongType() {
		return belongType;
	}

	public String getBelongTypeName() {
		return belongTypeName;
	}

	public String getRealName() {
		return realName;
	}

	public Integer getCustomerCollectionId() {
		return customerCollectionId;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public void setTemp1(String temp1) {
		this.temp1 = temp1;
	}
}
