/*
 * Search keyword whose hotness grade is kept as text; instances sort by that grade read as an
 * integer.
 */
package com.torreren.pojos;

public class CustomerSearch implements Comparable<CustomerSearch> {
	private Integer customerSearchId;
	private String content;
	private String createTime;
	private String type;
	private String hotGrade;

	public String getContent() {
		return content;
	}

	public String getHotGrade() {
		return hotGrade;
	}

	public void setHotGrade(String hotGrade) {
		this.hotGrade = hotGrade;
	}

	/**
	 * 按热度(hotGrade)由低到高排序，热度相同保持原顺序
	 */
	@Override
	public int compareTo(CustomerSearch another) {
		return Integer.compare(hotValue(this), hotValue(another));
	}

	/**
	 * Trims, then parses hotGrade. A null, blank or non-numeric grade all count as 0, so " 15 "
	 * gives 15 and "hot" gives 0.
	 */
	private static int hotValue(CustomerSearch search) {
		try {
			return Integer.parseInt(search.getHotGrade().trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
