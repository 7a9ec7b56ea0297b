// Stand-in for the Facebook SDK's ShareDialog (not served here). No Facebook app or network is
// used: show() keeps the content and answers at once through the CallbackManager it was
// registered with, as a successful share with a made-up post id.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.UUID;

public class ShareDialog {

    /** Request code of the share result in CallbackManager.onActivityResult. */
    public static final int REQUEST_CODE = 0xface + 1;
    /** Intent extra holding the post id in a successful result. */
    public static final String EXTRA_POST_ID = "postId";

    private static volatile ShareContent lastShownContent;

    private CallbackManager callbackManager;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    /** RESULT_OK gives onSuccess, RESULT_CANCELED onCancel, any other code onError. */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        this.callbackManager = callbackManager;
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra(EXTRA_POST_ID)));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException("Share failed with result code " + resultCode));
                }
                return true;
            }
        });
    }

    public void show(ShareContent content) {
        lastShownContent = content;
        if (callbackManager != null) {
            Intent data = new Intent();
            data.putExtra(EXTRA_POST_ID, "post-" + UUID.randomUUID());
            callbackManager.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, data);
        }
    }

    /** The content given to the last show() of any ShareDialog, or null. */
    public static ShareContent getLastShownContent() {
        return lastShownContent;
    }
}
