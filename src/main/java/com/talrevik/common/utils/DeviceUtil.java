/*
 * Device and app facts for the SDK: a device id, screen size, app version, package and name,
 * network state, and a User-Agent string. The device id is cached in a static field and also
 * persisted in preferences. The User-Agent is built from several of the other lookups and then
 * URL-encoded. Lookups through the package manager return "" on failure instead of throwing.
 */
package com.talrevik.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.appsflyer.AppsFlyerLib;

import java.util.Locale;

public class DeviceUtil {
    /**
     * Cached device id shared by all callers. It stays null until the first getDeviceID call fills
     * it.
     */
    private static String uuid = null;

    /**
     * The first call fills the cache. Later calls return the cached value without touching
     * preferences again.
     */
    public static String getDeviceID(Context context) {
        if (uuid == null) {
            generateDeviceID(context);
        }
        Log.d("RCSDK", "DeviceID:" + uuid);
        return uuid;
    }

    /**
     * Double-checked: the outer test skips locking once the id is set, and the inner test stops
     * two threads from both generating one. A saved "device_id" preference wins; the AppsFlyer UID
     * is used only when that preference is empty.
     */
    private static void generateDeviceID(Context context) {
        if (uuid == null) {
            synchronized (DeviceUtil.class) {
                if (uuid == null) {
                    String savedId = PreferencesUtil.getString(context, "device_id", "");
                    if ("".equals(savedId)) {
                        uuid = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
                    } else {
                        uuid = savedId;
                    }
                }
                // Written back inside the lock, so a freshly obtained AppsFlyer UID becomes the
                // saved id for later launches.
                PreferencesUtil.putString(context, "device_id", uuid);
            }
        }
    }

    /**
     * Returns the window's pixel size as "widthxheight", for example "1080x2340".
     */
    public static String getScreenDpi(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getPackageName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo networkInfo;
        ConnectivityManager connectivityManager = null;
        if (context != null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        // Short-circuits to false for a null context, a missing service or no active network,
        // before isConnected is ever asked.
        boolean isAvailable = connectivityManager != null && (networkInfo = connectivityManager.getActiveNetworkInfo()) != null && networkInfo.isConnected();
        if (isAvailable) {
            Log.d("RCSDK", "NetWorkState: Availabel");
        } else {
            Log.d("RCSDK", "NetWorkState: Unavailabel");
        }
        return isAvailable;
    }

    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            return packageManager.getApplicationLabel(packageManager.getApplicationInfo(context.getPackageName(), 0)).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getUserAgent(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        // Locale.US keeps the scale written with a dot, so 2.75 gives "2.75" and not "2,75".
        // Failed package lookups leave empty fields, such as "//" between the slashes.
        String ua = String.format(Locale.US, "%s/%s/%s (%s; Android %s; Scale/%.2f; Screen/%d*%d)", getPackageName(context), getVersion(context), getAppName(context), Build.MODEL, Build.VERSION.RELEASE, displayMetrics.scaledDensity, displayMetrics.widthPixels, displayMetrics.heightPixels);
        Log.i("RCSDK", "User-Agent:" + ua);
        // The whole string is returned URL-encoded, so for example spaces become "%20".
        return Uri.encode(ua);
    }
}
