/*
 * Gets upgrade info from the launching intent or, when the intent has none, from the upgrade
 * address on a worker thread. It then either upgrades, hands off to OLRuntimeActivity, or starts
 * the subclass's runtime. Subclasses supply the runtime, the loading view and callClient, through
 * which every result reaches the game. initSdk may be called before the runtime starts; it then
 * only sets initSdkWaiting, and startGame runs it once runtimeStarted is set. The game's calls
 * enter through the callSdk* methods, each posted to the UI thread, and they answer with
 * IRCActionEnum actions.
 */
package com.zaldetec.sh;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrevik.sdk.center.TalreVikSDK;
import com.talrevik.sdk.center.callback.TalreVikCallBack;
import com.talrevik.user.bean.RCPaymentParams;
import com.talrevik.user.bean.User;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common part of the game's runtimes. It finds the upgrade info (from the intent or the upgrade
 * address), stops for a newer version, picks the runtime and bridges the game's calls to the SDK.
 */
public abstract class RuntimeActivity extends BaseActivity {

    /**
     * Null until the intent's JSON parses or the upgrade check answers. startGame only runs after
     * it is set, and the subclasses' initRuntime reads it, for example the online runtime's game
     * address.
     */
    protected UpgradeInfo upgradeInfo;
    /**
     * Comes from the intent when another runtime handed off; otherwise it is the preload folder
     * under the app's files dir. It is passed on when handing off to OLRuntimeActivity.
     */
    protected String preloadPath;
    // Set once the game has called in for the first time; the loading view is gone from then on.
    protected boolean gameLoaded = false;
    /**
     * Created by the subclass's showLoadingView. OLRuntimeActivity's hideLoadingView removes both
     * views from the layout and sets the image view back to null.
     */
    protected ImageView launchScreenImageView;
    protected TextView loadingTxt;

    // User id of the last successful login in this activity, to tell a switch of account.
    private String loginUserId;

    // The SDK is inited once, in the activity that runs the game: initSdk waits for this
    // activity's runtime to start, and is not run in one that hands off to another runtime.
    private boolean runtimeStarted;
    /**
     * Set when initSdk is called before runtimeStarted; startGame then calls initSdk again once
     * the runtime is up.
     */
    private boolean initSdkWaiting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preloadPath = getIntent().getStringExtra("preloadPath");
        if (preloadPath == null) {
            preloadPath = new File(getFilesDir(), "preload").getAbsolutePath();
        }

