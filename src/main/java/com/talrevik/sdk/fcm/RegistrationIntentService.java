/*
 * Subscribes to the FCM topics, then posts the device token to the server through
 * RegisteDeviceTokenTask. The token comes from the "token" extra, or is fetched with the
 * configured sender id when that extra is empty. As an IntentService it runs onHandleIntent on a
 * worker thread, one intent at a time.
 */
package com.talrevik.sdk.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.talrevik.common.utils.StringUtil;
import com.talrevik.sdk.api.SDKAPITasks;
import com.talrevik.sdk.utils.SDKUtils;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegistrationIntent";

    /**
     * Every entry is subscribed on each intent, before the init check.
     */
    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        super(TAG);
    }
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        Log.i(TAG, "FCM Registration onHandleIntent");
        // FCM订阅主题
        subscribeTopics();
        // The topic subscription above still happens when the SDK is not initialised; only the
        // token upload is skipped.
        if (!SDKUtils.getInstance().isInit()) {
            return;
        }
        try {
            // FCM获取token回调
            String token = intent.getStringExtra("token");
            if (TextUtils.isEmpty(token)) {
                String senderId = SDKUtils.getInstance().getInfo().getInitParams().getGcmSenderId();
                if (!TextUtils.isEmpty(senderId)) {
                    // This blocking call is allowed because it runs off the main thread. Its
                    // IOException is caught below.
                    token = FirebaseInstanceId.getInstance().getToken(senderId, "FCM");
                }
            }
            sendRegistrationToServer(token);

        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     ** 注册token到服务器
     */
    private void sendRegistrationToServer(String token) {
        // A token that is still null or empty sends nothing, as when there is no extra and no
        // sender id.
        if (!StringUtil.isEmpty(token)) {
            new SDKAPITasks.RegisteDeviceTokenTask(this).execute(token);
        }
    }

    /**
     ** 订阅主题
     */
    private void subscribeTopics() {
        for (String topic : TOPICS) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }
    }

}
