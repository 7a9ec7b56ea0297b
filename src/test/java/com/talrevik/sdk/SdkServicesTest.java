/*
 * Tests the SDK's services end to end, driving them as the host, the game runtime, the system and
 * the server would. Each test starts the SDK through JobTestBase's startInited, then waits with
 * waitFor for work that finishes on other threads, such as HTTP answers, before it asserts.
 * startHost also keeps the game runtime in the game field, and login drives the SDK's login
 * screens through it. The callbacks proxy appends each share, invite and exit callback to the
 * calls list. The first test changes the default time zone, and restoreZone puts it back after
 * each test.
 */
package com.talrevik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.gitonway.lee.niftynotification.lib.NiftyNotificationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.talrevik.R;
import com.talrevik.common.utils.HttpUtil;
import com.talrevik.common.utils.NotificationUitls;
import com.talrevik.common.utils.UserDataUtil;
import com.talrevik.sdk.activity.ActionDirectionActivity;
import com.talrevik.sdk.activity.LoginNewUserActivity;
import com.talrevik.sdk.activity.LoginUserActivity;
import com.talrevik.sdk.center.TalreVikSDK;
import com.talrevik.sdk.center.analytics.AnalyticsEvents;
import com.talrevik.sdk.center.analytics.AnalyticsReceiver;
import com.talrevik.sdk.center.callback.TalreVikCallBack;
import com.talrevik.sdk.fcm.RCFirebaseMessagingService;
import com.talrevik.sdk.fcm.RegistrationIntentService;
import com.talrevik.sdk.utils.SDKUtils;
import com.yw.game.floatmenu.FloatLogoMenu;
import com.zaldetec.sh.JobTestBase;
import com.zaldetec.sh.MainActivity;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

/** Notifications, push, analytics, sharing, the exit dialog, the floating menu and the direction screen. */
public class SdkServicesTest extends JobTestBase {

    /**
     * One day in milliseconds. It is used for alarm times and intervals, and as the modulus that
     * gives the time of day in UTC.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * The default zone, read when the test object is built, so that restoreZone can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Each recorded callback as "name [arguments]", in the order it arrived. Tests clear it
     * between phases.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * The runtime that startHost found. The game's external interfaces are called through it and
     * its sent messages are counted through it.
     */
    private EgretNativeAndroid game;

