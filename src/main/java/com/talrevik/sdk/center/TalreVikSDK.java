package com.talrevik.sdk.center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.talrevik.R;
import com.talrevik.sdk.center.callback.TalreVikCallBack;
import com.talrevik.sdk.utils.RCDialog;
import com.talrevik.sdk.utils.SDKUtils;
import com.talrevik.user.bean.RCPaymentParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Public facade for the game. Each call delegates to the SDKUtils singleton or to the analytics
 * libraries.
 */
public class TalreVikSDK {

    private static TalreVikSDK instance;

    /**
     * Created lazily. The method is synchronized so concurrent first calls share one instance.
     */
    synchronized public static TalreVikSDK getInstance() {

        if (instance == null) {
            instance = new TalreVikSDK();
        }

        return instance;
    }

    private TalreVikSDK() {

    }

    public void initialization(Context context, String appId, String appKey, TalreVikCallBack.InitSDKCallback callback) {

        Log.d("RCSDK", "TalreVikSDK.initialization");
        SDKUtils.getInstance().onInit(context, appId, appKey, callback);
    }

    /**
     * @param context  Instance of the current activity.
     * @param callback The callback to notify the login status.
     */
    public void login(Context context, TalreVikCallBack.UserCallBack callback) {
        SDKUtils.getInstance().doLogin(context, callback);
    }

    public Map<String, Object> getConversionData() {
        return SDKUtils.getInstance().getConversionData();
    }

    /**
     * @param context  Instance of the current activity.
     * @param orderMsg OrderMsg used for creating the order.
     * @param callback The callback to notify the payment status.
     */

    synchronized public void pay(final Context context, final RCPaymentParams orderMsg, TalreVikCallBack.PayCallBack callback) {
        // pay is synchronized on the singleton, so concurrent callers enter onPayment one at a
        // time.
        SDKUtils.getInstance().onPayment(context, orderMsg, callback);
    }

    public void setExtData(Context context, String serverId, String serverName, String playerId, String playerName, String levelName) {
        SDKUtils.getInstance().onSetExtData(context, playerId, playerName, serverId, serverName, levelName);
    }

    /**
     * Share a link to the user defined social networks.
     *
     * @param activity  The current activity.
     * @param linkPath  The link to share.
     * @param callback  The callback to notify sharing finished.
     */
    public void shareLinkContent(Activity activity, String linkPath, TalreVikCallBack.ShareCallback callback) {

        SDKUtils.getInstance().doShareLinkContent(activity, linkPath, callback);
    }

    /**
     * Share photo to the user defined social networks.
     *
     * @param activity  The current activity.
     * @param bitmapPhotoList  List of bitmap photo.
     * @param callback         The callback to notify sharing finished.
     */
    public void sharePhotoContent(Activity activity, List<Bitmap> bitmapPhotoList, TalreVikCallBack.ShareCallback callback) {

        SDKUtils.getInstance().doSharePhotoContent(activity, bitmapPhotoList, callback);
    }

    /**
     * Invite friends to play the game.
     *
     * @param activity  The current activity.
     * @param linkPath  The link to invite.
     * @param callback  The callback to notify invitation finished.
     */
    public void inviteContent(Activity activity, String linkPath, TalreVikCallBack.InviteCallback callback) {

        SDKUtils.getInstance().doInviteContent(activity, linkPath, callback);
    }

    public boolean isSupportShareAndInvite() {

        // Share and invite are reported as supported only once the Facebook SDK is initialized.
        return FacebookSdk.isInitialized();
    }

    public void sendLocalNotification(String type) {
        SDKUtils.getInstance().sendLocalNotification(type);
    }

    /**
     * Your activity, add this method override in
     * protected void onActivityResult(int requestCode, int resultCode, Intent data)
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SDKUtils.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    //添加到onResume生命周期
    public void onResume() {
        SDKUtils.getInstance().onResume();
    }

    //添加到onPause生命周期
    public void onPause() {
        SDKUtils.getInstance().onPause();
    }

    //添加到onDestroy生命周期
    public void release() {
        SDKUtils.getInstance().release();
    }

    //添加到onCreate生命周期
    public void onCreate() {
        SDKUtils.getInstance().onCreate();
    }

    /**
     * 退出游戏时候调用
     *
     * @param context 当前activity
     */

