/*
 * Runs one in-app purchase for the RCPaymentParams passed in the "payArgs" extra. It starts the
 * InAppBilling service connection and reacts to the listener callbacks. If the item is already
 * owned, it reconnects with the final flag true; once that succeeds it reconnects with false to
 * buy again. A successful purchase stores the purchase data and signature, records them with
 * InAppBillingUtil and confirms the order with the server. Cancel, failure and a missing item
 * report payFail through the PaymentUtils callback, then close the screen through onBackPressed,
 * which disposes the billing helper.
 */
package com.talrevik.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.talrevik.common.utils.DialogUtils;
import com.talrevik.common.utils.InAppBilling;
import com.talrevik.common.utils.InAppBillingUtil;
import com.talrevik.common.utils.PaymentUtils;
import com.talrevik.common.utils.StringUtil;
import com.talrevik.sdk.api.SDKAPITasks;
import com.talrevik.user.bean.RCPaymentParams;

public class InAppBillingActivity extends Activity implements
		InAppBilling.InAppBillingListener {

	private static final String TAG = "InAppBillingActivity";
	/**
	 * Tags the purchase flow's activity result so onActivityResult can route it to InAppBilling.
	 */
	private static final int PURCHASE_REQUEST_CODE = 1;

	private InAppBilling inAppBilling;
	private RCPaymentParams payArgs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		payArgs = (RCPaymentParams) getIntent().getSerializableExtra("payArgs");
		// Without arguments the screen finishes and reports a failed payment before any billing
		// starts.
		if (payArgs == null) {

			Log.e(TAG,"参数错误! 请传入productid 等参数");
			finish();
			onCallback(false,"intent args not found");
			return;
		}

		// The field is always null in a fresh instance, so the helper is created here with this
		// activity as both context and listener.
		if (inAppBilling == null) {
			inAppBilling = new InAppBilling(this, this, "",
					PURCHASE_REQUEST_CODE);
		}
		inAppBilling.startServiceConnection("inapp",
				payArgs.getGameGoodsId(), payArgs.getCpOrderId(), false);// 启动支付流程
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results carrying PURCHASE_REQUEST_CODE go to the billing helper; all others take
		// the default path.
		if (inAppBilling != null && requestCode == PURCHASE_REQUEST_CODE) {
			inAppBilling.onActivityResult(resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	// 购买完成
	public void inAppBillingBuySuccess(String signature, String purchaseData,String extData) {
		Log.d(TAG, "购买成功 启动消耗! signature:" + signature + "  purchaseData:"
				+ purchaseData);
		// Empty data or signature closes the screen as a failed payment.
		if (StringUtil.isEmpty(purchaseData) || StringUtil.isEmpty(signature)) {
			onCallback(false,"purchase data or signature is empty");
			onBackPressed();
			return;
		}
		// The signature is kept as purchaseCode, and the data is recorded with InAppBillingUtil
		// before the server confirmation starts.
		payArgs.setPurchaseData(purchaseData);
		payArgs.setPurchaseCode(signature);
		payArgs.setExtData(extData);

		InAppBillingUtil.getInstance().addPurchaseData(payArgs);
		
		// 向服务器确认订单
		new SDKAPITasks.ConfirmOrderTask(InAppBillingActivity.this, payArgs, PaymentUtils.getInstance().getCallback()).execute();
	}

	@Override
	// 商品已存在，待消耗
	public void inAppBillingItemAlreadyOwned() {
		Log.e(TAG, "道具已存在 启动消耗:" + payArgs.getGameGoodsId());
		inAppBilling.startServiceConnection("inapp",
				payArgs.getGameGoodsId(), payArgs.getCpOrderId(), true);
	}

	@Override
	// 支付被取消
	public void inAppBillingCanceled() {
		Log.i(TAG, "支付取消!");
		onCallback(false,"pay cancel");
		onBackPressed();

	}

	@Override
	// 消耗完成
	public void inAppBillingConsumeSuccess() {
		Log.i(TAG, "消耗成功 启动订单确认流程");
		inAppBilling.startServiceConnection("inapp",
				payArgs.getGameGoodsId(), payArgs.getCpOrderId(), false);
	}

	@Override
	// 商品不存在
	public void inAppBillingItemNotOwned() {
		Log.i(TAG, "道具不存在");
		onCallback(false,"inAppBillingItemNotOwned");
		onBackPressed();
	}

	@Override
	public void inAppBillingFailure(String reason) {

		Log.i(TAG, "支付失败" + reason);
		DialogUtils.showToast(InAppBillingActivity.this, reason);
		onCallback(false,reason);
		onBackPressed();
	}

	/**
	 * Also called by every failure path, so the billing connection is released before the activity
	 * finishes.
	 */
	@Override
	public void onBackPressed() {

		if (inAppBilling != null) {
			inAppBilling.dispose();
		}
		finish();
	}

	/**
	 * Reports the result only when a PaymentUtils callback is registered; otherwise the result is
	 * dropped.
	 */
	private void onCallback(boolean isPaySuccess,String msg){
		if(PaymentUtils.getInstance().getCallback() != null){
			if(isPaySuccess){
				PaymentUtils.getInstance().getCallback().paySucess(msg);
			}else{
				PaymentUtils.getInstance().getCallback().payFail(msg);
			}
		}
	}

}
