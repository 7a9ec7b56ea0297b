package com.talrevik.common.utils;

import android.content.Context;

import java.util.Locale;

public class ResourceUtil {
    /** The id of the app's string resource with this name, 0 when there is none. */
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static String getString(Context context, String name) {
        return context.getString(getStringId(context, name));
    }

    /** The device's language, with its country when it has one: "en-US", "de". */
    public static String getCurrentLanguage() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }

    /** dp to pixels on this screen, rounded. */
    public static int dps(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
