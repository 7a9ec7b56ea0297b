/*
 * Asks the activity for runtime permissions on Android 6.0 (API 23) and later, and does nothing on
 * older versions; the answer arrives in the activity's onRequestPermissionsResult with the given
 * code.
 */
package com.talrevik.common.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.util.Log;

public class PermissionsUtil {

    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermissions(Activity activity, int code, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //Changing behavior based on Marshmallow
            Log.d("RCSDK", "requestPermissions");
            activity.requestPermissions(permissions, code);
        }
    }
}
