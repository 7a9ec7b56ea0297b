/*
 * Drives the app through the calls the game makes into it and checks the app's answers. Each test
 * sends a named message through the engine's external interface, or through the WebView's
 * NativeBridge object in the online runtime, from a thread of its own and then runs the main
 * looper. It then looks at the SDK screens opened in start order with next(), the server's
 * records, the tracking libraries and what the app sent back. Messages and events are matched by
 * name, and only the last one under a name counts. Anything that needs a user runs login() first,
 * on the fresh SDK that JobTestBase sets up for every test.
 */
package com.zaldetec.sh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.talrevik.sdk.activity.InAppBillingActivity;
import com.talrevik.sdk.activity.LoginNewUserActivity;
import com.talrevik.sdk.activity.LoginUserActivity;
import com.talrevik.sdk.activity.PaymentTypeActivity;
import com.talrevik.sdk.activity.ThirdPartyPaymentActivity;
import com.talrevik.sdk.center.analytics.AnalyticsEvents;
import com.talrevik.sdk.utils.SDKUtils;
import com.yw.game.floatmenu.FloatLogoMenu;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** The game's calls into the app and the app's answers, in the native and the online runtime. */
public class BridgeTest extends JobTestBase {

    /**
     * Role report; once a user is logged in, the server stores it as Role("p9", "Hero", "s1",
     * "Zone One", "12").
     */
    private static final String ROLE = "{\"serverId\":\"s1\",\"serverName\":\"Zone One\",\"playerId\":\"p9\","
            + "\"playerName\":\"Hero\",\"levelName\":\"12\"}";
    /**
     * Pay request; its cpOrderId, gameGoodsId, serverId and extData come back as the order's
     * cpOrderId, goodsId, serverId and extParams.
     */
    private static final String PAY = "{\"serverId\":\"s1\",\"cpOrderId\":\"cp1\",\"gameGoodsId\":\"gold_60\","
            + "\"goodsPrice\":0.99,\"goodsPriceUnit\":\"USD\",\"extData\":\"x\"}";
    /**
     * Becomes the af_purchase event with keys af_revenue, af_currency and af_content_id.
     */
    private static final String PAY_SUCCESS = "{\"revenue\":\"0.99\",\"currency\":\"USD\",\"productId\":\"gold_60\"}";
    /**
     * The key becomes the event name and the value object its parameters: step stays the number 3
     * for AppsFlyer but reads as the string "3" in the Firebase bundle.
     */
    private static final String TRACT = "{\"key\":\"tutorial_done\",\"value\":{\"step\":3,\"name\":\"intro\"}}";

    @Test
    public void loginReachesTheGameRoleTheServerAndAnotherUserIsASwitch() throws Exception {
        MainActivity a = play(MainActivity.class).get();
        game("gameReport", ROLE);
        // A report before any login leaves no role id in the SDK's info.
        assertNull("role kept before login", SDKUtils.getInstance().getInfo().getRoleId());

        JSONObject login = login(a);
        // Logging in takes the loading view away and nulls the field.
        assertNull("loading view left", a.launchScreenImageView);
        String userId = login.getString("userId");
        // The token the game got must be the one the server issued to that user.
        assertEquals(server.userById(userId).token(), login.getString("token"));

        game("gameReport", ROLE);
        // The report reaches the server asynchronously, so the test waits instead of checking at
        // once.
        waitFor("role on the server", () -> server.role(userId) != null);
        assertEquals(new StandInServer.Role("p9", "Hero", "s1", "Zone One", "12"), server.role(userId));

        // A later call leaves the (gone) loading view alone; the user logs out and starts as a new guest.
        game("gameDoLogin", "");
        // With a user logged in, the login call opens the account screen rather than the new-user
        // screen.
        LoginUserActivity account = next(a, LoginUserActivity.class);
        account.findViewById(com.talrevik.R.id.logoutbutton).performClick();
        quickStart(account);
        // A login that replaces a logged-in user is answered under switchCallback, not
        // loginCallback.
        waitFor("switchCallback", () -> sent("switchCallback") != null);
        String other = new JSONObject(sent("switchCallback")).getString("userId");
        assertNotEquals(userId, other);
        assertEquals(server.userById(other).token(), new JSONObject(sent("switchCallback")).getString("token"));
    }