    /**
     * Runs after every test. Without it, the zone set by the timing test would shift the alarm and
     * calendar times of later tests.
     */
    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void timingListFromTheServerReplacesTheAlarmsAndAnAlarmPostsItsNotification() {
        // A zone where it is now about 16:00: the list's 12:00 is past, its 20:00 to come.
        int minutes = (int) ((16 * 3600 * 1000L - System.currentTimeMillis() % DAY) / 60000);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60)));
        // A stale alarm one day out. The server's list must replace it, so the wait below ends
        // only once a single alarm is left and it is the evening one.
        NotificationUitls.addAlarmAtTime(context(), 5, System.currentTimeMillis() + DAY, "Stale", "From before");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));

        startInited();
        waitFor("the timing list", () -> alarms.getScheduledAlarms().size() == 1
                && "Evening event".equals(extras(alarms.getScheduledAlarms().get(0)).getString("title")));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals("The evening event has started.", extras(alarm).getString("content"));
        // The alarm repeats daily.
        assertEquals(DAY, alarm.getIntervalMs());
        // Builds today's 20:00:01 in the shifted zone. The test expects this as the exact trigger,
        // seconds included.
        Calendar evening = Calendar.getInstance();
        evening.set(Calendar.HOUR_OF_DAY, 20);
        evening.set(Calendar.MINUTE, 0);
        evening.set(Calendar.SECOND, 1);
        evening.set(Calendar.MILLISECOND, 0);
        assertEquals("20:00 local", evening.getTimeInMillis(), alarm.getTriggerAtMs());
        // Firing the alarm must post a notification with id 10000001, shown as title and content.
        alarms.fireAlarm(alarm);
        waitFor("the alarm's notification", () -> posted(10000001) != null);
        assertEquals("Evening event: The evening event has started.", posted(10000001));

        // More than ten alarms: cancelling all reaches each of them.
        for (int i = 0; i < 11; i++) {
            NotificationUitls.addNotificationAtTime(context(), 86399, "Late", "Before midnight.");
        }
        NotificationUitls.cancelAllAlarm(context());
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void sendLocalNotificationPostsTheServersNotificationAtOnce() {
        sdk().sendLocalNotification("gift");
        // Runs any pending main-thread work, so the null check really shows that nothing is posted
        // before init.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("asked before init", posted(10000002));

        startInited();
        sdk().sendLocalNotification("gift");
        waitFor("the notification", () -> posted(10000002) != null);
        assertEquals("Gift: A gift is waiting for you.", posted(10000002));
        // A foreground send also shows the in-app banner with the content.
        NiftyNotificationView banner = NiftyNotificationView.getLastShown();
        assertEquals("A gift is waiting for you.", banner.getText());

        // In the background: the notification without the banner; an unknown id: nothing.
        RunningAppProcessInfo process = new RunningAppProcessInfo(context().getPackageName(), 1, null);
        process.importance = RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        sdk().sendLocalNotification("levelup");
        waitFor("the second notification", () -> posted(10000002).startsWith("Level up: You reached"));
        assertTrue(banner == NiftyNotificationView.getLastShown());
        // Clears what was posted, so a count of zero afterwards means the unknown id posted
        // nothing.
        notificationManager().cancelAll();
        // Waits until earlier requests are done, then notes the completed count. The count rising
        // shows that the unknown id's answer has been handled, and only then is the empty check
        // meaningful.
        ThreadPoolExecutor http = (ThreadPoolExecutor) HttpUtil.asyncHttpClient.getThreadPool();
        waitFor("earlier requests", () -> http.getActiveCount() == 0);
        long done = http.getCompletedTaskCount();
        sdk().sendLocalNotification("unknown");
        waitFor("the answer", () -> http.getCompletedTaskCount() > done);
        assertEquals(0, shadowOf(notificationManager()).size());
    }

    @Test
    public void pushPostsNotificationPayloadsAndNewTokensReachTheServerOnceInited() throws Exception {
        RCFirebaseMessagingService service = Robolectric.setupService(RCFirebaseMessagingService.class);
        // A data-only message posts nothing. A message with title and body is posted at once, even
        // before init.
        service.onMessageReceived(message("data", "only"));
        assertEquals(0, shadowOf(notificationManager()).size());
        service.onMessageReceived(message(RemoteMessage.KEY_TITLE, "Early", RemoteMessage.KEY_BODY, "Before init."));
        assertEquals("Early: Before init.", posted(10000001));
        // Before init, a new token reaches AppsFlyer but starts no registration service.
        service.onNewToken("token-early");
        assertEquals("token-early", AppsFlyerLib.getInstance().getUninstallToken());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

        startInited();
        service.onMessageReceived(message(RemoteMessage.KEY_TITLE, "News", RemoteMessage.KEY_BODY, "Read it."));
        assertEquals("News: Read it.", posted(10000001));

        String token = "token-" + System.nanoTime();
        service.onNewToken(token);
        assertEquals(token, AppsFlyerLib.getInstance().getUninstallToken());
        // The init's registration (the install's token) and this one, run as the system runs started services.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            assertEquals(RegistrationIntentService.class.getName(), i.getComponent().getClassName());
            Robolectric.buildService(RegistrationIntentService.class, i).create().startCommand(0, 1);
        }
        // The install's token, which the init registered. The server must end up with both it and
        // the new token, but never the token seen before init.
        String installToken = FirebaseInstanceId.getInstance().getToken("100000000001", "FCM");
        waitFor("the device tokens", () -> server.deviceTokens().containsAll(List.of(token, installToken)));
        assertFalse(server.deviceTokens().contains("token-early"));
    }

    @Test
    public void analyticsReachAppsFlyerAndFirebase() {
        MainActivity main = startHost();
        String userId = login(main);
        // Login fires the registration event, which sets the user id in both AppsFlyer and
        // Firebase.
        waitFor("the registration event", () -> userId.equals(AppsFlyerLib.getInstance().getCustomerUserId()));
        assertEquals(userId, FirebaseAnalytics.getInstance(main).getUserId());

        // The game's own tracking calls, then the two the host passes on from the game.
        sdk().trackLevelupEvent(main, "7");
        sdk().trackSignupEvent(main);
        sdk().trackLoginEvent(main, userId);
        sdk().trackUnlockAchievement(main, "first_win");
        // gameDoTract passes its key, with its value object as parameters, to both libraries.
        // gameDoPaySuccess becomes af_purchase in AppsFlyer only, which is why the Firebase list
        // has five entries and no purchase.
        game.getExternalInterfaces().get("gameDoTract").callback("{\"key\":\"shop_open\",\"value\":{\"tab\":2}}");
        game.getExternalInterfaces().get("gameDoPaySuccess")
                .callback("{\"revenue\":\"0.99\",\"currency\":\"USD\",\"productId\":\"gold_60\"}");
        assertEquals(List.of(Pair.create("af_level_achieved", Map.of("af_level", "7")),
                Pair.create("af_complete_registration", null), Pair.create("af_login", Map.of("af_user_id", userId)),
                Pair.create("af_achievement_unlocked", Map.of("af_achievement_id", "first_win")),
                Pair.create("shop_open", Map.of("tab", 2)),
                Pair.create("af_purchase", Map.of("af_revenue", "0.99", "af_currency", "USD", "af_content_id", "gold_60"))),
                AppsFlyerLib.getInstance().getTrackedEvents());
        // Compared through toString, because the logged events hold Bundles.
        assertEquals("[Pair{level_up Bundle[{level=7}]}, Pair{sign_up null}, Pair{login Bundle[{user_id=" + userId
                + "}]}, Pair{unlock_achievement Bundle[{achievement_id=first_win}]}, Pair{shop_open Bundle[{tab=2}]}]",
                FirebaseAnalytics.getInstance(main).getLoggedEvents().toString());

        // On API 26 the event names its receiver, as implicit broadcasts reach no manifest receiver there.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 26);
        // The finally block puts SDK_INT back, even if send throws, so later tests never run on
        // API 26.
        try {
            AnalyticsEvents.send(main, AnalyticsEvents.REGISTRATION, userId);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast must name AnalyticsReceiver explicitly.
        assertEquals(AnalyticsReceiver.class.getName(), sent.get(sent.size() - 1).getComponent().getClassName());
    }

    @Test
    public void sharingGoesThroughFacebookOnceItHasAnApplicationId() {
        // Built but not set up, so the SDK is not inited yet. Each of the three calls must fail at
        // once through its callback.
        ActivityController<MainActivity> host = Robolectric.buildActivity(MainActivity.class);
        MainActivity main = host.get();
        Callbacks recorder = callbacks();
        List<Bitmap> photos = List.of(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        assertFalse(sdk().isSupportShareAndInvite());
        sdk().shareLinkContent(main, "https://www.example.com/", recorder);
        sdk().sharePhotoContent(main, photos, recorder);
        sdk().inviteContent(main, "Play with me", recorder);
        String fail = "shareFail [The SDK has not been initialized]";
        assertEquals(List.of(fail, fail, fail.replace("share", "invite")), calls);

        // Setting up the activity starts the SDK's init, after which share and invite are
        // supported.
        host.setup();
        waitFor("SDK init", () -> SDKUtils.getInstance().isInit());
        assertTrue(sdk().isSupportShareAndInvite());
        calls.clear();
        sdk().shareLinkContent(main, "https://www.example.com/", recorder);
        assertEquals("https://www.example.com/",
                ((ShareLinkContent) ShareDialog.getLastShownContent()).getContentUrl().toString());
        sdk().sharePhotoContent(main, photos, recorder);
        sdk().inviteContent(main, "Play with me", recorder);
        assertEquals("Play with me", GameRequestDialog.getLastShownContent().getMessage());
        // Each share succeeds with a post id and the invite succeeds with a request id and an
        // empty list.
        assertTrue(String.join(",", calls).matches("shareSuccess \\[post-.+],shareSuccess \\[post-.+],"
                + "inviteSuccess \\[request-.+, \\[]]"));

        // Results the host gets reach the latest callback manager only (the invite's).
        calls.clear();
        shadowOf(main).callOnActivityResult(ShareDialog.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        shadowOf(main).callOnActivityResult(GameRequestDialog.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        shadowOf(main).callOnActivityResult(GameRequestDialog.REQUEST_CODE, 7, null);
        assertEquals(List.of("inviteCancel", "inviteFail [Game request failed with result code 7]"), calls);
    }

    @Test
    public void exitDialogCancelsOrReleasesTheSdkAndEndsTheProcess() {
        Callbacks exit = callbacks();
        // With no activity, exit shows no dialog and calls no callback, since calls later holds
        // only "cancel".
        sdk().exit(null, exit);
        assertNull(ShadowDialog.getLatestDialog());

        MainActivity main = startHost();
        login(main);
        FloatLogoMenu menu = FloatLogoMenu.getLastCreated();
        sdk().exit(main, exit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(List.of("Notice", "Are you sure you want to leave the game?", "OK", "Cancel"), List.of(
                text(dialog, R.id.notice), text(dialog, R.id.notice_bind), text(dialog, R.id.btnlogoutyes),
                text(dialog, R.id.btnlogoutno)));
        // Cancel closes the dialog, reports "cancel" and leaves the floating menu showing.
        dialog.findViewById(R.id.btnlogoutno).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("cancel"), calls);
        assertTrue(menu.isShowing());

        sdk().exit(main, exit);
        // OK reports "success", releases the SDK so the menu hides, and kills this process.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnlogoutyes).performClick();
        assertEquals(List.of("cancel", "success"), calls);
        assertFalse("released", menu.isShowing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void floatingMenuFollowsTheInitParamsAndOpensItsItems() {
        MainActivity main = startHost();
        FloatLogoMenu before = FloatLogoMenu.getLastCreated();
        // With assativeOpen at 0, login creates no menu. With 1, login creates one and shows it.
        SDKUtils.getInstance().getInfo().getInitParams().setAssativeOpen(0);
        login(main);
        assertTrue("no menu unless assativeOpen is 1", before == FloatLogoMenu.getLastCreated());
        SDKUtils.getInstance().getInfo().getInitParams().setAssativeOpen(1);
        login(main);
        FloatLogoMenu menu = FloatLogoMenu.getLastCreated();
        assertTrue(menu.isShowing());
        // Advances the main looper by one second, so work the menu posted with a delay has run
        // before it is opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("Account", "Support", "Website"), openMenu(menu));
        // Item 0 carries a badge that is visible for a user who is not bound.
        assertEquals("an unbound user's dot", View.VISIBLE, menu.getMenuView().getBadgeView(0).getVisibility());
        Intent account = click(menu, main, 0);
        assertEquals(LoginUserActivity.class.getName(), account.getComponent().getClassName());
        // The account screen is told it was opened from the menu through the extra
        // "fromeAssitive".
        assertEquals("fromeAssitive", account.getStringExtra("fromeAssitive"));
        Intent mail = click(menu, main, 1);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString(), mail.getDataString().startsWith("mailto:support@example.com"));
        assertEquals("https://www.example.com/", click(menu, main, 2).getDataString());

        sdk().release();
        assertFalse(menu.isShowing());

        // Without a support mail, the website moves up.
        SDKUtils.getInstance().getInfo().getInitParams().setSupportMail("");
        login(main);
        FloatLogoMenu second = FloatLogoMenu.getLastCreated();
        assertEquals(List.of("Account", "Website"), openMenu(second));
        assertEquals("https://www.example.com/", click(second, main, 1).getDataString());
    }

    @Test
    public void directionScreenShowsItsHtmlAndCancelClosesIt() {
        Intent intent = new Intent(context(), ActionDirectionActivity.class)
                .putExtra("direction", "Collect <b>three</b> stars");
        ActionDirectionActivity screen = Robolectric.buildActivity(ActionDirectionActivity.class, intent)
                .setup().windowFocusChanged(true).get();
        // The direction extra is read as HTML, so the tags are dropped from the shown text.
        assertEquals("Collect three stars", ((TextView) screen.findViewById(R.id.tv_direction)).getText().toString());
        screen.findViewById(R.id.btn_cancel).performClick();
        assertTrue(screen.isFinishing());
    }

    // ---- helpers ----

    private static TalreVikSDK sdk() {
        return TalreVikSDK.getInstance();
    }

    /** The launcher's MainActivity with the SDK inited and the game's runtime up. */
    private MainActivity startHost() {
        // Notes the current runtime, so the wait below ends only when startInited has made a new
        // one.
        EgretNativeAndroid before = EgretNativeAndroid.getLastInstance();
        MainActivity main = startInited();
        waitFor("the runtime", () -> EgretNativeAndroid.getLastInstance() != before);
        game = EgretNativeAndroid.getLastInstance();
        return main;
    }

    /** The game asks for a login; the player takes the quick start, or enters as the current user. */
    private String login(MainActivity main) {
        // Counts the messages sent to the game first. A new one shows that the login finished.
        int sent = game.getSentMessages().size();
        game.getExternalInterfaces().get("gameDoLogin").callback("");
        // The SDK opens the new-user screen when no user is stored, and the current-user screen
        // otherwise.
        if (shadowOf(main).peekNextStartedActivity().getComponent().getClassName()
                .equals(LoginNewUserActivity.class.getName())) {
            next(main, LoginNewUserActivity.class).findViewById(R.id.quickstart).performClick();
        } else {
            next(main, LoginUserActivity.class).findViewById(R.id.entergamebutton).performClick();
        }
        waitFor("the login", () -> game.getSentMessages().size() > sent);
        return UserDataUtil.getInstance().getCurUid();
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** "title: content" of the posted notification, or null. */
    private static String posted(int id) {
        // Notifications are looked up by id. Alarms and pushes use 10000001, and
        // sendLocalNotification uses 10000002.
        Notification n = shadowOf(notificationManager()).getNotification(id);
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    private static Bundle extras(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The alarm's PendingIntent keeps the intent it was made from, and its extras hold title
        // and content.
        return shadowOf(alarm.operation).getSavedIntent().getExtras();
    }

    private static RemoteMessage message(String... keysAndValues) {
        Bundle bundle = new Bundle();
        // Keys and values come in pairs. An odd count would throw ArrayIndexOutOfBoundsException
        // when the last value is read.
        bundle.putString(RemoteMessage.KEY_FROM, "sender");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    /** Records each call to the SDK's share, invite and exit callbacks as "name [arguments]". */
    private Callbacks callbacks() {
        // One dynamic proxy serves every callback method. Calls without arguments are recorded by
        // name alone.
        return (Callbacks) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Callbacks.class},
                (proxy, method, args) -> calls.add(method.getName() + (args == null ? "" : " " + Arrays.toString(args))));
    }

    /**
     * Joins the three callback types, so a single recorder can be passed to share, invite and
     * exit.
     */
    private interface Callbacks extends TalreVikCallBack.ShareCallback, TalreVikCallBack.InviteCallback,
            TalreVikCallBack.ExitCallback {
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Opens the menu and gives its items' titles. */
    private static List<String> openMenu(FloatLogoMenu menu) {
        // Clicking the logo opens the menu. Child 1 of each item view is its title.
        menu.getLogoView().performClick();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getMenuView().getItemCount(); i++) {
            titles.add(((TextView) ((ViewGroup) menu.getMenuView().getItemView(i)).getChildAt(1)).getText().toString());
        }
        return titles;
    }

    /** Taps the item (opening the menu first if needed) and gives the activity the host was asked to start. */
    private static Intent click(FloatLogoMenu menu, Activity host, int position) {
        // Opens the menu only when it is closed, then returns the next activity the host was asked
        // to start.
        if (!menu.isMenuOpen()) {
            menu.getLogoView().performClick();
        }
        menu.getMenuView().getItemView(position).performClick();
        return shadowOf(host).getNextStartedActivity();
    }
}
