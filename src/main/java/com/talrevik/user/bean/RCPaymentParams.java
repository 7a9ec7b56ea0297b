/*
 * A serializable holder for a payment order. The constructors fill the request fields: user,
 * server, order and goods ids, extra data and price. orderId, purchaseData and purchaseCode are
 * filled only through their setters.
 */
package com.talrevik.user.bean;

import java.io.Serializable;

/**
 * 订单数据实体。
 */
public class RCPaymentParams implements Serializable {
	/**
	 * A fixed version id lets serialized instances stay readable as long as the class fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 6851970639321355341L;
	private String uid;
	private String serverId;
	private String cpOrderId;
	private String gameGoodsId;
	/**
	 * Stored as a float, so a price such as 0.1 is held only approximately.
	 */
	private float goodsPrice;
	private String goodsPriceUnit;
	private String extData;
	private String orderId; // 订单id
	private String purchaseData;
	private String purchaseCode; // 购买商品码

	/**
	 * In this constructor extData comes before goodsPrice and goodsPriceUnit, unlike the field
	 * order, so callers must pass arguments in that order.
	 */
	public RCPaymentParams(String uid, String serverId, String cpOrderId,
			String gameGoodsId, String extData, float goodsPrice,
			String goodsPriceUnit) {
		this.uid = uid;
		this.serverId = serverId;
		this.cpOrderId = cpOrderId;
		this.gameGoodsId = gameGoodsId;
		this.goodsPrice = goodsPrice;
		this.goodsPriceUnit = goodsPriceUnit;
		this.extData = extData;
	}

	public RCPaymentParams(String uid, String serverId, String cpOrderId,
			String gameGoodsId, String extData) {
		this.uid = uid;
		this.serverId = serverId;
		this.cpOrderId = cpOrderId;
		this.gameGoodsId = gameGoodsId;
		// With no price given, the order defaults to 0.0 in "USD".
		this.goodsPrice = 0.0F;
		this.goodsPriceUnit = "USD";
		this.extData = extData;
	}

	/**
	 * Leaves every String null and goodsPrice at 0.0, for callers that fill the fields through
	 * setters.
	 */
	public RCPaymentParams() {
	}

	public String getUid() {
		return this.uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getServerId() {
		return this.serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getCpOrderId() {
		return this.cpOrderId;
	}

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	public String getGameGoodsId() {
		return this.gameGoodsId;
	}

	public void setGameGoodsId(String gameGoodsId) {
		this.gameGoodsId = gameGoodsId;
	}

	public float getGoodsPrice() {
		return this.goodsPrice;
	}

	public void setGoodsPrice(float goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public String getGoodsPriceUnit() {
		return this.goodsPriceUnit;
	}

	public void setGoodsPriceUnit(String goodsPriceUnit) {
		this.goodsPriceUnit = goodsPriceUnit;
	}

	public String getExtData() {
		return this.extData;
	}

	public void setExtData(String extData) {
		this.extData = extData;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getPurchaseData() {
		return purchaseData;
	}

	public void setPurchaseData(String purchaseData) {
		this.purchaseData = purchaseData;
	}

	public String getPurchaseCode() {
		return purchaseCode;
	}

	public void setPurchaseCode(String purchaseCode) {
		this.purchaseCode = purchaseCode;
	}

}