    @Test
    public void payRequestReachesTheSdkAndOnlyAPaidOrderAnswersTheGame() throws Exception {
        MainActivity a = play(MainActivity.class).get();
        String userId = login(a).getString("userId");

        // Google Play, chosen on the SDK's screen: no billing service here, so the order stays unpaid.
        game("gameDoPay", PAY);
        // The view id matches the pay channel that the order records (200001 in the check below).
        next(a, PaymentTypeActivity.class).findViewById(200001).performClick();
        // The billing screen starts only after the order is made, so it is waited for.
        waitFor("billing screen", () -> shadowOf(a).peekNextStartedActivity() != null);
        next(a, InAppBillingActivity.class);
        StandInServer.Order unpaid = server.orders(userId).get(0);
        assertEquals(List.of("gold_60", "cp1", "s1", "x", "200001", "unpaid"), List.of(unpaid.goodsId(),
                unpaid.cpOrderId(), unpaid.serverId(), unpaid.extParams(), unpaid.payChannel(), unpaid.status()));
        // An unpaid order sends the game no payCallback.
        assertNull(sent("payCallback"));

        // The one third-party channel: its page makes the order, the user pays, the page says so.
        SDKUtils.getInstance().getInfo().getInitParams().setPayChannelList(new int[]{200003});
        // With a single channel in the list, no choice screen appears: the third-party page opens
        // straight away.
        game("gameDoPay", PAY);
        WebView view = next(a, ThirdPartyPaymentActivity.class).findViewById(com.talrevik.R.id.webview_center);
        // The page is fetched over HTTP by the test itself; the pay-success link in it carries the
        // new order's id as group 1.
        Matcher link = Pattern.compile("/order/pay/success\\?orderId=(\\d+)").matcher(get(shadowOf(view).getLastLoadedUrl()));
        assertTrue(link.find());
        // group() is the path and query only, so the server's address goes in front.
        String paidUrl = "http://127.0.0.1:18080" + link.group();
        get(paidUrl);
        // The success page is fetched first, then the page-finished callback is called by hand
        // with that URL, since the test has to fire it itself.
        shadowOf(view).getWebViewClient().onPageFinished(view, paidUrl);
        assertEquals("", sent("payCallback"));
        // The order is looked up by the id taken from the link.
        StandInServer.Order paid = server.order(link.group(1));
        assertEquals(List.of("cp1", "200003", "paid"), List.of(paid.cpOrderId(), paid.payChannel(), paid.status()));
    }

