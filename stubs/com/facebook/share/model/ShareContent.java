// Stand-in for the Facebook SDK's share content base type (not served here).
package com.facebook.share.model;

public abstract class ShareContent {
}
