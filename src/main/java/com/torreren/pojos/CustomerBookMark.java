/*
 * Read-only record of one saved reading position in a book: which book, the chapter index and
 * name, the position and offset inside it, and the save time. There are no setters, so nothing in
 * this class assigns these fields.
 */
package com.torreren.pojos;

public class CustomerBookMark {
	private int customerBookMarkId;
	private int bookId;
	private String bookName;
	private int belongType;
	private int chapterIndex;
	private int position;
	private int offSet;
	private String chapterName;
	private String contentName;
	private String createTime;

	public int getCustomerBookMarkId() {
		return customerBookMarkId;
	}

	public int getBookId() {
		return bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public int getBelongType() {
		return belongType;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public int getPosition() {
		return position;
	}

	public int getOffSet() {
		return offSet;
	}

	public String getChapterName() {
		return chapterName;
	}

	public String getContentName() {
		return contentName;
	}

	public String getCreateTime() {
		return createTime;
	}
}
