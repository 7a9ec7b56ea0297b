/*
 * Order answer from the create and confirm order calls: error code and message, order id, price
 * with its unit, pay channel and goods id. Every field is read-only in this class.
 */
package com.talrevik.user.bean;

/**
 * 订单接口（创建订单、确认订单）返回的数据实体。
 */
public class Payment {
	/** 0 means success. */
	private int errorCode;
	private String errorMessage;
	private String orderId;
	private float price;
	private String unit;
	private String payChannel;
	private String goodsId;

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getOrderId() {
		return orderId;
	}

	public float getPrice() {
		return price;
	}

	public String getUnit() {
		return unit;
	}

	public String getPayChannel() {
		return payChannel;
	}

	public String getGoodsId() {
		return goodsId;
	}
}
