/*
 * Robolectric tests that drive the SDK's payment flow from the game's side: `login` makes a
 * quick-start user, `pay` opens the chosen channels and calls the SDK, and `build` then runs
 * whichever screen the SDK started so the test can act on it. Results are read back in four
 * places: the proxy callback's `calls` log, the orders that `server` keeps for the user, the SDK's
 * local purchase table, and the purchase broadcasts. `login` has to run before any `pay`, because
 * it sets the `main` and `uid` that the other helpers use. Confirmations finish asynchronously, so
 * assertions on them come after a `waitFor` poll.
 */
package com.talrevik.sdk.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.talrevik.R;
import com.talrevik.common.utils.HttpUtil;
import com.talrevik.common.utils.InAppBillingUtil;
import com.talrevik.common.utils.UserDataUtil;
import com.talrevik.sdk.api.SDKAPITasks;
import com.talrevik.sdk.center.TalreVikSDK;
import com.talrevik.sdk.center.analytics.AnalyticsEvents;
import com.talrevik.sdk.center.callback.TalreVikCallBack.PayCallBack;
import com.talrevik.sdk.utils.SDKUtils;
import com.talrevik.user.bean.RCPaymentParams;
import com.zaldetec.sh.JobTestBase;
import com.zaldetec.sh.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import cz.msebera.android.httpclient.HttpResponseInterceptor;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer.Order;

public class PaymentJobsTest extends JobTestBase {

