/*
 * Reads developer settings from the bundled resource R.xml.metadata into four string fields,
 * walking it once with a pull parser. parseBean must be called before the getters. Until then, and
 * for any tag missing from the file, the getters return null.
 */
package com.talrevik.user.bean;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.talrevik.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 获取开发者自定义的SDK配置数据。
 * 
 */
public class SDKConfigBean {

	private static final String TAG = "SDKConfigBean";

	/** 公司名称 */
	private String companyName;

	/** 服务url */
	private String serviceURL;

	/** 货币代码 */
	private String currencyCode;

	/** talkingdata渠道ID */
	private String talkingdataChannelId;

	/**
	 * xml配置解析
	 *
	 * @param activity
	 *            上下文
	 */
	public void parseBean(Activity activity) {
		// A null activity leaves every field untouched.
		if (activity != null) {
			XmlResourceParser xmlResourceParser = null;
			try {
				xmlResourceParser = activity.getResources().getXml(R.xml.metadata);
				int type = xmlResourceParser.getEventType();
				while (type != XmlPullParser.END_DOCUMENT) {
					// getName is null for non-tag events, which is why the string literals sit on
					// the left of equals.
					String name = xmlResourceParser.getName();
					if (type == XmlPullParser.START_TAG) {
						if ("appsflyer_currency".equals(name)) {
							// nextText reads the element text and stops on its end tag, and the
							// following next moves past it. Only these four tag names are read,
							// and a repeated tag overwrites the earlier value.
							setCurrencyCode(xmlResourceParser.nextText());
						} else if ("talkingdata_channelId".equals(name)) {
							setTalkingdataChannelId(xmlResourceParser.nextText());
						} else if ("service_url".equals(name)) {
							setServiceURL(xmlResourceParser.nextText());
						} else if ("company_name".equals(name)) {
							companyName = xmlResourceParser.nextText();
						}
					}
					type = xmlResourceParser.next();
				}

			} catch (XmlPullParserException e1) {
				// A parse or read error ends the walk but keeps any fields already set.
				Log.e(TAG, e1.getLocalizedMessage());
			} catch (IOException e2) {
				Log.e(TAG, e2.getLocalizedMessage());
			} finally {
				// Closes the parser on every path, including after an exception.
				if (xmlResourceParser != null) {
					xmlResourceParser.close();
				}
			}
		}
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getTalkingdataChannelId() {
		return talkingdataChannelId;
	}

	public void setTalkingdataChannelId(String talkingdataChannelId) {
		this.talkingdataChannelId = talkingdataChannelId;
	}

	public String getServiceURL() {
		return serviceURL;
	}

	public void setServiceURL(String serviceURL) {
		this.serviceURL = serviceURL;
	}

	/**
	 * There is no setter, so companyName is set only by parseBean.
	 */
	public String getCompanyName() {
		return companyName;
	}

}
