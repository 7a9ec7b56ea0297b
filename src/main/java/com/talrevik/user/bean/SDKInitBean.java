/*
 * A plain holder for SDK initialization data. It carries an error code and message, a sign, app
 * and service keys, a support mail address, linked third-party accounts, a language and payment
 * channels. It only stores and returns values and does no checks of its own.
 */
package com.talrevik.user.bean;

/**
 * SDK初始化信息数据结构
 */
public class SDKInitBean {
	private int errorCode;
	private String errorMessage;
	private String sign;
	private String appName;
	private String googleKey;
	private String gcmSenderId;
	private String website;
	private String appsFlyerKey;
	private String talkingDataAppId;
	private String supportMail;
	/**
	 * Each element is one third-party account entry of type AccountThirdBean.
	 */
	private AccountThirdBean[] third;
	private int assativeOpen;
	private String language;
	private int[] payChannelList;
	private String facebookAppId;

	/**
	 * Every reference field starts null and both int fields start at 0 until their setters run.
	 */
	public SDKInitBean() {
	}

	public String getFacebookAppId() {
		return facebookAppId;
	}

	public void setFacebookAppId(String facebookAppId) {
		this.facebookAppId = facebookAppId;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getGoogleKey() {
		return googleKey;
	}

	public void setGoogleKey(String googleKey) {
		this.googleKey = googleKey;
	}

	public String getGcmSenderId() {
		return gcmSenderId;
	}

	public void setGcmSenderId(String gcmSenderId) {
		this.gcmSenderId = gcmSenderId;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getAppsFlyerKey() {
		return appsFlyerKey;
	}

	public void setAppsFlyerKey(String appsFlyerKey) {
		this.appsFlyerKey = appsFlyerKey;
	}

	public String getTalkingDataAppId() {
		return talkingDataAppId;
	}

	public void setTalkingDataAppId(String talkingDataAppId) {
		this.talkingDataAppId = talkingDataAppId;
	}

	public String getSupportMail() {
		return supportMail;
	}

	public void setSupportMail(String supportMail) {
		this.supportMail = supportMail;
	}

	/**
	 * Returns the stored array itself, so changes the caller makes to its elements show in this
	 * bean.
	 */
	public AccountThirdBean[] getThird() {
		return third;
	}

	public void setThird(AccountThirdBean[] third) {
		this.third = third;
	}

	public int getAssativeOpen() {
		return assativeOpen;
	}

	public void setAssativeOpen(int assativeOpen) {
		this.assativeOpen = assativeOpen;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public int[] getPayChannelList() {
		return payChannelList;
	}

	/**
	 * Keeps the given array reference without copying it, so later changes the caller makes to
	 * that array appear here.
	 */
	public void setPayChannelList(int[] payChannelList) {
		this.payChannelList = payChannelList;
	}

}
