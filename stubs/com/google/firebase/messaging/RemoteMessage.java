// Stand-in for Firebase Cloud Messaging's RemoteMessage (not served here), made from a Bundle:
// "from" is the sender, "gcm.notification.title" / "gcm.notification.body" make the notification
// (none when both are absent), every other string entry is data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    public static final String KEY_FROM = "from";
    public static final String KEY_TITLE = "gcm.notification.title";
    public static final String KEY_BODY = "gcm.notification.body";

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    public RemoteMessage(Bundle bundle) {
        from = bundle.getString(KEY_FROM);
        Map<String, String> map = new HashMap<String, String>();
        // Only these three keys stay out of data in this stub, whereas Firebase's RemoteMessage
        // also leaves out every key starting with "google." or "gcm." and the keys "message_type"
        // and "collapse_key".
        for (String key : bundle.keySet()) {
            if (KEY_FROM.equals(key) || KEY_TITLE.equals(key) || KEY_BODY.equals(key)) {
                continue;
            }
            Object value = bundle.get(key);
            if (value instanceof String) {
                map.put(key, (String) value);
            }
        }
        data = Collections.unmodifiableMap(map);
        String title = bundle.getString(KEY_TITLE);
        String body = bundle.getString(KEY_BODY);
        notification = (title == null && body == null) ? null : new Notification(title, body);
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }
}
