/*
 * Routes analytics broadcasts by their action string, with extras read as the string array under
 * "extra" that AnalyticsEvents.send puts there. The install event may start AppsFlyer tracking
 * with a key from the init params. The registration event passes the first extra to AppsFlyer and
 * Firebase Analytics as the user id. The purchase event is only logged. Each onReceive refreshes
 * the shared context field before any handler reads it.
 */
package com.talrevik.sdk.center.analytics;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.talrevik.common.utils.ResourceUtil;
import com.talrevik.sdk.utils.SDKUtils;

/**
 * @Description: 通知支持不同系统统计工具,
 */
public class AnalyticsReceiver extends BroadcastReceiver {

    private Activity context;

    @Override
    public void onReceive(Context context, Intent intent) {

        String event = intent.getAction();

        String[] extra = intent.getStringArrayExtra("extra");
        // Set before dispatch because all three handlers read this field rather than the
        // receiver's own Context argument.
        this.context = SDKUtils.getInstance().appContext;
        //收集是否安装APP事件
        if (event != null && event.equals(AnalyticsEvents.INSTALL)) {
            onInstall(extra);
        }
        //收集用户注册事件
        if (event != null && event.equals(AnalyticsEvents.REGISTRATION)) {
            onRegister(extra);
        }
        //收集用户支付事件
        if (event != null && event.equals(AnalyticsEvents.PURCHASE)) {
            onPurchase(extra);
        }
    }

    private void onInstall(String... extra) {
        Log.i("RCSDK", "Receives onInstall:" + extra);
        try {
            //初始话AF参数
            String appsflyerKey = ResourceUtil.getStringId(context, "appsflyerkey") != 0
                    ? ResourceUtil.getString(context, "appsflyerkey") : "";

            // 资源中未配置key时，使用初始化配置中的key
            if (TextUtils.isEmpty(appsflyerKey)) {
                // Reached only when the resource key is empty; when the resource supplies a key,
                // this method starts nothing.
                appsflyerKey = SDKUtils.getInstance().getInfo().getInitParams().getAppsFlyerKey();
                if (!TextUtils.isEmpty(appsflyerKey)) {
                    // init has to run before startTracking, which uses the configured key.
                    AppsFlyerLib.getInstance().init(appsflyerKey, null, context);
                    AppsFlyerLib.getInstance().startTracking(context.getApplication());
                    Log.d("RCSDK", "通过初始化配置激活AF统计");
                }
            }
        } catch (Exception e) {
            // Any exception from the resource lookup, the init params or the AppsFlyer calls is
            // logged here and not rethrown, so onReceive still returns normally.
            Log.e("RCSDK", e.getLocalizedMessage());
        }

    }

    private void onRegister(String... extra) {
        Log.i("RCSDK", "Receives onRegister:" + extra);
        // Only extra[0] is used. A null or empty array skips both user-id calls.
        if (extra != null && extra.length > 0) {
            //注册完后设置AF的customerUserId
            AppsFlyerLib.getInstance().setCustomerUserId(extra[0]);
            //设置GA的userId
            FirebaseAnalytics.getInstance(context).setUserId(extra[0]);
        }
    }

    private void onPurchase(String... extra) {
        Log.i("RCSDK", "Receives onPurchase");
    }

}
