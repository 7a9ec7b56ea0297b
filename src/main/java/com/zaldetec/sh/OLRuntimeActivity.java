package com.zaldetec.sh;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Runs the game online in a WebView, for devices where the native runtime cannot run it or when
 * the upgrade info asks for the online runtime. The page reaches the SDK through the JavaScript
 * object NativeBridge, whose methods carry the names of MainActivity's external interfaces.
 */
public class OLRuntimeActivity extends RuntimeActivity {

    /** Name of the JavaScript interface object in the page. */
    static final String JS_INTERFACE_NAME = "NativeBridge";

    private WebView webView;
    private FrameLayout rootLayout = null;
    // The object added to the page as NativeBridge.
    NativeBridge nativeBridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        debugLog("OLRuntimeActivity onCreate");
        super.onCreate(savedInstanceState);

        initSdk();
    }

    @Override
    protected void initRuntime() {
        rootLayout = new FrameLayout(this);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        nativeBridge = new NativeBridge();
        webView.addJavascriptInterface(nativeBridge, JS_INTERFACE_NAME);
        rootLayout.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(rootLayout);

        webView.loadUrl(upgradeInfo.getGameurl());
    }

    @Override
    protected void callClient(int action, String data) {
        switch (action) {
            case IRCActionEnum.ACTION_LOGIN_SUCCESS :
                callPage("loginCallback", data);
                break;
            case IRCActionEnum.ACTION_PAY_SUCCESS :
                callPage("payCallback", data);
                break;
            case IRCActionEnum.ACTION_ACCOUNT_SWITCH :
                callPage("switchCallback", data);
                break;
            case IRCActionEnum.ACTION_RATING :
                callPage("ratingCallback", data);
                break;
        }
    }

    @Override
    protected void callClient(int action, HashMap data) {
        callClient(action, JsonUtils.toJson(data));
    }

    /**
     * Calls the page's function with the data as one JavaScript string.
     */
    private void callPage(String function, String data) {
        final String script = function + "(" + JSONObject.quote(data) + ")";
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // webView is null if initRuntime never ran.
                if (webView != null) {
                    webView.evaluateJavascript(script, null);
                }
            }
        });
    }

    /**
     * The page's calls into the app. WebView calls these on its own thread; the callSdk* methods
     * go on on the UI thread.
     */
    public class NativeBridge {

        @JavascriptInterface
        public void gameDoLogin(String message) {
            debugLog("Web get message: gameDoLogin: " + message);
            // Only the first login call removes the loading view.
            if (!gameLoaded) {
                hideLoadingView();
            }
            gameLoaded = true;
            callSdkLogin(message);
        }

        @JavascriptInterface
        public void gameReport(String message) {
            debugLog("Web get message: gameReport: " + message);
            callSdkExdata(message);
        }

        @JavascriptInterface
        public void gameDoPay(String message) {
            debugLog("Web get message: gameDoPay: " + message);
            callSdkPay(message);
        }

        @JavascriptInterface
        public void gameDoPaySuccess(String message) {
            debugLog("Web get message: gameDoPaySuccess: " + message);
            callSdkPaySuccess(message);
        }

        // Named as MainActivity's interface, which the game calls by this exact name.
        @JavascriptInterface
        public void gameDoTract(String message) {
            debugLog("Web get message: gameDoTract: " + message);
            callSdkTrack(message);
        }

        @JavascriptInterface
        public void doToast(String message) {
            debugLog("Web get message: doToast: " + message);
            callSdkToast(message);
        }

        @JavascriptInterface
        public void doAlert(String message) {
            debugLog("Web get message: doAlert: " + message);
            callSdkAlert(message);
        }

        @JavascriptInterface
        public void showRating(String message) {
            debugLog("Web get message: showRating: " + message);
            callSdkShowRating(message);
        }
    }

    @Override
    protected void showLoadingView() {
        launchScreenImageView = new ImageView(this);
        launchScreenImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        Drawable drw = getResources().getDrawable(R.drawable.launchimg);
        launchScreenImageView.setImageDrawable(drw);
        FrameLayout.LayoutParams lpImage = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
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
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rootLayout.removeView(launchScreenImageView);
                rootLayout.removeView(loadingTxt);
                Drawable drw = launchScreenImageView.getDrawable();
                launchScreenImageView.setImageDrawable(null);
                drw.setCallback(null);
                launchScreenImageView = null;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }
}
