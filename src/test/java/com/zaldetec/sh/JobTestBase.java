/*
 * Common set-up for the Robolectric job tests. Before each test, setUpHost starts the
 * StandInServer once on port 18080 and points the upgrade check at it. It also clears the SDK's
 * singleton instances by reflection and resets the tracking libraries, so each test gets a fresh
 * SDK. waitFor is the way to get past asynchronous work: it runs the main looper until a condition
 * holds. next() builds whichever activity the app started last, using the app's own intent.
 */
package com.zaldetec.sh;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.talrevik.common.utils.InAppBillingUtil;
import com.talrevik.common.utils.PaymentUtils;
import com.talrevik.common.utils.UserDataUtil;
import com.talrevik.sdk.center.TalreVikSDK;
import com.talrevik.sdk.utils.AccountUtils;
import com.talrevik.sdk.utils.SDKUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.StandInServer;

/**
 * Shared set-up of the job tests: the stand-in server on this machine, the upgrade address pointed at it, a fresh SDK
 * (its singletons outlive a test in Robolectric's class loader), and a bounded wait that runs the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    /**
     * Static, so the server started by the first test serves all later ones; every URL in the
     * tests uses its port.
     */
    protected static StandInServer server;

    @Before
    public void setUpHost() throws Exception {
        if (server == null) {
            server = StandInServer.start(18080);
        }
        // The upgrade check reads this address; it is set again for every test because one test
        // points it elsewhere.
        System.setProperty("upgradeLink", "http://127.0.0.1:18080/version.php");
        for (Class<?> singleton : new Class<?>[]{TalreVikSDK.class, SDKUtils.class, UserDataUtil.class,
                AccountUtils.class, PaymentUtils.class, InAppBillingUtil.class}) {
            for (Field field : singleton.getDeclaredFields()) {
                // Only a static field whose type is the class itself is treated as the instance
                // and nulled, so the next getInstance() makes a new one.
                if (field.getType() == singleton && java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        AppsFlyerLib.getInstance().reset();
        FirebaseAnalytics.getInstance(context()).reset();
        FirebaseMessaging.getInstance().reset();
        FacebookSdk.setApplicationId(null);
        // Default device reports OpenGL ES 2.0 (major version in the upper 16 bits), which keeps
        // the native runtime unless a test lowers it.
        setGlEsVersion(0x20000);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void setGlEsVersion(int version) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = version;
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(info);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Checked before each round, so a condition that never holds fails after ten seconds
            // instead of hanging.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep lets server threads and background calls make progress between
                // looper runs.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more run, for work posted as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher's MainActivity, as the system starts it. */
    protected static ActivityController<MainActivity> launchMain() {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    /** MainActivity started with the SDK inited against the stand-in server. */
    protected static MainActivity startInited() {
        MainActivity activity = launchMain().get();
        waitFor("SDK init", () -> SDKUtils.getInstance().isInit());
        return activity;
    }

    /** The activity that the given one started last, built and shown. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so successive calls walk through the started
        // activities in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(type.getName()));
        // Built with the app's own intent, so the extras it set reach the new activity.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
