/*
 * Local notifications fetched by type: an error code and an array of timed items.
 */
package com.talrevik.user.bean;

/**
 * 按类型获取的本地推送列表。
 */
public class NotificationTypeListBean {
	/** 0 means success. */
	private int errorCode;
	private NotificationTypeItemBean[] list;

	public int getErrorCode() {
		return errorCode;
	}

	public NotificationTypeItemBean[] getList() {
		return list;
	}
}
