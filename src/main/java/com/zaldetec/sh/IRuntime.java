/*
 * String constants for runtime modes, of which MainActivity checks RT_LOCAL, plus three action
 * keys.
 */
package com.zaldetec.sh;

public interface IRuntime {
    String RT_LOCAL = "local";
    String RT_HYBRID = "hybrid";
    String RT_ONLINE = "online";

    String UM_OPEN_URL = "openurl";
    String UM_DOWNLOAD_APK = "downloadapk";
    String UM_OPEN_APP_DETAIL = "openappdetail";
}