        // startGame puts this JSON in when handing off, so the receiving activity starts from it
        // without asking the upgrade address again.
        String upgradeJson = getIntent().getStringExtra("upgradeInfo");
        if (upgradeJson != null) {
            upgradeInfo = JsonUtils.fromJson(upgradeJson, UpgradeInfo.class);
            // When the JSON does not parse, a toast is shown and the activity stays open with no
            // runtime. runtimeStarted stays false, so a later initSdk only marks itself waiting.
            if (upgradeInfo == null) {
                Toast.makeText(this, R.string.upgrade_check_failed, Toast.LENGTH_LONG).show();
                return;
            }
            startGame();
        }
        else {
            checkUpgrade();
        }
    }

    /**
     * Asks the upgrade address off the main thread and goes on with the answer on the UI thread.
     */
    private void checkUpgrade() {
        // The upgradeLink system property replaces the built-in address when set. The package name
        // and version code are appended as query parameters, for example
        // ?package=com.example.game&version=12.
        final String link = Uri.parse(System.getProperty("upgradeLink", IConstants.UPGRADE_LINK)).buildUpon()
                .appendQueryParameter("package", getPackageName())
                .appendQueryParameter("version", String.valueOf(getVersionCode()))
                .build().toString();
        debugLog("Checking upgrade: " + link);

        // The request runs on its own thread because Android forbids network access on the main
        // thread. The answer is posted back to the UI thread because startGame touches views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                UpgradeInfo info = null;
                try {
                    // An IOException leaves info null, which the UI-thread step reports with the
                    // same toast as bad intent JSON.
                    info = JsonUtils.fromJson(httpGet(link), UpgradeInfo.class);
                } catch (IOException e) {
                    errorLog("Upgrade check failed: " + e);
                }
                final UpgradeInfo result = info;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            Toast.makeText(RuntimeActivity.this, R.string.upgrade_check_failed, Toast.LENGTH_LONG).show();
                            return;
                        }
                        upgradeInfo = result;
                        startGame();
                    }
                });
            }
        }).start();
    }

    /**
     * Reads the whole body into memory and decodes it as UTF-8, with 15-second connect and read
     * timeouts. A status of 400 or above makes getInputStream throw IOException, so error bodies
     * are not returned. disconnect runs on every path.
     */
    private static String httpGet(String link) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(link).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Installed version code, used both in the upgrade query and in the newer-version test.
     */
    private int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // With 0, any upgrade info version above 0 counts as newer and leads to an upgrade.
            return 0;
        }
    }

    /**
     * Either upgrades (and the game does not start), hands off to the online runtime, or starts
     * this activity's runtime.
     */
    private void startGame() {
        // Only a strictly greater version upgrades. With 12 installed, version 13 upgrades and 12
        // does not. On upgrade the runtime is never started, so initSdk only stays waiting.
        if (upgradeInfo.getVersion() > getVersionCode()) {
            Toast.makeText(this, R.string.new_version_found, Toast.LENGTH_LONG).show();
            doUpgrade();
            return;
        }

        // The instanceof test keeps OLRuntimeActivity from handing off to itself again and again.
        if (IRuntime.RT_ONLINE.equals(upgradeInfo.getRuntime()) && !(this instanceof OLRuntimeActivity)) {
            Intent playIntent = new Intent(this, OLRuntimeActivity.class);
            playIntent.putExtra("preloadPath", preloadPath);
            playIntent.putExtra("upgradeInfo", JsonUtils.toJson(upgradeInfo));
            startActivity(playIntent);
            // Zero animations, so the swap to the online runtime activity is not visible.
            overridePendingTransition(0, 0);
            finish();
            return;
        }

        initRuntime();
        // initRuntime finishes this activity when it hands off to another runtime.
        if (!isFinishing()) {
            // runtimeStarted is set only after the loading view exists. Because a pending initSdk
            // runs right after, SDK init never comes before the runtime start.
            showLoadingView();
            runtimeStarted = true;
            if (initSdkWaiting) {
                initSdk();
            }
        }
    }

    /**
     * In every mode the game does not start, and an unknown mode does nothing more.
     * UM_DOWNLOAD_APK queues the file with the system DownloadManager and does nothing further
     * here.
     */
    private void doUpgrade() {
        String mode = upgradeInfo.getUpgradeMode();
        if (IRuntime.UM_OPEN_URL.equals(mode)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(upgradeInfo.getUpgradeUrl())));
        }
        else if (IRuntime.UM_DOWNLOAD_APK.equals(mode)) {
            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            downloadManager.enqueue(new DownloadManager.Request(Uri.parse(upgradeInfo.getUpgradeUrl())));
        }
        else if (IRuntime.UM_OPEN_APP_DETAIL.equals(mode)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        }
    }

    /**
     * Builds the runtime's views and content. It may finish the activity to hand off elsewhere,
     * which startGame checks with isFinishing.
     */
    protected abstract void initRuntime();

    /**
     * Called on the UI thread right after initRuntime, so its views can be added to what
     * initRuntime built.
     */
    protected abstract void showLoadingView();

    /**
     * Called when the game first calls in, which may be on a thread other than the UI thread, as
     * OLRuntimeActivity's posting shows.
     */
    protected abstract void hideLoadingView();

    /**
     * Delivers one IRCActionEnum action with its data to the game. It is called from SDK callbacks
     * and from the callSdk* methods.
     */
    protected abstract void callClient(int action, String data);

    /**
     * Same as above with map data, for example userId and token after a login.
     */
    protected abstract void callClient(int action, HashMap data);

    /**
     * Before the runtime starts it only records the call. Afterwards it inits the SDK with the app
     * id and key from string resources and reports success or failure to the game.
     */
    protected void initSdk() {
        if (!runtimeStarted) {
            initSdkWaiting = true;
            return;
        }
        TalreVikSDK.getInstance().initialization(this, getString(R.string.talrevik_app_id),
                getString(R.string.talrevik_app_key), new TalreVikCallBack.InitSDKCallback() {
            @Override
            public void initSucess(String msg) {
                debugLog("SDK init success");
                // Empty data, so the game gets only the action.
                callClient(IRCActionEnum.ACTION_INIT_SUCCESS, "");
            }

            @Override
            public void initFail(String msg) {
                errorLog("SDK init failed: " + msg);
                Toast.makeText(RuntimeActivity.this, msg, Toast.LENGTH_LONG).show();
                callClient(IRCActionEnum.ACTION_INIT_FAIL, msg);
            }
        });
    }

    // The engine and the WebView call the game's interfaces from threads of their own, so each
    // call goes on on the UI thread.
    protected void callSdkLogin(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TalreVikSDK.getInstance().login(RuntimeActivity.this, new TalreVikCallBack.UserCallBack() {
                    @Override
                    public void loginSuccess(User user) {
                        HashMap<String, String> data = new HashMap<String, String>();
                        data.put("userId", user.getUserId());
                        data.put("token", user.getToken());
                        // A login as another user than the one before is a switch of account.
                        boolean switched = loginUserId != null && !loginUserId.equals(user.getUserId());
                        // loginUserId is stored after the test, so the next login compares against
                        // this one. For logins as A, A and then B, the game gets login success,
                        // login success and then account switch.
                        loginUserId = user.getUserId();
                        callClient(switched ? IRCActionEnum.ACTION_ACCOUNT_SWITCH : IRCActionEnum.ACTION_LOGIN_SUCCESS,
                                data);
                    }

                    @Override
                    public void loginFail(User user) {
                        // Failure, unknown error and cancel all reach the game as the same
                        // login-fail action with empty data.
                        callClient(IRCActionEnum.ACTION_LOGIN_FAIL, "");
                    }

                    @Override
                    public void loginUnKnowException() {
                        callClient(IRCActionEnum.ACTION_LOGIN_FAIL, "");
                    }

                    @Override
                    public void loginCancel() {
                        callClient(IRCActionEnum.ACTION_LOGIN_FAIL, "");
                    }
                });
            }
        });
    }

    protected void callSdkExdata(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A message that is not a JSON object is dropped without telling the game. Missing
                // keys become empty strings through optString.
                JSONObject json = JsonUtils.fromJson(message);
                if (json == null) {
                    return;
                }
                TalreVikSDK.getInstance().setExtData(RuntimeActivity.this, json.optString("serverId"),
                        json.optString("serverName"), json.optString("playerId"), json.optString("playerName"),
                        json.optString("levelName"));
            }
        });
    }

    protected void callSdkPay(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The game's pay JSON is mapped onto RCPaymentParams. A null result sends pay fail
                // at once, without calling the SDK.
                RCPaymentParams params = JsonUtils.fromJson(message, RCPaymentParams.class);
                if (params == null) {
                    callClient(IRCActionEnum.ACTION_PAY_FAIL, "");
                    return;
                }
                // Only paySucess reports success. Cancel, close, network error and unknown error
                // all become pay fail, with the SDK's message where there is one. paying passes
                // nothing on.
                TalreVikSDK.getInstance().pay(RuntimeActivity.this, params, new TalreVikCallBack.PayCallBack() {
                    @Override
                    public void paying(String msg) {
                    }

                    @Override
                    public void paySucess(String msg) {
                        callClient(IRCActionEnum.ACTION_PAY_SUCCESS, msg);
                    }

                    @Override
                    public void payFail(String msg) {
                        callClient(IRCActionEnum.ACTION_PAY_FAIL, msg);
                    }

                    @Override
                    public void payCancel(String msg) {
                        callClient(IRCActionEnum.ACTION_PAY_FAIL, msg);
                    }

                    @Override
                    public void payClose(String msg) {
                        callClient(IRCActionEnum.ACTION_PAY_FAIL, msg);
                    }

                    @Override
                    public void unKnownException() {
                        callClient(IRCActionEnum.ACTION_PAY_FAIL, "");
                    }

                    @Override
                    public void payNetWorkError(String msg) {
                        callClient(IRCActionEnum.ACTION_PAY_FAIL, msg);
                    }
                });
            }
        });
    }

    protected void callSdkPaySuccess(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reports a purchase for tracking only; the game gets no answer either way.
                JSONObject json = JsonUtils.fromJson(message);
                if (json == null) {
                    return;
                }
                TalreVikSDK.getInstance().trackPurchaseEvent(RuntimeActivity.this, json.optString("revenue"),
                        json.optString("currency"), json.optString("productId"));
            }
        });
    }

    protected void callSdkTrack(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = JsonUtils.fromJson(message);
                if (json == null) {
                    return;
                }
                // Copies the value object's entries into a map, keeping each value as JSON gives
                // it. For example, {"key":"level_up","value":{"level":5}} tracks level_up with
                // level=5. A missing value object gives an empty map, and a key that cannot be
                // read is logged and skipped.
                Map<String, Object> value = new HashMap<String, Object>();
                JSONObject valueJson = json.optJSONObject("value");
                if (valueJson != null) {
                    Iterator<String> keys = valueJson.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        try {
                            value.put(key, valueJson.get(key));
                        } catch (JSONException e) {
                            errorLog(e.getLocalizedMessage());
                        }
                    }
                }
                TalreVikSDK.getInstance().trackCustomerEvent(RuntimeActivity.this, json.optString("key"), value);
            }
        });
    }

    protected void callSdkToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(RuntimeActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected void callSdkAlert(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The OK button has no listener, so it only dismisses the dialog.
                new AlertDialog.Builder(RuntimeActivity.this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }

    protected void callSdkShowRating(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String packageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    // No store app: the store's web page instead.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
                // Sent whether the store or the web page opened. It says the rating screen was
                // shown, not that the user rated.
                callClient(IRCActionEnum.ACTION_RATING, "");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the SDK whatever its request code, so the SDK's own screens get
        // their answers through this activity.
        TalreVikSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
