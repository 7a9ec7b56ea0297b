/*
 * Holds the SDK build version as a single string constant.
 */
package com.talrevik.sdk;

public final class RCSDKVersion {
    public static final String BUILD="1.0.2";
}
