package com.zaldetec.sh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.talrevik.sdk.utils.SDKUtils;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends JobTestBase {

    private UpgradeInfo startedUpgradeInfo;

    @Test
    public void launcherStartsTheGameInTheNativeRuntimeWithTheSdkInited() {
        MainActivity activity = startInited();
        waitFor("runtime", () -> EgretNativeAndroid.getLastInstance() != null && activity.launchScreenImageView != null);
        assertEquals("local", activity.upgradeInfo.getRuntime());
        assertEquals(activity.preloadPath, EgretNativeAndroid.getLastInstance().config.preloadPath);
        assertTrue(SDKUtils.getInstance().isInit());
    }

    @Test
    public void everyActivityOfTheManifestOpens() throws Exception {
        startedUpgradeInfo = startInited().upgradeInfo;
        for (ActivityInfo info : context().getPackageManager()
                .getPackageInfo(context().getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            // The extras their callers hand them; the others read none.
            Intent intent = new Intent().setClassName(context(), info.name)
                    .putExtra("loadURL", "http://127.0.0.1:18080/game/index.html").putExtra("title", "t")
                    .putExtra("postView", "").putExtra("upgradeInfo", JsonUtils.toJson(startedUpgradeInfo));
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            assertNotNull(info.name, Robolectric.buildActivity(type, intent).setup().get());
        }
    }
}
