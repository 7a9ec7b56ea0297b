/*
 * Sets up a full-screen, title-less window that keeps the screen on, forwards resume and pause to
 * the SDK singleton, and exits on a second back press within one second. Subclasses extend doExit
 * to release their own resources before this version releases the SDK, finishes and ends the
 * process.
 */
package com.zaldetec.sh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.talrevik.sdk.center.TalreVikSDK;

public class BaseActivity extends Activity {
    private static final String TAG = "TheGameLog";

    private long preBackPressedTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any content view is set, so it sits here ahead of the setContentView
        // calls that subclasses make.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TalreVikSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TalreVikSDK.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        debugLog(getClass().getSimpleName() + ".onDestroy");
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A press counts as the first unless it comes within 1000 ms of the last recorded one. For
        // example, presses at 5000 and 5600 ms exit, while presses at 5000 and 6200 ms only show
        // the toast again.
        boolean isOnce = System.currentTimeMillis() - preBackPressedTime > 1000;
        if (isOnce) {
            Toast.makeText(BaseActivity.this, R.string.click_back_again, Toast.LENGTH_SHORT).show();
            preBackPressedTime = System.currentTimeMillis();
        }
        else {
            doExit();
        }
    }

    protected void restartApp() {
        Intent restartIntent = new Intent(this, getClass());
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(restartIntent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    protected void doExit() {
        TalreVikSDK.getInstance().release();
        finish();
        System.exit(0);
    }

    protected void debugLog(String log) {
        Log.d(TAG, log);
    }

    protected void errorLog(String log) {
        Log.e(TAG, log);
    }
}
