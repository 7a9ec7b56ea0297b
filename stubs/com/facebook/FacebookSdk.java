// Stand-in for the Facebook SDK (not served here): holds the application id; the SDK counts as
// initialized once it has one.
package com.facebook;

public final class FacebookSdk {

    private static volatile String applicationId;

    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return applicationId != null && !applicationId.isEmpty();
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }
}
