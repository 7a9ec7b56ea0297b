/*
 * Covers what happens from launch until the game runs: the upgrade answer from the server and the
 * runtime it picks, SDK init, and that each activity in the manifest opens. launchWith sets the
 * server's upgrade answer, launches MainActivity and waits for the app to read that answer.
 * restoreUpgradeInfo puts the server's default answer back after each test, because the server
 * outlives the test. Native launches are checked through the last engine instance; online launches
 * through the hand-off intent and the WebView of the activity it starts.
 */
package com.zaldetec.sh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.appsflyer.AppsFlyerLib;
import com.talrevik.common.utils.InAppBillingUtil;
import com.talrevik.common.utils.PreferencesUtil;
import com.talrevik.common.utils.UserDataUtil;
import com.talrevik.sdk.center.TalreVikSDK;
import com.talrevik.sdk.center.callback.TalreVikCallBack;
import com.talrevik.sdk.utils.SDKUtils;
import com.talrevik.user.bean.RCPaymentParams;
import com.talrevik.user.bean.SDKInitBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends JobTestBase {

    /**
     * Game page URL served by the server.
     */
    private static final String GAME = "http://127.0.0.1:18080/game/index.html";
    /**
     * Upgrade package URL that each upgrade mode must act on.
     */
    private static final String APK = "http://127.0.0.1:18080/game.apk";

    /**
     * Upgrade info of the started host, handed as an extra to every activity under test.
     */
    private UpgradeInfo startedUpgradeInfo;

    @After
    public void restoreUpgradeInfo() {
        server.setUpgradeInfo(null);
    }

    /** MainActivity from the launcher intent, once the stand-in server's upgrade answer (made of these) is in. */
    private static MainActivity launchWith(int version, String runtime, String gameurl, String mode) {
        // version, runtime, gameurl and upgradeMode vary by test; upgradeUrl is always APK.
        server.setUpgradeInfo(String.format("{\"version\":%d,\"runtime\":\"%s\",\"gameurl\":\"%s\","
                + "\"upgradeMode\":\"%s\",\"upgradeUrl\":\"%s\"}", version, runtime, gameurl, mode, APK));
        MainActivity activity = launchMain().get();
        waitFor("upgrade check", () -> activity.upgradeInfo != null);
        return activity;
    }

    @Test
    public void launcherStartsTheGameInTheNativeRuntimeWithTheSdkInited() {
        MainActivity activity = startInited();
        waitFor("runtime", () -> EgretNativeAndroid.getLastInstance() != null && activity.launchScreenImageView != null);
        EgretNativeAndroid engine = EgretNativeAndroid.getLastInstance();
        // The server's default answer uses the local runtime.
        assertEquals("local", activity.upgradeInfo.getRuntime());
        assertEquals(GAME, engine.getGameUrl());
        // The local runtime passes the activity's preload path to the engine.
        assertEquals(activity.preloadPath, engine.config.preloadPath);
        assertTrue(SDKUtils.getInstance().isInit());
        // The loading view: the launch image and the "connecting" text over the engine's layout.
        assertSame(engine.getRootFrameLayout(), activity.launchScreenImageView.getParent());
        assertNotNull(activity.launchScreenImageView.getDrawable());
        assertSame(engine.getRootFrameLayout(), activity.loadingTxt.getParent());
        assertEquals(activity.getString(R.string.connecting_server), activity.loadingTxt.getText().toString());

        // The hybrid runtime still uses the native engine but gives it no preload path.
        launchWith(1, "hybrid", GAME, "openurl");
        assertEquals(GAME, EgretNativeAndroid.getLastInstance().getGameUrl());
        assertNull(EgretNativeAndroid.getLastInstance().config.preloadPath);
    }

    @Test
    public void aNewerVersionRunsTheUpgradeModeAndNotTheGame() {
        // Whatever engine exists before these launches; if a newer version started the game, a new
        // instance would replace it.
        EgretNativeAndroid engine = EgretNativeAndroid.getLastInstance();
        MainActivity activity = launchWith(2, "local", GAME, "openurl");
        // Version 2 counts as newer, so the upgrade mode runs and the toast is shown.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.new_version_found)));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(APK, view.getDataString());

        activity = launchWith(2, "local", GAME, "downloadapk");
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // downloadapk queues exactly one download of the package URL.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(APK, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

        activity = launchWith(2, "local", GAME, "openappdetail");
        assertEquals("market://details?id=com.zaldetec.sh", shadowOf(activity).getNextStartedActivity().getDataString());
        assertSame("the game started", engine, EgretNativeAndroid.getLastInstance());
        // The loading view is never set up when an upgrade runs.
        assertNull(activity.launchScreenImageView);

        System.setProperty("upgradeLink", "http://127.0.0.1:18080/no-such-page");
        // The check against a missing page fails; the app shows a toast and starts no engine
        // either.
        launchMain();
        String failed = context().getString(R.string.upgrade_check_failed);
        waitFor("upgrade check failure", () -> ShadowToast.showedToast(failed));
        assertSame("the game started", engine, EgretNativeAndroid.getLastInstance());
    }

    @Test
    public void theOnlineRuntimeRunsTheGameUrlInAWebView() {
        // Three cases hand off to the online runtime: runtime "online", a device without GL ES
        // 2.0, and an empty game URL.
        assertOnline(launchWith(1, "online", GAME, "openurl"));
        setGlEsVersion(0);
        assertOnline(launchWith(1, "local", GAME, "openurl"));
        setGlEsVersion(0x20000);
        assertOnline(launchWith(1, "local", "", "openurl"));
    }

    private static void assertOnline(MainActivity activity) {
        // The launcher finishes once it has handed off.
        assertTrue(activity.isFinishing());
        // Peeked, not consumed, so next() below still finds the same intent.
        Intent handOff = shadowOf(activity).peekNextStartedActivity();
        assertEquals(activity.preloadPath, handOff.getStringExtra("preloadPath"));
        // The upgrade info travels as JSON in the extra.
        UpgradeInfo handed = JsonUtils.fromJson(handOff.getStringExtra("upgradeInfo"), UpgradeInfo.class);
        assertEquals(activity.upgradeInfo.getGameurl(), handed.getGameurl());
        OLRuntimeActivity online = next(activity, OLRuntimeActivity.class);
        ViewGroup content = online.findViewById(android.R.id.content);
        WebView webView = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(handed.getGameurl(), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void sdkInitTakesTheServersParamsAndReadiesTheSdk() {
        // Stored current user from an earlier session, expected to be restored as the current uid.
        PreferencesUtil.putString(context(), "sdkCurUser", "100001");
        // The Application ran before setUpHost reset the SDK and AppsFlyer, so it is run again.
        RuntimeEnvironment.getApplication().onCreate(); // again, after the reset of the SDK and AppsFlyer
        startInited();
        SDKInitBean params = SDKUtils.getInstance().getInfo().getInitParams();
        assertEquals("support@example.com", params.getSupportMail());
        // Init params come from the server's answer.
        assertArrayEquals(new int[]{200001, 200003}, params.getPayChannelList());
        // The app's AppsFlyer key: the Application's tracking keeps the conversion data (the host's own start of
        // this test was the first launch); the install event starts no tracking with the init params' key.
        assertEquals(Map.of("af_status", "Organic", "is_first_launch", false),
                TalreVikSDK.getInstance().getConversionData());
        // Only the Application's start counts; the install event adds no second start.
        assertEquals(1, AppsFlyerLib.getInstance().getStartTrackingCount());
        assertEquals("app-appsflyer-key", AppsFlyerLib.getInstance().getDevKey());
        assertEquals("100001", UserDataUtil.getInstance().getCurUid());
        RCPaymentParams purchase = new RCPaymentParams();
        purchase.setOrderId("1000001");
        InAppBillingUtil.getInstance().addPurchaseData(purchase);
        // Saving a purchase creates the SDK's RCSDKDATA.db database.
        assertTrue(context().getDatabasePath("RCSDKDATA.db").exists());
        assertEquals(MainActivity.class, SDKUtils.getInstance().getLaunchIntentClass());
    }

    @Test
    public void aSecondInitSucceedsAtOnceAndInitErrorsReachInitFail() throws Exception {
        MainActivity host = startInited();
        List<String> answers = new ArrayList<>();
        TalreVikCallBack.InitSDKCallback callback = new TalreVikCallBack.InitSDKCallback() {
            @Override
            public void initSucess(String msg) {
                answers.add("success");
            }

            @Override
            public void initFail(String msg) {
                answers.add(msg);
            }
        };
        TalreVikSDK.getInstance().initialization(host, "", "", callback);
        // An already-inited SDK answers success at once, with no wait.
        assertEquals(List.of("success"), answers);

        // Clears the singletons, so the next call meets an uninited SDK in an already started
        // host.
        setUpHost(); // a fresh SDK in the started host
        TalreVikSDK.getInstance().initialization(host, "", "", callback);
        // An empty app id or key fails at once, without asking the server.
        assertEquals("context is null or appid / appkey is empty", answers.get(1));
        TalreVikSDK.getInstance().initialization(host, "10001", "wrong-key", callback);
        // A non-empty id and key go to the server, so the answer comes asynchronously.
        waitFor("init answer", () -> answers.size() == 3);
        assertEquals("Unknown app id or key", answers.get(2));
        // A refused init leaves the SDK uninited.
        assertFalse(SDKUtils.getInstance().isInit());
        // A null callback is allowed; init still completes, which the wait then confirms.
        TalreVikSDK.getInstance().initialization(host, host.getString(R.string.talrevik_app_id),
                host.getString(R.string.talrevik_app_key), null);
        waitFor("init without a callback", () -> SDKUtils.getInstance().isInit());
    }

    @Test
    public void everyActivityOfTheManifestOpens() throws Exception {
        // The host is started first so that there is upgrade info to hand on.
        startedUpgradeInfo = startInited().upgradeInfo;
        for (ActivityInfo info : context().getPackageManager()
                .getPackageInfo(context().getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            // The extras their callers hand them; the others read none.
            Intent intent = new Intent().setClassName(context(), info.name)
                    .putExtra("loadURL", "http://127.0.0.1:18080/game/index.html").putExtra("title", "t")
                    .putExtra("postView", "").putExtra("upgradeInfo", JsonUtils.toJson(startedUpgradeInfo));
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            // setup() creates, starts and resumes each activity; any exception there fails the
            // test under that activity's name.
            assertNotNull(info.name, Robolectric.buildActivity(type, intent).setup().get());
        }
    }
}
