package com.talrevik.user.bean;

/**
 * 一条定时本地推送。
 */
public class NotificationTypeItemBean {
	/** Seconds after midnight at which the notification is shown (NotificationUitls.addNotificationAtTime). */
	private int condition;
	private String title;
	private String content;

	public int getCondition() {
		return condition;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
