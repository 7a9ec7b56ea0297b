// Stand-in for the Facebook SDK's GameRequestDialog (not served here). No Facebook app or
// network is used: show() keeps the content and answers at once through the CallbackManager it
// was registered with, as a sent request with a made-up request id and no recipients.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GameRequestDialog {

    /** Request code of the request result in CallbackManager.onActivityResult. */
    public static final int REQUEST_CODE = 0xface + 9;
    /** Intent extras of a successful result: the request id and the recipients (string array list). */
    public static final String EXTRA_REQUEST_ID = "request";
    public static final String EXTRA_RECIPIENTS = "to";

    private static volatile GameRequestContent lastShownContent;

    private CallbackManager callbackManager;

    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        public Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }

    public GameRequestDialog(Activity activity) {
    }

    /** RESULT_OK gives onSuccess, RESULT_CANCELED onCancel, any other code onError. */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        this.callbackManager = callbackManager;
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    List<String> recipients = data == null ? null : data.getStringArrayListExtra(EXTRA_RECIPIENTS);
                    callback.onSuccess(new Result(data == null ? null : data.getStringExtra(EXTRA_REQUEST_ID),
                            recipients == null ? new ArrayList<String>() : recipients));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException("Game request failed with result code " + resultCode));
                }
                return true;
            }
        });
    }

    public void show(GameRequestContent content) {
        lastShownContent = content;
        if (callbackManager != null) {
            Intent data = new Intent();
            data.putExtra(EXTRA_REQUEST_ID, "request-" + UUID.randomUUID());
            data.putStringArrayListExtra(EXTRA_RECIPIENTS, new ArrayList<String>());
            callbackManager.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, data);
        }
    }

    /** The content given to the last show() of any GameRequestDialog, or null. */
    public static GameRequestContent getLastShownContent() {
        return lastShownContent;
    }
}
