/*
 * Posts a local notification from the "title" and "content" string extras under the local-type
 * notification id. A missing extra is passed on as null.
 */
package com.talrevik.sdk.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrevik.common.utils.NotificationUitls;

/**
 * 定时提醒广播，收到后发送通知
 *
 */
public class RCAlarmUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");

        NotificationUitls.sendNotification(context, NotificationUitls.RCSDK_NOTIFICATION_LOCAL_TYPE_ID,
                title, content);

    }
}
