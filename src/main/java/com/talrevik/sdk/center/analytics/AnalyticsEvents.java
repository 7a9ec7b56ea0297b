package com.talrevik.sdk.center.analytics;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * @Description: 通知支持不同系统统计工具,
 */
public class AnalyticsEvents {

    public static final String INSTALL = "com_talrevik_event_install";
    public static final String REGISTRATION = "com_talrevik_event_registration";
    public static final String PURCHASE = "com_talrevik_event_purchase";

    /**
     * Extras travel as one String array under "extra"; AnalyticsReceiver reads that same key with
     * getStringArrayExtra, so both sides must change together.
     */
    public static void send(Context context, String onAction, String... extra) {
        Intent intent = new Intent();
        intent.setAction(onAction);
        intent.putExtra("extra", extra);
        intent.addCategory(context.getPackageName());//由于sendBroadcast的时候使用了Category，那么在定义Receiver的时候就必须使用
        // From API 26 the broadcast is made explicit by naming the receiver class, so renaming or
        // moving AnalyticsReceiver requires updating this string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //新特性，隐式广播只能通过静态注册的广播接收器接收。
            //此处为发送静态广播
            intent.setComponent(new ComponentName(context.getPackageName(), "com.talrevik.sdk.center.analytics.AnalyticsReceiver"));
        }
        context.sendBroadcast(intent);

    }
}
