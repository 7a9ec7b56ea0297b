package com.talrevik.sdk.center.callback;

/**
 * Result of a step inside the SDK, e.g. the third-party payment page reaching its success or
 * failure address.
 */
public interface TalreVikInnerCallback {
    void success(String msg);

    void fail(String msg);
}
