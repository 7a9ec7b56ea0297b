/*
 * Turns on AppsFlyer attribution at process start, but only when a string resource named
 * "appsflyerkey" exists and is non-empty. Conversion data from a successful callback is logged
 * attribute by attribute and stored in SDKUtils for later reads. App-open attribution is only
 * logged, and failures are logged. Any exception thrown during setup is caught and logged, so app
 * start continues without tracking.
 */
package com.talrevik.sdk.center;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.talrevik.common.utils.ResourceUtil;
import com.talrevik.sdk.utils.SDKUtils;

import java.util.Map;

public class TalreVikApplication extends Application {

    private static final String TAG = "RCSDK";

    @Override
    public void onCreate() {
        super.onCreate();

        try {

            // An id of 0 is taken to mean the resource is absent, so getString runs only when the
            // resource exists.
            if (ResourceUtil.getStringId(getApplicationContext(), "appsflyerkey") != 0) {

                String appsflyerkey = ResourceUtil.getString(getApplicationContext(), "appsflyerkey");
                if (!TextUtils.isEmpty(appsflyerkey)) {
                    Log.d(TAG, "应用已激活AF统计");

                    // The library calls these callbacks later, after init, not during onCreate.
                    AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
                        @Override
                        public void onConversionDataSuccess(Map<String, Object> conversionData) {
                            for (String attrName : conversionData.keySet()) {
                                Log.d(TAG, "attribute: " + attrName + " = " + conversionData.get(attrName));
                            }

                            // Stored so that TalreVikSDK.getConversionData can return it later.
                            SDKUtils.getInstance().setConversionData(conversionData);
                        }

                        @Override
                        public void onConversionDataFail(String errorMessage) {
                            Log.d(TAG, "error getting conversion data: " + errorMessage);
                        }

                        @Override
                        public void onAppOpenAttribution(Map<String, String> conversionData) {
                            // Unlike the conversion-success path, these attributes are only logged
                            // and never stored.
                            for (String attrName : conversionData.keySet()) {
                                Log.d(TAG, "attribute: " + attrName + " = " + conversionData.get(attrName));
                            }

                        }

                        @Override
                        public void onAttributionFailure(String errorMessage) {
                            Log.d(TAG, "error onAttributionFailure : " + errorMessage);
                        }
                    };

                    // The key and listener go to init before startTracking is called with this
                    // Application.
                    AppsFlyerLib.getInstance().init(appsflyerkey, conversionListener, getApplicationContext());
                    AppsFlyerLib.getInstance().startTracking(this);
                }

            }


        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }


    }
}
