/*
 * Hosts the game in an Egret native player. onCreate runs the parent setup and then initSdk, and
 * initRuntime builds the player, configures it, registers the game-to-native bridge and shows the
 * player's root layout. If OpenGL ES 2.0 is missing or initialization fails, control passes to
 * OLRuntimeActivity with the same preload path and upgrade info. Game messages arrive through
 * named bridge handlers and go to the parent's callSdk methods, and SDK results come back through
 * callClient as named game callbacks. The loading overlay is added to rootLayout, so
 * showLoadingView needs a successful initRuntime first.
 */
package com.zaldetec.sh;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

public class MainActivity extends RuntimeActivity {

    /**
     * Stays null until initRuntime runs, which is why onResume, onPause and doExit check it before
     * use.
     */
    private EgretNativeAndroid nativeAndroid;
    /**
     * Set only after initialize succeeds; the loading view methods add views to it and remove
     * them.
     */
    private FrameLayout rootLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        debugLog("MainActivity onCreate");
        super.onCreate(savedInstanceState);

        initSdk();
    }

    @Override
    protected void initRuntime() {
        nativeAndroid = new EgretNativeAndroid(this);

        // Without OpenGL ES 2.0 the game switches to OLRuntimeActivity, and none of the
        // configuration below is applied.
        if (!nativeAndroid.checkGlEsVersion()) {
            errorLog("This device does not support OpenGL ES 2.0.");
            Toast.makeText(this, "Switching the game running mode for your device.", Toast.LENGTH_LONG).show();
            gotoPlayGame();
            return;
        }

        // The preload path is applied only in local mode and only when it is non-empty. For
        // example, runtime "online", or a null or empty path, leaves the player's default
        // unchanged.
        if (upgradeInfo.getRuntime().equals(IRuntime.RT_LOCAL) && !TextUtils.isEmpty(preloadPath)) {
            /**
             * Set preloadPath property to enable the local resources revision control .
             * This  is an optional .
             */
            nativeAndroid.config.preloadPath = preloadPath;
            debugLog("nativeAndroid.config.preloadPath is setted");
        }

        /**
         * Set to enable the debug mode.
         * Set to false before releasing the final package.
         * This is an optional .
         */
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = true;
        /**
         * If immersive mode is on, SystemBar will be hidden.
         */
        nativeAndroid.config.immersiveMode = false;

        nativeAndroid.config.clearCache = false;

        nativeAndroid.config.loadingTimeout = 0;

        // Bridge handlers are registered before initialize starts loading the game URL.
        setExternalInterfaces();

        // Loads the game from the upgrade info's URL. On failure, the same fallback as the GL
        // check runs.
        if (!nativeAndroid.initialize(upgradeInfo.getGameurl())) {
            errorLog("Initialize game runtime failed");
            Toast.makeText(this, "Switching the game running mode for your device.", Toast.LENGTH_LONG).show();
            gotoPlayGame();
            return;
        }

        // The player's root layout becomes the screen and is also kept, so the loading overlay can
        // be stacked on top of it.
        setContentView(nativeAndroid.getRootFrameLayout());
        rootLayout = nativeAndroid.getRootFrameLayout();
    }

    private void gotoPlayGame() {
        // Runs on the UI thread. Starting the new activity with no transition animation and
        // finishing this one swaps the screens in place.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent playIntent = new Intent(MainActivity.this, OLRuntimeActivity.class);
                playIntent.putExtra("preloadPath", preloadPath);
                // upgradeInfo travels as JSON text, so the receiver must parse it back. If Gson
                // fails, the extra is an empty string.
                playIntent.putExtra("upgradeInfo", JsonUtils.toJson(upgradeInfo));

                MainActivity.this.startActivity(playIntent);
                MainActivity.this.overridePendingTransition(0, 0);
                MainActivity.this.finish();
            }
        });
    }

    @Override
    protected void callClient(int action, String data) {
        // Only four codes reach the game, each passing the data string unchanged to the named
        // JavaScript callback. Init, failure, reload, screen and unknown codes are ignored.
        switch (action) {
            case IRCActionEnum.ACTION_LOGIN_SUCCESS :
                nativeAndroid.callExternalInterface("loginCallback", data);
                break;
            case IRCActionEnum.ACTION_PAY_SUCCESS :
                nativeAndroid.callExternalInterface("payCallback", data);
                break;
            case IRCActionEnum.ACTION_ACCOUNT_SWITCH :
                nativeAndroid.callExternalInterface("switchCallback", data);
                break;
            case IRCActionEnum.ACTION_RATING :
                nativeAndroid.callExternalInterface("ratingCallback", data);
                break;
        }
    }

    @Override
    protected void callClient(int action, HashMap data) {
        // Converts the map to JSON text and reuses the string version, so the same codes are
        // filtered.
        callClient(action, JsonUtils.toJson(data));
    }

    @Override
    protected void doExit() {
        // The native player is exited before the parent releases the SDK and ends the process.
        if (nativeAndroid != null) {
            nativeAndroid.exitGame();
        }
        super.doExit();
    }

    private void setExternalInterfaces() {
        nativeAndroid.setExternalInterface("gameDoLogin", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                debugLog("Native get message: gameDoLogin: " + message);
                // The first gameDoLogin call removes the loading overlay and marks the game
                // loaded. Later calls only forward the login message.
                if (!gameLoaded) {
                    hideLoadingView();
                }
                gameLoaded = true;
                callSdkLogin(message);
            }
        });

        // Each remaining handler logs its message and passes the raw string to the parent callSdk
        // method for that purpose.
        nativeAndroid.setExternalInterface("gameReport", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                debugLog("Native get message: gameReport: " + message);
                callSdkExdata(message);
            }
        });

        nativeAndroid.setExternalInterface("gameDoPay", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                debugLog("Native get message: gameDoPay: " + message);
                callSdkPay(message);
            }
        });

        nativeAndroid.setExternalInterface("gameDoPaySuccess", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                debugLog("Native get message: gameDoPaySuccess: " + message);
                callSdkPaySuccess(message);
            }
        });

        nativeAndroid.setExternalInterface("gameDoTract", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                debugLog("Native get message: gameDoTract: " + message);
                callSdkTrack(message);
            }
        });

        nativeAndroid.setExternalInterface("doToast", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                debugLog("Native get message: doToast: " + message);
                callSdkToast(message);
            }
        });

        nativeAndroid.setExternalInterface("doAlert", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                debugLog("Native get message: doAlert: " + message);
                callSdkAlert(message);
            }
        });

        nativeAndroid.setExternalInterface("showRating", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                debugLog("Native get message: showRating: " + message);
                callSdkShowRating(message);
            }
        });
    }

    @Override
    protected void showLoadingView() {
        // Adds a full-screen launch image and, over it, a centered text 20 pixels above the bottom
        // edge. Both are kept in parent fields so hideLoadingView can remove them.
        launchScreenImageView = new ImageView(this);
        launchScreenImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        Drawable drw = getResources().getDrawable(R.drawable.launchimg);
        launchScreenImageView.setImageDrawable(drw);
        FrameLayout.LayoutParams lpImage = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Fails unless initRuntime has already set rootLayout.
        rootLayout.addView(launchScreenImageView, lpImage);

        loadingTxt = new TextView(this);
        loadingTxt.setText(R.string.connecting_server);
        loadingTxt.setTextColor(getResources().getColor(R.color.white));
        FrameLayout.LayoutParams lpTxt = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lpTxt.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        lpTxt.bottomMargin = 20;
        rootLayout.addView(loadingTxt, lpTxt);
    }

    @Override
    protected void hideLoadingView() {
        // Posted to the UI thread because views may only be changed there, whatever thread calls
        // this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rootLayout.removeView(launchScreenImageView);
                rootLayout.removeView(loadingTxt);
                // 清理显存
                Drawable drw = launchScreenImageView.getDrawable();
                // Clearing the image and the drawable's callback drops the links between view and
                // drawable so the image can be freed.
                launchScreenImageView.setImageDrawable(null);
                drw.setCallback(null);
                launchScreenImageView = null;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the player after the parent has forwarded resume to the SDK, but only once
        // initRuntime has created it.
        if (nativeAndroid != null) {
            nativeAndroid.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nativeAndroid != null) {
            nativeAndroid.pause();
        }
    }
}
