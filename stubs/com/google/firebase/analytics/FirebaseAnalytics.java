// Stand-in for Firebase Analytics (not served here): nothing is sent; the events and the user id
// are kept in memory for a test to read.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {

    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    private final List<Pair<String, Bundle>> loggedEvents = new CopyOnWriteArrayList<Pair<String, Bundle>>();
    private volatile String userId;

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        loggedEvents.add(new Pair<String, Bundle>(name, params == null ? null : new Bundle(params)));
    }

    public void setUserId(String id) {
        userId = id;
    }

    // ---- read by tests ----

    /** (event name, params) in order; params is a copy, or null when none were given. */
    public List<Pair<String, Bundle>> getLoggedEvents() {
        return loggedEvents;
    }

    public String getUserId() {
        return userId;
    }

    /** Forgets everything kept in memory (the singleton outlives a test). */
    public void reset() {
        loggedEvents.clear();
        userId = null;
    }
}
