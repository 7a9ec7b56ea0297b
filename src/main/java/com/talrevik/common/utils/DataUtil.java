/*
 * Support helpers that check a stored preference, open a URL, and start a support email. The email
 * body holds the user id when there is one, the app name and version, the device brand and model,
 * and the Android release.
 */
package com.talrevik.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.talrevik.R;
import com.talrevik.sdk.utils.SDKUtils;

import de.cketti.mailto.EmailIntentBuilder;

public class DataUtil {

    /**
     * True only when the "sdkVersion" preference equals the fixed string. A missing preference
     * falls back to "", which gives false.
     */
    public static boolean check(Context context) {
        String sdkVersion = PreferencesUtil.getString(context, "sdkVersion", "");
        return !sdkVersion.isEmpty() && sdkVersion.equals("1.0.2");
    }

    public static void sendEmail(Context context) {
        String uid = UserDataUtil.getInstance().getCurUid();
        String content = "";
        // The user-id line is added only for a non-null, non-empty uid. Each line ends in "<br>",
        // so the body reads as HTML line breaks.
        if (!(uid == null || "".equals(uid))) {
            content = content + context.getString(R.string.OTKMyUserIDIs) + uid + "<br>";
        }
        content = content + DeviceUtil.getAppName(context) + "," + DeviceUtil.getVersion(context) + "<br>";
        content = content + Build.BRAND + "," + Build.MODEL + "<br>";
        content = content + "Android " + Build.VERSION.RELEASE + "<br>" + "_____________________________________<br><br>";
        // Any exception from building or starting the mail intent is logged and swallowed, so the
        // caller never sees a failure.
        try {
            context.startActivity(EmailIntentBuilder.from(context).to(SDKUtils.getInstance().getInfo().getInitParams().getSupportMail()).body(content).build());
        } catch (Exception e) {
            Log.e("RCSDK", "Send Email Error!");
        }
    }

    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
