package com.zaldetec.sh;

/**
 * Answer of the upgrade address (IConstants.UPGRADE_LINK), read by Gson; the JSON keys are the
 * field names. RuntimeActivity hands it on to OLRuntimeActivity as JSON.
 */
public class UpgradeInfo {
    // Newest version code; higher than the installed one means an upgrade is due.
    private int version;
    // One of IRuntime.RT_LOCAL, RT_HYBRID, RT_ONLINE.
    private String runtime;
    private String gameurl;
    // One of IRuntime.UM_OPEN_URL, UM_DOWNLOAD_APK, UM_OPEN_APP_DETAIL.
    private String upgradeMode;
    private String upgradeUrl;

    public int getVersion() {
        return version;
    }

    public String getRuntime() {
        return runtime;
    }

    public String getGameurl() {
        return gameurl;
    }

    public String getUpgradeMode() {
        return upgradeMode;
    }

    public String getUpgradeUrl() {
        return upgradeUrl;
    }
}
