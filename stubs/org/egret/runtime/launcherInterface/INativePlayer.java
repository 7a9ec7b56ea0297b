// Stand-in for the Egret engine's launcher interface (not served here): only the nested
// INativeInterface that MainActivity registers with EgretNativeAndroid.setExternalInterface.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    /** A handler the app registers by name; the game calls it with its message. */
    interface INativeInterface {
        void callback(String message);
    }
}
