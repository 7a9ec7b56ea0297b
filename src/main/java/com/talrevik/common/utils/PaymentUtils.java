/*
 * Holds one shared payment flow. initPage stores the activity, payment params and callback, then
 * reads the configured pay channels. With no channels it shows a "not open" toast. With one
 * channel it goes straight to Google Play order registration or to third-party registration, and
 * with several it opens PaymentTypeActivity. onPaymentTypeSelected routes a chosen channel the
 * same way using the stored fields, so initPage must have run first.
 */
package com.talrevik.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talrevik.R;
import com.talrevik.constant.SDKChannelEnum;
import com.talrevik.sdk.activity.PaymentTypeActivity;
import com.talrevik.sdk.api.SDKAPITasks;
import com.talrevik.sdk.center.callback.TalreVikCallBack;
import com.talrevik.sdk.utils.SDKUtils;
import com.talrevik.user.bean.RCPaymentParams;

public class PaymentUtils {

    /**
     * These three fields are set by initPage and read by startPayment, doThirdPartyPay and
     * getCallback; they keep their values until the next initPage.
     */
    private TalreVikCallBack.PayCallBack callback;
    private RCPaymentParams args;
    private Activity activity;

    private static PaymentUtils _instance;
    private PaymentUtils() {
    }

    public void initPage(Context context, RCPaymentParams rcPaymentParamsInfo, TalreVikCallBack.PayCallBack payCallBack) {
        // Throws ClassCastException when context is not an Activity.
        this.activity = (Activity) context;
        this.callback = payCallBack;
        this.args = rcPaymentParamsInfo;
        // The fields are already replaced before this return, so a call made while isShowing still
        // changes the activity, params and callback that a later selection uses.
        if (SDKUtils.getInstance().isShowing()) {
            return;
        }
        //get payChannel list from config
        int[] payChannelList = SDKUtils.getInstance().getInfo().getInitParams().getPayChannelList();
        if (payChannelList == null || payChannelList.length == 0) {
            DialogUtils.showToast(activity, context.getString(R.string.RCSDK_PAYMENT_NOT_OPEN));
            return;
        }
        if (payChannelList.length == 1) {
            int channelNumber = payChannelList[0];
            // The GOOLE_PLAY entry is a numeric string that Integer.parseInt turns into the
            // channel number to compare; a non-numeric value throws NumberFormatException.
            if ((channelNumber == Integer.parseInt(SDKChannelEnum.paymentChannel.get(SDKChannelEnum.PaymentChannel.GOOLE_PLAY)))) {
                startPayment();
            } else {
                doThirdPartyPay(channelNumber);
            }
            return;
        }
        // Two or more channels: the user picks one on PaymentTypeActivity.
        showPaymentTypeSelect();
    }

    private void showPaymentTypeSelect() {
        Intent intent = new Intent(activity, PaymentTypeActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Missing params or an empty game goods id end with a toast; otherwise RegisterOrderTask runs
     * with the stored activity, params and callback.
     */
    private void startPayment() {
        if (args == null) {
            DialogUtils.showToast(activity, activity.getString(R.string.OTKPaymentArgsNotExist));
            return;
        }
        String productID = args.getGameGoodsId();
        if (StringUtil.isEmpty(productID)) {
            DialogUtils.showToast(activity, activity.getString(R.string.OTKProductIdNotExist));
            return;
        }
        SDKAPITasks.RegisterOrderTask registerOrderTask = new SDKAPITasks.RegisterOrderTask(activity, args, callback);
        registerOrderTask.execute();
    }

    /**
     * The channel number goes to the task as a decimal string, for example 3 becomes "3".
     */
    private void doThirdPartyPay(int paymentType) {
        SDKAPITasks.RegisterThirdPartyPaymentTask thirdPartTask = new SDKAPITasks.RegisterThirdPartyPaymentTask(activity, args, callback);
        thirdPartTask.execute("" + paymentType);
    }

    /**
     * Same routing as the single-channel case in initPage: the GOOLE_PLAY number starts an order,
     * and any other number goes to third-party payment.
     */
    public void onPaymentTypeSelected(int type) {
        if (type == Integer.parseInt(SDKChannelEnum.paymentChannel.get(SDKChannelEnum.PaymentChannel.GOOLE_PLAY))) {
            startPayment();
        } else {
            doThirdPartyPay(type);
        }
    }

    public TalreVikCallBack.PayCallBack getCallback() {
        if (callback != null)
            return callback;
        return null;
    }

    public void release() {
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static PaymentUtils getInstance() {
        if (_instance == null) {
            _instance = new PaymentUtils();
        }
        return _instance;
    }
}
