// Stand-in for the Egret native game engine (not served here). No game runs: it checks the
// device's OpenGL ES version, gives the app a root FrameLayout, and keeps the interfaces the app
// registers and the messages the app sends to the game, so that a test or a launcher can play the
// game's part (call a registered interface) and read what the game got.
package org.egret.egretnativeandroid;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EgretNativeAndroid {

    /** The engine settings the app sets before initialize. */
    public static class Config {
        public String preloadPath;
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean immersiveMode;
        public boolean clearCache;
        public long loadingTimeout;
    }

    private static volatile EgretNativeAndroid lastInstance;

    public final Config config = new Config();

    private final Activity activity;
    private FrameLayout rootFrameLayout;
    private String gameUrl;
    private final Map<String, INativePlayer.INativeInterface> externalInterfaces =
            new LinkedHashMap<String, INativePlayer.INativeInterface>();
    private final List<Pair<String, String>> sentMessages = new CopyOnWriteArrayList<Pair<String, String>>();
    private volatile boolean exited;
    private volatile boolean paused;
    private volatile int resumeCount;
    private volatile int pauseCount;

    public EgretNativeAndroid(Activity activity) {
        this.activity = activity;
        lastInstance = this;
    }

    /** True when the device reports OpenGL ES 2.0 or later. */
    public boolean checkGlEsVersion() {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        return info.reqGlEsVersion >= 0x20000;
    }

    /** False for an empty game url; otherwise makes the root layout and returns true. */
    public boolean initialize(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        gameUrl = url;
        rootFrameLayout = new FrameLayout(activity);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        synchronized (externalInterfaces) {
            externalInterfaces.put(name, nativeInterface);
        }
    }

    /** Sends a message to the game; kept in getSentMessages(). */
    public void callExternalInterface(String name, String message) {
        sentMessages.add(new Pair<String, String>(name, message));
    }

    public void exitGame() {
        exited = true;
    }

    public void resume() {
        paused = false;
        resumeCount++;
    }

    public void pause() {
        paused = true;
        pauseCount++;
    }

    // ---- read by tests or a launcher ----

    /** The instance made last (MainActivity keeps its own in a private field). */
    public static EgretNativeAndroid getLastInstance() {
        return lastInstance;
    }

    /** The url given to a successful initialize, or null. */
    public String getGameUrl() {
        return gameUrl;
    }

    /** A copy of the interfaces registered by name, in registration order. */
    public Map<String, INativePlayer.INativeInterface> getExternalInterfaces() {
        synchronized (externalInterfaces) {
            return new LinkedHashMap<String, INativePlayer.INativeInterface>(externalInterfaces);
        }
    }

    /** The (interface name, message) pairs the app sent to the game, in order. */
    public List<Pair<String, String>> getSentMessages() {
        return sentMessages;
    }

    public boolean isExited() {
        return exited;
    }

    public boolean isPaused() {
        return paused;
    }

    public int getResumeCount() {
        return resumeCount;
    }

    public int getPauseCount() {
        return pauseCount;
    }
}
