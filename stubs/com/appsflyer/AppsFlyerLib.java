// Stand-in for the AppsFlyer SDK (not served here). Nothing is sent anywhere: conversion data is
// worked out on the device (always organic; first launch kept in SharedPreferences), the install id
// is made once and kept in SharedPreferences, and what the app hands over is kept in memory for a
// test to read.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerLib {

    private static final String PREFS = "appsflyer_stub";
    private static final String KEY_LAUNCHED = "launched";
    private static final String KEY_UID = "af_uid";

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private volatile String devKey;
    private volatile AppsFlyerConversionListener conversionListener;
    private volatile int startTrackingCount;
    private volatile String customerUserId;
    private volatile String uninstallToken;
    private volatile Activity deepLinkActivity;
    private final List<Pair<String, Map<String, Object>>> trackedEvents =
            new CopyOnWriteArrayList<Pair<String, Map<String, Object>>>();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void init(String key, AppsFlyerConversionListener listener, Context context) {
        this.devKey = key;
        this.conversionListener = listener;
    }

    /** Reports organic conversion data to the listener; is_first_launch is true only once per install. */
    public void startTracking(Application application) {
        startTrackingCount++;
        SharedPreferences prefs = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        boolean firstLaunch = !prefs.getBoolean(KEY_LAUNCHED, false);
        prefs.edit().putBoolean(KEY_LAUNCHED, true).apply();

        AppsFlyerConversionListener listener = conversionListener;
        if (listener != null) {
            Map<String, Object> conversionData = new HashMap<String, Object>();
            conversionData.put("af_status", "Organic");
            conversionData.put("is_first_launch", firstLaunch);
            listener.onConversionDataSuccess(conversionData);
        }
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Map<String, Object> copy = eventValues == null ? null : new HashMap<String, Object>(eventValues);
        trackedEvents.add(new Pair<String, Map<String, Object>>(eventName, copy));
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    /** An id made once per install (a UUID) and kept in SharedPreferences. */
    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        synchronized (this) {
            String uid = prefs.getString(KEY_UID, null);
            if (uid == null) {
                uid = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_UID, uid).commit();
            }
            return uid;
        }
    }

    public void sendDeepLinkData(Activity activity) {
        deepLinkActivity = activity;
    }

    public void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
    }

    // ---- read by tests ----

    /** The key given to the last init, or null. */
    public String getDevKey() {
        return devKey;
    }

    public AppsFlyerConversionListener getConversionListener() {
        return conversionListener;
    }

    public int getStartTrackingCount() {
        return startTrackingCount;
    }

    /** (event name, event values) in order; values is a copy, or null when none were given. */
    public List<Pair<String, Map<String, Object>>> getTrackedEvents() {
        return trackedEvents;
    }

    public String getCustomerUserId() {
        return customerUserId;
    }

    public String getUninstallToken() {
        return uninstallToken;
    }

    /** The activity given to the last sendDeepLinkData, or null. */
    public Activity getDeepLinkActivity() {
        return deepLinkActivity;
    }

    /** Forgets everything kept in memory (the singleton outlives a test). */
    public void reset() {
        devKey = null;
        conversionListener = null;
        startTrackingCount = 0;
        customerUserId = null;
        uninstallToken = null;
        deepLinkActivity = null;
        trackedEvents.clear();
    }
}
