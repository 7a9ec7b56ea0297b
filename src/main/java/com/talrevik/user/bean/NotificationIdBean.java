/*
 * One notification fetched by its id: an error code, plus the title and content in data.
 */
package com.talrevik.user.bean;

/**
 * 按id获取的一条推送。
 */
public class NotificationIdBean {
	/** 0 means success. */
	private int errorCode;
	private NotificationIdDataBean data;

	public int getErrorCode() {
		return errorCode;
	}

	public NotificationIdDataBean getData() {
		return data;
	}
}