    public void exit(final Context context, final TalreVikCallBack.ExitCallback callback) {

        // A null context logs and returns without showing the dialog or calling the callback.
        if (context == null) {
            Log.e("RCSDK", "exit:" + "context is empty");
            return;
        }

        // context must be an Activity. Any other Context fails this cast with a
        // ClassCastException.
        new RCDialog.Builder((Activity) context)
                .setTitle(context.getString(R.string.OTKTip))
                .setMessage(context.getString(R.string.OTKAreYouSureYouWantToLeave))
                .setCanceledOnTouchOutside(true)
                .setButton(context.getString(R.string.OTKConfirm), context.getString(R.string.quit_no), new TalreVikCallBack.ExitCallback() {
                    @Override
                    public void cancel() {

                        if (callback != null) {

                            // Both onResume and callback.cancel run only when a callback was
                            // supplied.
                            SDKUtils.getInstance().onResume();
                            callback.cancel();
                        }

                    }

                    @Override
                    public void success() {

                        // The callback runs before release and the process kill, because nothing
                        // after killProcess executes.
                        if (callback != null) {
                            callback.success();
                        }

                        // Performs the same release the host calls from onDestroy, before the
                        // process is ended.
                        TalreVikSDK.this.release();
                        android.os.Process.killProcess(android.os.Process.myPid());

                    }
                }).create().show();
    }


    /**
     * @param context Instance of the current activity.
     * @param level   player level
     */

    public void trackLevelupEvent(Context context, String level) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_level", level);
        // The same level goes to AppsFlyer as af_level and to Firebase as level.
        AppsFlyerLib.getInstance().trackEvent(context, "af_level_achieved", eventValue);
        Bundle bundle = new Bundle();
        bundle.putString("level", level);
        FirebaseAnalytics.getInstance(context).logEvent("level_up", bundle);
    }


    /**
     * @param context Instance of the current activity.
     */
    public void trackSignupEvent(Context context) {
        // Neither event carries parameters.
        AppsFlyerLib.getInstance().trackEvent(context, "af_complete_registration", null);
        FirebaseAnalytics.getInstance(context).logEvent("sign_up", null);
    }

    /**
     * @param context Instance of the current activity.
     */
    public void trackLoginEvent(Context context, String loggedId) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_user_id", loggedId);
        AppsFlyerLib.getInstance().trackEvent(context, "af_login", eventValue);
        Bundle bundle = new Bundle();
        bundle.putString("user_id", loggedId);
        FirebaseAnalytics.getInstance(context).logEvent("login", bundle);
    }


    /**
     * @param context Instance of the current activity.
     * @param id      id of unlocked achievement.
     */

    public void trackUnlockAchievement(Context context, String id) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_achievement_id", id);
        AppsFlyerLib.getInstance().trackEvent(context, "af_achievement_unlocked", eventValue);
        Bundle bundle = new Bundle();
        bundle.putString("achievement_id", id);
        FirebaseAnalytics.getInstance(context).logEvent("unlock_achievement", bundle);
    }


    /**
     * @param context Instance of the current activity.
     * @param key     key of marketing event.
     * @param value   value of marketing event.
     */

    public void trackCustomerEvent(Context context, String key, Map<String, Object> value) {
        AppsFlyerLib.getInstance().trackEvent(context, key, value);
        Bundle bundle = new Bundle();
        // value must be non-null and hold no null values, because each value is turned into a
        // string for the Firebase bundle. For example, an Integer 5 becomes "5". Keys are cast to
        // String.
        for (Map.Entry mEntry : value.entrySet()) {
            bundle.putString((String) mEntry.getKey(), mEntry.getValue().toString());
        }
        FirebaseAnalytics.getInstance(context).logEvent(key, bundle);
    }

    /**
     * @param context Instance of the current activity.
     * @param revenue income.
     * @param currency currency.
     * @param productId productId.
     */

    public void trackPurchaseEvent(final Context context,  String revenue, String currency, String productId) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_revenue", revenue);
        eventValue.put("af_currency", currency);
        eventValue.put("af_content_id", productId);
        // Sent to AppsFlyer only. No Firebase event is logged for purchases.
        AppsFlyerLib.getInstance().trackEvent(context, "af_purchase", eventValue);
    }

    public String getSdkVersion() {
        // Hardcoded, so it must be changed by hand with each release.
        return "1.0.2";
    }

}
