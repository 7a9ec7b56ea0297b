package com.talrevik.sdk.fcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.talrevik.common.utils.NotificationUitls;
import com.talrevik.sdk.utils.SDKUtils;

/**
 * push token回调服务
 */
public class RCFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d("RCSDK", "收到推送 From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("RCSDK", "收到推送 Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("RCSDK", "收到通知 Message Notification Body: " + remoteMessage.getNotification().getBody());
            String title = remoteMessage.getNotification().getTitle();
            String content = remoteMessage.getNotification().getBody();
            // Only notification payloads reach the user; data-only messages are just logged. The
            // id 10000001 is the same one RCAlarmUpdateReceiver passes.
            // Before init there is no appContext, so the service's own context posts it.
            Context context = SDKUtils.getInstance().appContext;
            NotificationUitls.sendNotification(context != null ? context : getApplicationContext(),
                    NotificationUitls.RCSDK_NOTIFICATION_PUSH_ID, title, content);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Context context = SDKUtils.getInstance().appContext;

        // appContext is unset when the service starts without the SDK running, so the service's
        // own application context is used instead.
        if (context == null) {
            context = this.getApplicationContext();
        }

        //更新token到AF
        AppsFlyerLib.getInstance().updateServerUninstallToken(context, token);

        // Send the token to the app server.
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
        // Before SDK init the token is not sent to the server from here; only AppsFlyer has
        // received it.
        if(SDKUtils.getInstance().isInit()){
            Intent intent = new Intent(this, RegistrationIntentService.class);
            intent.putExtra("token", token);
            startService(intent);
        }
    }

}
