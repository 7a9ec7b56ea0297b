/*
 * Title and content text of one notification fetched by its id.
 */
package com.talrevik.user.bean;

/**
 * 推送的标题和内容。
 */
public class NotificationIdDataBean {
	private String title;
	private String content;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