    @Test
    public void trackingToastAlertAndRatingReachTheirPlaces() {
        MainActivity a = play(MainActivity.class).get();
        game("gameDoPaySuccess", PAY_SUCCESS);
        assertEquals(Map.of("af_revenue", "0.99", "af_currency", "USD", "af_content_id", "gold_60"),
                tracked("af_purchase"));
        game("gameDoTract", TRACT);
        assertEquals(Map.of("step", 3, "name", "intro"), tracked("tutorial_done"));
        Bundle logged = null;
        for (Pair<String, Bundle> e : FirebaseAnalytics.getInstance(a).getLoggedEvents()) {
            // Keeps the last tutorial_done bundle; logged stays null if none was logged.
            logged = e.first.equals("tutorial_done") ? e.second : logged;
        }
        assertEquals("3 intro", logged.getString("step") + " " + logged.getString("name"));

        game("doToast", "Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        game("doAlert", "Server busy");
        assertEquals("Server busy", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        game("showRating", "");
        // Consumes the started intent, which must be a view of the store page for this package.
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.zaldetec.sh",
                store.getAction() + " " + store.getDataString());
        // Rating answers at once with an empty payload.
        assertEquals("", sent("ratingCallback"));
    }

    @Test
    public void pauseResumeReachEngineAndSdkAndBackTwiceWithinASecondEndsTheGame() throws Exception {
        // ExitingMain turns the exit into an exception the test can catch.
        ActivityController<ExitingMain> controller = play(ExitingMain.class);
        ExitingMain a = controller.get();
        EgretNativeAndroid engine = EgretNativeAndroid.getLastInstance();
        login(a);
        // The float menu appears with login, and its showing state tracks pause and resume below.
        FloatLogoMenu menu = FloatLogoMenu.getLastCreated();
        assertTrue(menu.isShowing());
        // setup() has already resumed the engine once, so the count is taken as a baseline.
        int resumes = engine.getResumeCount();
        controller.pause();
        // Pause reaches the engine once and hides the menu.
        assertEquals(List.of(1, false), List.of(engine.getPauseCount(), menu.isShowing()));
        controller.resume();
        assertEquals(List.of(resumes + 1, true), List.of(engine.getResumeCount(), menu.isShowing()));

        int toasts = ShadowToast.shownToastCount();
        a.onBackPressed();
        assertEquals(a.getString(R.string.click_back_again), ShadowToast.getTextOfLatestToast());
        // Longer than the one-second window, so the next press counts as a first press again and
        // shows the toast again.
        Thread.sleep(1100);
        a.onBackPressed();
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertFalse(a.isFinishing());
        // The third press falls within a second of the second one and ends the game, which
        // surfaces as ExitReached.
        assertThrows(ExitReached.class, a::onBackPressed);
        // Ending shows no further toast.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertTrue("game not ended", engine.isExited() && a.isFinishing());
        assertFalse("SDK not released", menu.isShowing());
    }

    @Test
    public void theOnlineRuntimeBridgesTheSameCallsAndAnswersThePage() throws Exception {
        // GL ES version 0 makes the launcher hand off to the online runtime.
        setGlEsVersion(0);
        MainActivity main = launchMain().get();
        waitFor("hand-off", () -> shadowOf(main).peekNextStartedActivity() != null);
        OLRuntimeActivity ol = next(main, OLRuntimeActivity.class);
        waitFor("SDK init", () -> SDKUtils.getInstance().isInit());
        // The game page is the first child of the first child of the content view.
        WebView page = (WebView) ((ViewGroup) ((ViewGroup) ol.findViewById(android.R.id.content)).getChildAt(0))
                .getChildAt(0);
        OLRuntimeActivity.NativeBridge bridge = (OLRuntimeActivity.NativeBridge) shadowOf(page)
                .getJavascriptInterface("NativeBridge");

        // Called off the main thread, as the WebView calls its JavaScript interfaces.
        fromOwnThread(() -> bridge.gameDoLogin(""));
        quickStart(ol);
        // The page gets answers as JavaScript calls such as loginCallback(...).
        waitFor("loginCallback", () -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).startsWith("loginCallback("));
        // After the hand-off, the SDK and the float menu are bound to the online activity, not to
        // MainActivity.
        assertSame(ol, SDKUtils.getInstance().appContext);
        assertSame(ol, FloatLogoMenu.getLastCreated().getLogoView().getContext());
        assertTrue(FloatLogoMenu.getLastCreated().isShowing());
        String script = shadowOf(page).getLastEvaluatedJavascript();
        // substring(14, length - 1) drops "loginCallback(" (14 characters) and the closing
        // parenthesis. What is left is a JSON string literal whose value is the JSON object, so it
        // is tokenised once and then parsed.
        String userId = new JSONObject((String) new JSONTokener(script.substring(14, script.length() - 1)).nextValue())
                .getString("userId");
        fromOwnThread(() -> bridge.gameReport(ROLE));
        waitFor("role on the server", () -> server.role(userId) != null);
        fromOwnThread(() -> bridge.gameDoPay(PAY));
        next(ol, PaymentTypeActivity.class);
        fromOwnThread(() -> bridge.gameDoPaySuccess(PAY_SUCCESS));
        fromOwnThread(() -> bridge.gameDoTract(TRACT));
        assertEquals("gold_60", tracked("af_purchase").get("af_content_id"));
        assertEquals("intro", tracked("tutorial_done").get("name"));
        fromOwnThread(() -> bridge.doToast("Saved"));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        fromOwnThread(() -> bridge.doAlert("Server busy"));
        assertEquals("Server busy", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        fromOwnThread(() -> bridge.showRating(""));
        assertEquals("market://details?id=com.zaldetec.sh", shadowOf(ol).getNextStartedActivity().getDataString());
        // The payload is quoted as a JavaScript string: ratingCallback("").
        assertEquals("ratingCallback(\"\")", shadowOf(page).getLastEvaluatedJavascript());
        // A single INSTALL broadcast shows that the SDK was inited only once across the hand-off.
        assertEquals("inits", 1, shadowOf(ol.getApplication()).getBroadcastIntents().stream()
                .filter(i -> AnalyticsEvents.INSTALL.equals(i.getAction())).count());
    }

    /** MainActivity whose finish, the step before BaseActivity.doExit's System.exit, stops the exit there. */
    public static class ExitingMain extends MainActivity {
        @Override
        public void finish() {
            // super.finish() runs first so that isFinishing() is true, and the throw then stops
            // the exit before it goes further.
            super.finish();
            throw new ExitReached();
        }
    }

    /**
     * Thrown only by ExitingMain.finish.
     */
    static class ExitReached extends RuntimeException {
    }

    /** The launcher's activity (or a test subclass) with the SDK inited and the game's loading view up. */
    private static <T extends MainActivity> ActivityController<T> play(Class<T> type) {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        ActivityController<T> controller = Robolectric.buildActivity(type, launch).setup();
        // Both are needed: the SDK must be inited and the game's loading view must be up before
        // the game can call in.
        waitFor("game", () -> SDKUtils.getInstance().isInit() && controller.get().launchScreenImageView != null);
        return controller;
    }

    /** The game logs in; the user quick-starts as a new guest. Returns what the game got. */
    private static JSONObject login(MainActivity a) throws Exception {
        game("gameDoLogin", "");
        quickStart(a);
        // The callback arrives after the server answers the quick start, so it is waited for.
        waitFor("loginCallback", () -> sent("loginCallback") != null);
        return new JSONObject(sent("loginCallback"));
    }

    private static void quickStart(Activity from) {
        // Expects the new-user screen to be the next activity started from the given one.
        next(from, LoginNewUserActivity.class).findViewById(com.talrevik.R.id.quickstart).performClick();
    }

    private static void game(String name, String message) {
        fromOwnThread(() -> EgretNativeAndroid.getLastInstance().getExternalInterfaces().get(name).callback(message));
    }

    /** Makes the call on a thread of its own, as the engine and the WebView call the app, then runs the main looper. */
    private static void fromOwnThread(Runnable call) {
        // join() lets the call finish before idle(), so anything it posted to the main thread runs
        // here.
        CompletableFuture.runAsync(call).join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last message the app sent the game under the name, or null. */
    private static String sent(String name) {
        String last = null;
        // Keeps overwriting, so the last match wins; null when nothing was sent under the name.
        for (Pair<String, String> m : EgretNativeAndroid.getLastInstance().getSentMessages()) {
            last = m.first.equals(name) ? m.second : last;
        }
        return last;
    }

    private static Map<String, Object> tracked(String event) {
        Map<String, Object> last = null;
        // Same last-match rule over AppsFlyer's recorded events; null if the event was never
        // tracked.
        for (Pair<String, Map<String, Object>> e : AppsFlyerLib.getInstance().getTrackedEvents()) {
            last = e.first.equals(event) ? e.second : last;
        }
        return last;
    }

    private static String get(String url) throws Exception {
        // Reads the whole body and decodes it as UTF-8.
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
