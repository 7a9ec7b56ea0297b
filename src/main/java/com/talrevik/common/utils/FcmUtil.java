/*
 * Reports whether Google Play services can be used on this device, and logs the result code when
 * the error is one the user can resolve.
 */
package com.talrevik.common.utils;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

class FcmUtil {

    /**
     * True only for ConnectionResult.SUCCESS. Every other code logs and returns false, without
     * showing any resolution dialog.
     */
    public static boolean checkPlayServices(Context context) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                Log.i("RCSDK", "This device is not supported google play service: " + result);
            } else {
                Log.i("RCSDK", "This device is not supported google play service");
            }
            return false;
        }
        Log.i("RCSDK", "This device is support google play service");
        return true;
    }
}
