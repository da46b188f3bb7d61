/*
 * Holds an announcement's id, title and creation time. Only the id and title have getters.
 */
package com.torreren.pojos;

public class Announcement {
	private Integer announcementId;
	private String title;
	private String createTime;

	public Integer getAnnouncementId() {
		return announcementId;
	}

	public String getTitle() {
		return title;
	}
}
