/*
 * Holds a linked third-party account plus client settings for Google, Twitter and Facebook
 * sign-in. formatToString packs the six account fields into one comma-separated line, with the
 * name Base64-encoded. initFromString reads such a line back into the same six fields. The five
 * client settings are not part of that line.
 */
package com.talrevik.user.bean;

import android.util.Base64;

import com.google.common.collect.Lists;
import com.talrevik.common.utils.StringUtil;

import java.util.List;

/**
 * 第三方链接账号数据实体。
 *
 */
public class AccountThirdBean {
	private String uid;
	private String channel;
	private String thirdparty_uid;
	private String thirdparty_token;
	private String thirdparty_name;
	private String thirdparty_email;

	/**
	 * These client configuration values have accessors only; formatToString never writes them and
	 * initFromString never reads them.
	 */
	private String googleClientId;
	private String twitterConsumerKey;
	private String twitterConsumerSecret;
	private String facebookAppId;
	private String facebookLoginBehavior;

	public String getUid() {
		return this.uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getChannel() {
		return this.channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getThirdparty_uid() {
		return this.thirdparty_uid;
	}

	public void setThirdparty_uid(String thirdparty_uid) {
		this.thirdparty_uid = thirdparty_uid;
	}

	public String getThirdparty_token() {
		return this.thirdparty_token;
	}

	public void setThirdparty_token(String thirdparty_token) {
		this.thirdparty_token = thirdparty_token;
	}

	public String getThirdparty_name() {
		return this.thirdparty_name;
	}

	public void setThirdparty_name(String thirdparty_name) {
		this.thirdparty_name = thirdparty_name;
	}

	public String getThirdparty_email() {
		return this.thirdparty_email;
	}

	public void setThirdparty_email(String thirdparty_email) {
		this.thirdparty_email = thirdparty_email;
	}

	public String getGoogleClientId() {
		return this.googleClientId;
	}

	public void setGoogleClientId(String googleClientId) {
		this.googleClientId = googleClientId;
	}

	public String getTwitterConsumerKey() {
		return this.twitterConsumerKey;
	}

	public void setTwitterConsumerKey(String twitterConsumerKey) {
		this.twitterConsumerKey = twitterConsumerKey;
	}

	public String getTwitterConsumerSecret() {
		return this.twitterConsumerSecret;
	}

	public void setTwitterConsumerSecret(String twitterConsumerSecret) {
		this.twitterConsumerSecret = twitterConsumerSecret;
	}

	public String getFacebookAppId() {
		return this.facebookAppId;
	}

	public void setFacebookAppId(String facebookAppId) {
		this.facebookAppId = facebookAppId;
	}

	public String getFacebookLoginBehavior() {
		return this.facebookLoginBehavior;
	}

	public void setFacebookLoginBehavior(String facebookLoginBehavior) {
		this.facebookLoginBehavior = facebookLoginBehavior;
	}

	/** 以逗号连接各字段，名称字段经Base64编码。 */
	public String formatToString() {
		List list = Lists.newArrayList();
		list.add(getUid());
		list.add(getChannel());
		list.add(getThirdparty_uid());
		list.add(getThirdparty_token());
		String name = getThirdparty_name();
		// Only a non-empty name is encoded, and an empty one stays empty, matching the isEmpty
		// check in initFromString. The Base64 alphabet has no comma, so the encoded name cannot
		// split the line; for example "Al" becomes "QWw=". NO_WRAP keeps line breaks out of the
		// output.
		if (name != null && !name.isEmpty()) {
			name = Base64.encodeToString(name.getBytes(), Base64.NO_WRAP);
		}
		list.add(name);
		list.add(getThirdparty_email());
		return StringUtil.join(list, ",");
	}

	/** 从formatToString生成的字符串中还原各字段。 */
	public void initFromString(String s) {
		// The -1 limit keeps trailing empty strings. So "7,g,u9,tk,QWw=," still yields six parts,
		// with an empty email at index 5; without the limit that part would be dropped and
		// parts[5] would throw.
		String[] parts = s.split(",", -1);
		setUid(parts[0]);
		setChannel(parts[1]);
		setThirdparty_uid(parts[2]);
		setThirdparty_token(parts[3]);
		String name = parts[4];
		if (!name.isEmpty()) {
			// Decodes with the same flag and the platform default charset that formatToString
			// used, so "QWw=" turns back into "Al".
			name = new String(Base64.decode(name.getBytes(), Base64.NO_WRAP));
		}
		setThirdparty_name(name);
		setThirdparty_email(parts[5]);
	}
}
