/*
 * Holds the SDK's process-wide state in one lazily created singleton and routes the host game's
 * calls for init, login, payment, role data, Facebook sharing and invites, and Activity lifecycle
 * hooks. onInit has to succeed first: it checks the network and arguments, parses config from the
 * given Activity, then runs a server init task whose success callback sets up third-party
 * channels, local user data and billing before setting the init flag. Login results pass through
 * an internal callback that records the login flag, may create the floating ball, logs an event
 * and then forwards to the caller. Payment and role-data calls are silently ignored until both the
 * init and login flags are set. Share and invite dialogs each replace one shared Facebook callback
 * manager, which onActivityResult feeds.
 */
package com.talrevik.sdk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.talrevik.R;
import com.talrevik.common.utils.DeviceUtil;
import com.talrevik.common.utils.InAppBillingUtil;
import com.talrevik.common.utils.PaymentUtils;
import com.talrevik.common.utils.StringUtil;
import com.talrevik.common.utils.UserDataUtil;
import com.talrevik.constant.SDKChannelEnum;
import com.talrevik.sdk.api.SDKAPITasks;
import com.talrevik.sdk.assitive.FloatBall;
import com.talrevik.sdk.center.analytics.AnalyticsEvents;
import com.talrevik.sdk.center.callback.TalreVikCallBack;
import com.talrevik.user.bean.AccountThirdBean;
import com.talrevik.user.bean.AppInfo;
import com.talrevik.user.bean.RCPaymentParams;
import com.talrevik.user.bean.SDKConfigBean;
import com.talrevik.user.bean.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SDKUtils {

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile SDKUtils _instance;

    private boolean isInit; //是否已经初始化
    private boolean isLogin; //是否已经登录
    /**
     * onInit fills this by casting the context it receives, so that context must be an Activity;
     * any other type is caught there and reported as a config parse failure.
     */
    public Activity appContext; //全局上下文

    /**
     * Null until an onInit call passes argument validation, which replaces it with a new object;
     * onSetExtData later stores role fields on it.
     */
    private AppInfo info;

    private String userId;
    /**
     * Only the latest doLogin callback is kept, so earlier callers stop receiving login results.
     */
    private TalreVikCallBack.UserCallBack mUserCallBack;

    private Map<String, Object> conversionData;

    /**
     * Created on the first login success when the assistive flag is on; release destroys it and
     * clears the field.
     */
    private FloatBall floatBall;

    private Map<String, String> thirdchannels;

    /**
     * Each share or invite call replaces this, so onActivityResult only reaches the most recently
     * opened dialog.
     */
    private CallbackManager fbCallbackManager;

    private boolean isShowing;

    public boolean isShowing() {
        return isShowing;
    }

    public void setShowing(boolean showing) {
        isShowing = showing;
    }

    private SDKUtils() {
    }

    /**
     * The outer null check skips locking once the instance exists; the inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static SDKUtils getInstance() {
        if (_instance == null) {
            synchronized (SDKUtils.class) {
                if (_instance == null) {
                    _instance = new SDKUtils();
                }
            }
        }
        return _instance;
    }

    public AppInfo getInfo() {
        return info;
    }

    public Map<String, Object> getConversionData() {
        return conversionData;
    }

    public void setConversionData(Map<String, Object> conversionData) {
        this.conversionData = conversionData;
    }

    /**
     * 登录结果回调接口
     */
    private final TalreVikCallBack.UserCallBack loginCenter = new TalreVikCallBack.UserCallBack() {
        @Override
        public void loginSuccess(User user) {
            // Set before forwarding, so the caller's loginSuccess can already use onPayment and
            // onSetExtData, which require this flag.
            isLogin = true;

            // The null check keeps repeated logins from stacking a second float ball; it is
            // rebuilt only after release clears it.
            if (isAssativeOpen() && floatBall==null){
                floatBall = new FloatBall(SDKUtils.getInstance().appContext);
                floatBall.onResume();
            }

            if (user != null) {
                userId = user.getUserId();
                // The registration event uses the same user id kept in userId.
                AnalyticsEvents.send(SDKUtils.getInstance().appContext, "com_talrevik_event_registration", userId);
            }
            if (mUserCallBack != null) {
                mUserCallBack.loginSuccess(user);
            }
            // Pending purchases are checked only after the caller has been told of success, and
            // only for a non-empty user id.
            if(user != null && !user.getUserId().isEmpty()){
                InAppBillingUtil.getInstance().checkUnConfirmPurchaseData(user.getUserId());
            }
        }

        @Override
        public void loginFail(User user) {
            // Failure, cancel and unknown-error outcomes change no state here and are just
            // forwarded; they are dropped when doLogin got a null callback.
            if (mUserCallBack != null) {
                mUserCallBack.loginFail(user);
            }
        }

        @Override
        public void loginCancel() {
            if (mUserCallBack != null) {
                mUserCallBack.loginCancel();
            }
        }

        @Override
        public void loginUnKnowException() {
            if (mUserCallBack != null) {
                mUserCallBack.loginUnKnowException();
            }
        }
    };


    /**
     * Checks run in this order: already initialised, network, arguments, config parse; the first
     * that fails ends the call, and each path reports to initSDKCallback once at most, either
     * right away or later from the server task.
     */
    public void onInit(Context context, String appId, String appKey, TalreVikCallBack.InitSDKCallback initSDKCallback) {

        Log.i("RCSDK", "execute sdk init");

        // A repeat call after success reports success with empty data and redoes nothing.
        if (isInit) {
            if (initSDKCallback != null) {
                initSDKCallback.initSucess("");
            }
            return;
        }

        // check network
        if (!DeviceUtil.isNetworkAvailable(context)) {
            if (initSDKCallback != null) {
                initSDKCallback.initFail("network error!");
            }
            return;
        }

        // validate param
        if (context == null
                || (StringUtil.isEmpty(appId) && StringUtil.isEmpty(appKey))) {
            // Reached when context is null or both appId and appKey are empty; one non-empty value
            // is enough, so a missing appId with a set appKey passes.
            if (initSDKCallback != null) {
                initSDKCallback.initFail("context is null or appid / appkey is empty");
            }
            return;
        }

        info = new AppInfo();
        info.setAppId(appId);
        info.setAppKey(appKey);

        boolean parseFailed = false;
        try {
            // A non-Activity context throws ClassCastException here, which the catch turns into a
            // parse failure.
            appContext = (Activity) context;

            SDKConfigBean config = new SDKConfigBean();
            config.parseBean(appContext);
            info.setConfig(config);

        } catch (Exception e) {
            Log.e("RCSDK", e.getLocalizedMessage());
            parseFailed = true;
        } finally {
            //调用服务端接口, skipped when the config could not be parsed
            if (!parseFailed) {
                // The server result arrives later on the inner callback, so onInit returns before
                // initialisation finishes.
                new SDKAPITasks.SDKInitTask(appContext, new TalreVikCallBack.InitSDKCallback() {
                    @Override
                    public void initSucess(String data) {
                        //send install event
                        AnalyticsEvents.send(appContext, "com_talrevik_event_install");
                        // set third party account channel
                        initThirdPartyAccountChannel();
                        // init local data
                        UserDataUtil.getInstance().initData(appContext);
                        //Init purchase
                        InAppBillingUtil.getInstance().init(appContext);

                        // The flag is set only after billing and local data are ready, so payment,
                        // role data and local notifications stay disabled until every setup step
                        // has run.
                        isInit = true;
                        if (initSDKCallback != null) {
                            initSDKCallback.initSucess("");
                        }
                    }

                    @Override
                    public void initFail(String s) {
                        // A server failure leaves isInit false, so a later onInit runs the whole
                        // sequence again.
                        if (initSDKCallback != null) {
                            initSDKCallback.initFail(s);
                        }
                    }
                }).execute();
            }
        }

        // Reported after the finally block so that a parse failure still gives exactly one
        // callback.
        if (parseFailed && initSDKCallback != null) {
            initSDKCallback.initFail("parse config file error! please check metadata.xml in res/xml");
        }
    }

    /**
     * The host Activity has to forward its results here for share and invite outcomes to reach
     * their callbacks; before any dialog or after release this does nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (fbCallbackManager != null) {
            fbCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Does nothing until onInit has set appContext.
     */
    public void onCreate() {
        if (appContext != null) {
            AppsFlyerLib.getInstance().sendDeepLinkData(appContext);
        }
    }


    /**
     * floatBall exists only after a login success with the assistive flag on, so resume and pause
     * are no-ops before that.
     */
    public void onResume() {
        if (isInit && appContext != null && floatBall!=null) {
            floatBall.onResume();
        }
    }

    public void onPause() {
        if (isInit && appContext != null && floatBall!=null) {
            floatBall.onPause();
        }
    }

    /**
     * Only the helpers, float ball and Facebook handles are released; isInit, isLogin, info and
     * appContext keep their values, so the next login success can build a new float ball.
     */
    public void release() {
        if (isInit) {
            AccountUtils.getInstance().release();
            PaymentUtils.getInstance().release();
            if (floatBall!=null){
                floatBall.onDestroy();
                floatBall = null;
            }
            fbCallbackManager = null;
            fbShareDialog = null;
        }
    }

    /**
     * The callback is stored before the account flow starts so that loginCenter has somewhere to
     * forward results.
     */
    public void doLogin(Context context, TalreVikCallBack.UserCallBack callBack) {
        mUserCallBack = callBack;
        AccountUtils.getInstance().initialization(context, loginCenter);
    }

    public void onPayment(Context context, RCPaymentParams params, TalreVikCallBack.PayCallBack callBack) {
        // Without both flags the call returns without invoking callBack.
        if (isInit && isLogin) {
            PaymentUtils.getInstance().initPage(context, params, callBack);
        }
    }

    public void onSetExtData(Context context, String roleId, String roleName, String zoneId, String zoneName, String roleLevel) {
        // Role fields are kept on info and also sent to the server; before init and login the call
        // is dropped without notice.
        if (isInit && isLogin && info != null) {
            info.setRoleId(roleId);
            info.setRoleName(roleName);
            info.setZoneId(zoneId);
            info.setZoneName(zoneName);
            info.setRoleLevel(roleLevel);
            new SDKAPITasks.ExtDataTask(context).execute(roleId, roleName, zoneId, zoneName, roleLevel);
        }
    }


    ShareDialog fbShareDialog;

    /**
     * Problems found before the dialog opens, such as Facebook not being initialised or link
     * sharing not being supported, are reported through shareFail at once; dialog results come
     * back later through onActivityResult.
     */
    public void doShareLinkContent(Activity activity, String contentUrl, TalreVikCallBack.ShareCallback shareCallback) {
        if (FacebookSdk.isInitialized()) {
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                fbCallbackManager = CallbackManager.Factory.create();
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(contentUrl))
                        .build();

                fbShareDialog = new ShareDialog(activity);
                fbShareDialog.registerCallback(fbCallbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        // Success passes on the post id from the Facebook result.
                        shareCallback.shareSuccess(result.getPostId());
                    }

                    @Override
                    public void onCancel() {
                        shareCallback.shareCancel();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        shareCallback.shareFail(error.getLocalizedMessage());
                    }
                });

                fbShareDialog.show(linkContent);
            } else {
                shareCallback.shareFail(activity.getString(R.string.share_link_not_support));
            }
        } else {
            shareCallback.shareFail("The SDK has not been initialized");
        }
    }

    public void doSharePhotoContent(Activity activity, List<Bitmap> bitmaps, TalreVikCallBack.ShareCallback shareCallback) {
        if (FacebookSdk.isInitialized()) {
            if (ShareDialog.canShow(SharePhotoContent.class)) {
                fbCallbackManager = CallbackManager.Factory.create();

                List<SharePhoto> sharePhotos = new ArrayList<>();
                // One SharePhoto per bitmap, in list order.
                for (Bitmap bitmap : bitmaps) {
                    sharePhotos.add(new SharePhoto.Builder()
                            .setBitmap(bitmap)
                            .build());
                }

                SharePhotoContent photoContent = new SharePhotoContent.Builder()
                        .addPhotos(sharePhotos)
                        .build();

                fbShareDialog = new ShareDialog(activity);
                fbShareDialog.registerCallback(fbCallbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        shareCallback.shareSuccess(result.getPostId());
                    }

                    @Override
                    public void onCancel() {
                        shareCallback.shareCancel();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        shareCallback.shareFail(error.getLocalizedMessage());
                    }
                });

                fbShareDialog.show(photoContent);
            } else {
                shareCallback.shareFail(activity.getString(R.string.share_photo_not_support));
            }
        } else {
            shareCallback.shareFail("The SDK has not been initialized");
        }
    }

    GameRequestDialog fbGameRequestDialog;

    /**
     * Unlike the share methods, this shows the dialog without a canShow check; only Facebook
     * initialisation is tested.
     */
    public void doInviteContent(Activity activity, String message, TalreVikCallBack.InviteCallback inviteCallback) {
        if (FacebookSdk.isInitialized()) {
            fbCallbackManager = CallbackManager.Factory.create();

            fbGameRequestDialog = new GameRequestDialog(activity);
            fbGameRequestDialog.registerCallback(fbCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
                @Override
                public void onSuccess(GameRequestDialog.Result result) {
                    inviteCallback.inviteSuccess(result.getRequestId(), result.getRequestRecipients());
                }

                @Override
                public void onCancel() {
                    inviteCallback.inviteCancel();
                }

                @Override
                public void onError(FacebookException error) {
                    inviteCallback.inviteFail(error.getLocalizedMessage());
                }
            });

            GameRequestContent content = new GameRequestContent.Builder()
                    .setMessage(message)
                    .build();

            fbGameRequestDialog.show(content);
        } else {
            inviteCallback.inviteFail("The SDK has not been initialized");
        }
    }

    public void setThirdchannels(Map<String, String> thirdchannels) {
        this.thirdchannels = thirdchannels;
    }

    public boolean isInit() {
        return isInit;
    }

    public boolean isLogin() {
        return isLogin;
    }

    /**
     * 初始化第三方登录
     */
    private void initThirdPartyAccountChannel() {
        // Needs the init params from the server, so before a successful init this returns without
        // doing anything.
        if (this.getInfo() == null || this.getInfo().getInitParams() == null) {
            return;
        }
        //facebook
        String fbAppId = this.info.getInitParams().getFacebookAppId();
        // The Facebook app id from the server is applied only when none is set yet, so an id
        // already configured elsewhere takes precedence.
        if (appContext != null && !StringUtil.isEmpty(fbAppId) && TextUtils.isEmpty(FacebookSdk.getApplicationId())) {
            FacebookSdk.setApplicationId(fbAppId);
        }

        if (this.getInfo().getInitParams().getThird() == null || this.getInfo().getInitParams().getThird().length == 0) {
            return;
        }
        AccountThirdBean[] thirds = this.getInfo().getInitParams().getThird();
        for (AccountThirdBean thirdBean : thirds) {
            // Each configured third-party entry's channel string is turned into an enum before the
            // switch.
            SDKChannelEnum.AccountChannel channel_enum = SDKChannelEnum.getChannelEnum(thirdBean.getChannel());
            switch (channel_enum) {

            }
        }
    }

    /**
     * Only a value of exactly 1 turns the floating ball on; any other value, or missing info or
     * params, counts as off.
     */
    public boolean isAssativeOpen(){
        return this.getInfo() != null
                && this.getInfo().getInitParams() != null
                && this.getInfo().getInitParams().getAssativeOpen()==1;
    }

    /**
     * Before init the event id is ignored; afterwards the server task uses it with appContext.
     */
    public void sendLocalNotification(String eventId){
        if (isInit){
            new SDKAPITasks.LoadLocalNotificationByIdTask(appContext).execute(eventId);
        }
    }

    /**
     * Finds the launcher Activity of this package and loads its class by name; returns null when
     * that class cannot be loaded.
     */
    public Class<?> getLaunchIntentClass(){
        String packageName = appContext.getPackageName();
        Intent launchIntent = appContext.getPackageManager().getLaunchIntentForPackage(packageName);
        try {
            return Class.forName(launchIntent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Uses the first process whose name equals the package name; only an importance of exactly
     * IMPORTANCE_BACKGROUND yields true, so any other level, or no matching process, yields false.
     */
    public boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * True as soon as any running process has this package's name.
     */
    public boolean isRunning(Context context){
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> mRunningProcess = mActivityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo amPid : mRunningProcess) {
            if (amPid.processName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
