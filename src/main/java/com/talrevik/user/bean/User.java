/*
 * Account data of one user: id and session token, the error code and message of the call that
 * filled it, email and login name, binding and status flags, linked third-party accounts, display
 * name and reset-password token. Login name, formal bind, status and third have setters but no
 * getters here. Error message, bind status, show name and reset token have getters but no setters.
 */
package com.talrevik.user.bean;

/**
 * 用户数据实体，由服务端登录类接口的JSON填充，也由UserDataUtil以JSON保存。
 */
public class User {
	private String userId;
	/**
	 * Session token that RuntimeActivity passes to the game together with the user id after each
	 * successful login.
	 */
	private String token;
	/** 0 means success. */
	private int errorCode;
	private String errorMessage;
	private String email;
	private String loginName;
	private int formalBind;
	private int status;
	private AccountThirdBean[] third;
	/** 0 or 1: no email bound yet (LoginUserActivity offers binding); other values: bound. */
	private int bindStatus;
	private String showName;
	/** Answered by the reset-code check, sent back when the new password is set. */
	private String resetPwdToken;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setFormalBind(int formalBind) {
		this.formalBind = formalBind;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setThird(AccountThirdBean[] third) {
		this.third = third;
	}

	public int getBindStatus() {
		return bindStatus;
	}

	public String getShowName() {
		return showName;
	}

	public String getResetPwdToken() {
		return resetPwdToken;
	}
}
