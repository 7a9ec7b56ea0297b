// Stand-in for Firebase Instance ID (not served here): the token is made once per install and
// kept in the application's SharedPreferences. The application is found through
// ActivityThread.currentApplication(), as the callers hand over no Context.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public final class FirebaseInstanceId {

    private static final String PREFS = "firebase_iid_stub";
    private static final String KEY_TOKEN = "token";

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /** The install's token (the same for any sender id and scope). */
    public synchronized String getToken(String senderId, String scope) throws IOException {
        SharedPreferences prefs = currentApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = "fcm-" + UUID.randomUUID();
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }

    private static Context currentApplication() throws IOException {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app == null) {
                throw new IOException("No application is running");
            }
            return (Context) app;
        } catch (ReflectiveOperationException e) {
            throw new IOException("No application is running", e);
        }
    }
}