    /**
     * Channel ids. They also serve as the view ids of the channel images in the picker. PLAY
     * routes to the billing screen and THIRD to the web payment screen.
     */
    private static final int PLAY = 200001, THIRD = 200003;
    private final List<String> calls = new ArrayList<>();
    /**
     * Implements every PayCallBack method. Each call appends "name:firstArg", and a call with no
     * arguments leaves nothing after the colon, so a cancel logs "payFail:pay cancel" and a
     * success logs "paySucess:".
     */
    private final PayCallBack callback = (PayCallBack) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{PayCallBack.class}, (p, m, a) -> calls.add(m.getName() + ":" + (a == null ? "" : a[0])));
    /**
     * Set by the first `login` and reused afterwards, so a second login in the same test goes
     * through the same activity.
     */
    private MainActivity main;
    /**
     * The logged-in user. `params` and `lastOrder` read it, so it is only valid after `login`.
     */
    private String uid;

    /** Google Play's billing service as a test supplies it: it owns the product until consumed, and pays. */
    static class PayingService extends IInAppBillingService.Stub {
        final List<String> log = new ArrayList<>();
        boolean owned;

        /**
         * Returns 0, so the SDK treats billing as supported whenever it is bound to this service.
         */
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return 0;
        }

        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            log.add("buy " + sku);
            Bundle b = new Bundle();
            // While `owned` is set, this answers 7 (item already owned) instead of 0. The SDK is
            // then expected to consume the owned item and ask again, which produces the "buy,
            // consume, buy" log checked below.
            b.putInt("RESPONSE_CODE", owned ? 7 : 0);
            // An empty immutable pending intent. The shadow records the intent-sender request that
            // starts it, and that request is what `playPurchaseScreen` waits for.
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
            return b;
        }

        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuation) {
            Bundle b = new Bundle();
            // Always reports gold_60 as owned with token "tok", so the consume step has a token to
            // send.
            b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(List.of("gold_60")));
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(List.of("{\"purchaseToken\":\"tok\"}")));
            return b;
        }

        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            log.add("consume " + purchaseToken);
            // Clearing ownership here is what makes the second `getBuyIntent` answer 0.
            owned = false;
            return 0;
        }
    }

    private void login() {
        main = main == null ? startInited() : main;
        TalreVikSDK.getInstance().login(main, null);
        // A new user sees this screen; quick start signs in without credentials.
        next(main, LoginNewUserActivity.class).findViewById(R.id.quickstart).performClick();
        // Sign-in finishes asynchronously, so `uid` is read only after the SDK reports it is
        // logged in.
        waitFor("login", () -> SDKUtils.getInstance().isLogin());
        uid = UserDataUtil.getInstance().getCurUid();
    }

    private RCPaymentParams params() {
        // The game's price of 9.5 EUR does not reach the billing screen; the tests expect 0.99 USD
        // there, taken from the registered order instead.
        return new RCPaymentParams(uid, "s1", "cp1", "gold_60", "ext", 9.5f, "EUR");
    }

    /** The game pays with the given channels open; returns the screen that opens. */
    private Intent pay(int... channels) {
        // The channel list lives in the init parameters, so it must be set before `pay` reads it.
        SDKUtils.getInstance().getInfo().getInitParams().setPayChannelList(channels);
        // Drains screens queued by earlier steps, so `started` returns only the screen this
        // payment opens.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens opened before, such as Play's purchase screen
        }
        TalreVikSDK.getInstance().pay(main, params(), callback);
        return started();
    }

    /** The game pays through Google Play; the billing screen once it has asked for Play's purchase screen. */
    private InAppBillingActivity playPurchaseScreen() {
        InAppBillingActivity screen = build(InAppBillingActivity.class, pay(PLAY));
        // The buy flow is over only once the screen has started Play's intent sender; results
        // delivered before that would meet an unfinished flow.
        waitFor("Play's purchase screen", () -> shadowOf(screen).getLastIntentSenderRequest() != null);
        return screen;
    }

    private Intent started() {
        // Peeks first so the poll does not consume the intent, then takes it off the queue.
        waitFor("a screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    private static <T extends Activity> T build(Class<T> type, Intent intent) {
        // Fails early when the SDK routed to a different screen than the test expects. `setup`
        // runs the activity through create, start and resume.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The purchase table's status of an order, -1 when not recorded. */
    private static int recorded(String orderId) {
        // Opens the SDK's own database file directly. A status of 0 appears once Play has paid and
        // 1 once the server has confirmed.
        try (SQLiteDatabase db = context().openOrCreateDatabase("RCSDKDATA.db", 0, null);
             Cursor c = db.rawQuery("SELECT status FROM tb_iap_transaction WHERE orderId=?", new String[]{orderId})) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    private static List<String> purchaseEvents() {
        // Collects the analytics broadcasts of purchase events and joins each one's "extra" array
        // with spaces, e.g. {"0.99","USD","gold_60"} becomes "0.99 USD gold_60".
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> AnalyticsEvents.PURCHASE.equals(i.getAction()))
                .map(i -> String.join(" ", i.getStringArrayExtra("extra"))).collect(Collectors.toList());
    }

    private Order lastOrder() {
        List<Order> orders = server.orders(uid);
        // The newest order for the user. With no orders this becomes get(-1) and throws.
        return orders.get(orders.size() - 1);
    }

    /** What a web view fetches: GET, or POST of the form text. */
    private static String http(String url, String post) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (post != null) {
            // Enabling output turns the request into a POST, and the form text is sent as UTF-8.
            c.setDoOutput(true);
            c.getOutputStream().write(post.getBytes(UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }

    @Test
    public void payIsDroppedBeforeInitAndLoginAndNeedsAChannel() {
        // An activity that was never set up, and an SDK that is not yet initialised, must swallow
        // the payment without a screen or a callback.
        TalreVikSDK.getInstance().pay(Robolectric.buildActivity(MainActivity.class).get(), params(), callback);
        main = startInited();
        TalreVikSDK.getInstance().pay(main, params(), callback);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(calls.isEmpty());

        login();
        // With no channel open, the payment stops at a toast before any order is registered on the
        // server.
        SDKUtils.getInstance().getInfo().getInitParams().setPayChannelList(new int[0]);
        TalreVikSDK.getInstance().pay(main, params(), callback);
        assertEquals(main.getString(R.string.RCSDK_PAYMENT_NOT_OPEN), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(calls.isEmpty() && server.orders(uid).isEmpty());
    }

    @Test
    public void googlePlayRegistersTheOrderAndFailsWithoutBilling() {
        login();
        Intent billing = pay(PLAY);
        RCPaymentParams args = (RCPaymentParams) billing.getSerializableExtra("payArgs");
        // The order is registered before the billing screen opens, and its id travels in
        // "payArgs".
        Order order = lastOrder();
        assertEquals(order.orderId(), args.getOrderId());
        assertEquals(0.99f, args.getGoodsPrice(), 0);
        assertEquals("USD", args.getGoodsPriceUnit());
        assertEquals("cp1", order.cpOrderId());

        // No billing service is bound in this test, so the screen reports the reason, fails the
        // callback and finishes, and the order stays unpaid.
        InAppBillingActivity screen = build(InAppBillingActivity.class, billing);
        String reason = "Google Play billing is not available on this device";
        assertEquals(reason, ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("payFail:" + reason), calls);
        assertTrue(screen.isFinishing());
        assertEquals("unpaid", server.order(order.orderId()).status());

        calls.clear();
        // A billing screen started without "payArgs" fails at once with its own reason.
        assertTrue(Robolectric.buildActivity(InAppBillingActivity.class).setup().get().isFinishing());
        assertEquals(List.of("payFail:intent args not found"), calls);
    }

    @Test
    public void payingServiceConsumesTheOwnedItemBuysAndConfirms() {
        PayingService play = new PayingService();
        play.owned = true;
        // These three registrations let the SDK's bind intent for Play's billing service resolve
        // to `play`.
        ComponentName name = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(context().getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(context().getPackageManager()).addIntentFilterForService(name, new IntentFilter(bind.getAction()));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, name, play);
        login();

        InAppBillingActivity screen = playPurchaseScreen();
        String orderId = lastOrder().orderId();
        assertEquals(List.of("buy gold_60", "consume tok", "buy gold_60"), play.log);
        // A successful Play result carrying a new token, "tok2"; the earlier "tok" was already
        // consumed.
        Intent paid = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_DATA_SIGNATURE", "sig")
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gold_60\",\"purchaseToken\":\"tok2\"}");
        // Request code 1 is the code the billing screen expects back from the purchase flow.
        shadowOf(screen).callOnActivityResult(1, Activity.RESULT_OK, paid);
        // The purchase is stored locally with status 0 before the server confirmation comes back.
        assertEquals(0, recorded(orderId));
        waitFor("confirmation", () -> !calls.isEmpty());
        assertEquals(List.of("paySucess:"), calls);
        assertEquals("paid", server.order(orderId).status());
        assertEquals(1, recorded(orderId));
        assertEquals(List.of("0.99 USD gold_60"), purchaseEvents());
        assertTrue(screen.isFinishing());

        calls.clear();
        InAppBillingActivity again = playPurchaseScreen();
        // A cancelled result fails the payment and leaves the new order unpaid.
        shadowOf(again).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("payFail:pay cancel"), calls);
        assertEquals("unpaid", lastOrder().status());
        assertTrue(again.isFinishing());

        // The confirmation answered with an error status and a JSON body.
        calls.clear();
        InAppBillingActivity failed = playPurchaseScreen();
        DefaultHttpClient http = (DefaultHttpClient) HttpUtil.asyncHttpClient.getHttpClient();
        // Makes every response of the shared async client a 503. Removing it in `finally` keeps
        // the failure from leaking into later requests.
        HttpResponseInterceptor unavailable = (response, c) -> response.setStatusCode(503);
        http.addResponseInterceptor(unavailable);
        try {
            shadowOf(failed).callOnActivityResult(1, Activity.RESULT_OK, paid);
            waitFor("the failed confirmation", () -> !calls.isEmpty());
        } finally {
            http.removeResponseInterceptorByClass(unavailable.getClass());
        }
        assertEquals(List.of("payNetWorkError:"), calls);
        assertTrue(failed.isFinishing());
    }

    @Test
    public void thirdPartyPageSettlesFailsOrCloses() throws IOException {
        login();
        // Three cases, indexed together with `outcome` and `status`: follow the page's "pay" link,
        // follow its "cancel" link, or press close (null).
        String[] link = {"pay", "cancel", null};
        String[] outcome = {"paySucess:", "payFail:", "payClose:"};
        String[] status = {"paid", "failed", "unpaid"};
        for (int i = 0; i < 3; i++) {
            calls.clear();
            ThirdPartyPaymentActivity screen = build(ThirdPartyPaymentActivity.class, pay(THIRD));
            WebView web = screen.findViewById(R.id.webview_center);
            String url = shadowOf(web).getLastLoadedUrl();
            assertTrue(url, url.startsWith("http://127.0.0.1:18080/order/reqthirdpayment?"));
            // Fetching the page yields its HTML, which holds the links the loop follows.
            String page = http(url, null);
            assertEquals("cp1 gold_60 " + THIRD, lastOrder().cpOrderId() + " " + lastOrder().goodsId() + " "
                    + lastOrder().payChannel());
            if (link[i] != null) {
                // Finds the anchor with the given id and captures its href.
                Matcher m = Pattern.compile("id=\"" + link[i] + "\" href=\"([^\"]+)\"").matcher(page);
                assertTrue(page, m.find());
                String next = "http://127.0.0.1:18080" + m.group(1);
                WebViewClient client = shadowOf(web).getWebViewClient();
                // The screen's client claims the navigation and loads the URL in the web view
                // itself.
                assertTrue(client.shouldOverrideUrlLoading(web, next));
                assertEquals(next, shadowOf(web).getLastLoadedUrl());
                // The fetch lets the server record the outcome; `onPageFinished` then lets the
                // screen settle the callback for that URL.
                http(next, null);
                client.onPageFinished(web, next);
            } else {
                screen.findViewById(R.id.close).performClick();
            }
            assertEquals(List.of(outcome[i]), calls);
            assertEquals(status[i], lastOrder().status());
            assertTrue(screen.isFinishing());
        }

        // A page whose certificate is not trusted is not loaded.
        WebView web = build(ThirdPartyPaymentActivity.class, pay(THIRD)).findViewById(R.id.webview_center);
        List<String> ssl = new ArrayList<>();
        // The handler records which choice the screen makes; an untrusted certificate must lead to
        // cancel.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            public void proceed() { ssl.add("proceed"); }
            public void cancel() { ssl.add("cancel"); }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://127.0.0.1:18080/"));
        assertEquals(List.of("cancel"), ssl);
    }

    @Test
    public void severalChannelsShowOneImageEachAndRouteTheTap() {
        login();
        PaymentTypeActivity types = build(PaymentTypeActivity.class, pay(PLAY, THIRD));
        TableLayout table = types.findViewById(R.id.payChannelTableLayout);
        // The picker has one row per open channel, each row holding an image whose view id is the
        // channel id.
        assertEquals(2, table.getChildCount());
        for (int i = 0; i < 2; i++) {
            ImageView image = (ImageView) ((TableRow) table.getChildAt(i)).getChildAt(0);
            assertEquals(i == 0 ? PLAY : THIRD, image.getId());
            assertNotNull(image.getDrawable());
        }
        // Tapping a channel finishes the picker and starts that channel's screen.
        types.findViewById(THIRD).performClick();
        assertTrue(types.isFinishing());
        assertEquals(ThirdPartyPaymentActivity.class.getName(), started().getComponent().getClassName());

        build(PaymentTypeActivity.class, pay(PLAY, THIRD)).findViewById(PLAY).performClick();
        RCPaymentParams args = (RCPaymentParams) started().getSerializableExtra("payArgs");
        assertEquals(lastOrder().orderId(), args.getOrderId());

        // A channel with no image of its own gets an empty one.
        assertNull(((ImageView) build(PaymentTypeActivity.class, pay(PLAY, 200099)).findViewById(200099)).getDrawable());
    }

    @Test
    public void unconfirmedPurchasesAreConfirmedOnTheNextLogin() {
        login();
        RCPaymentParams args = (RCPaymentParams) pay(PLAY).getSerializableExtra("payArgs");
        // Fills in purchase data as if Play had paid, then stores it unconfirmed. The order "999"
        // is not known to the server, so its confirmation is refused.
        args.setPurchaseData("{}");
        args.setPurchaseCode("sig");
        InAppBillingUtil.getInstance().addPurchaseData(args);
        RCPaymentParams refused = params();
        refused.setOrderId("999");
        InAppBillingUtil.getInstance().addPurchaseData(refused);

        TalreVikSDK.getInstance().login(main, null);
        // A returning user sees this screen instead of the new-user one, and entering the game
        // triggers the retry of stored purchases.
        next(main, LoginUserActivity.class).findViewById(R.id.entergamebutton).performClick();
        // Each stored purchase logs one answer under this tag with this prefix, so a count of two
        // means both answers have come back.
        waitFor("both answers", () -> ShadowLog.getLogsForTag("InAppBillingUtil").stream()
                .filter(l -> l.msg.startsWith("支付请求返回")).count() == 2);
        assertEquals("paid", server.order(args.getOrderId()).status());
        assertEquals(1, recorded(args.getOrderId()));
        // The refused purchase keeps status 0 and sends no purchase event.
        assertEquals(0, recorded("999"));
        assertEquals(List.of("0.99 USD gold_60"), purchaseEvents());
    }

    @Test
    public void orderListPostsTheUsersParametersAndShowsTheTitle() throws IOException {
        login();
        // The task opens the order-list screen with a URL and the user's parameters as POST data.
        new SDKAPITasks.OrderListWebViewTask().execute();
        Intent list = started();
        WebViewCenterActivity screen = build(WebViewCenterActivity.class, list);
        assertEquals(main.getString(R.string.RCSDK_Record),
                ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals("http://127.0.0.1:18080/order/orderlist", list.getStringExtra("loadURL"));
        // The page is fetched the way the web view would post it, and must name the logged-in
        // guest.
        String page = http(list.getStringExtra("loadURL"), list.getStringExtra("postView"));
        assertTrue(page, page.contains("Orders of Guest " + uid));
    }
}
