/*
 * A lazily created singleton that starts login. initialization checks its arguments and the SDK
 * state, keeps the caller's UserCallBack for the login screens, and then opens the returning-user
 * screen if a current user is saved, or the new-user screen if not. closeWindow finishes the given
 * activity.
 */
package com.talrevik.sdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talrevik.R;
import com.talrevik.common.utils.UserDataUtil;
import com.talrevik.sdk.activity.LoginNewUserActivity;
import com.talrevik.sdk.activity.LoginUserActivity;
import com.talrevik.sdk.center.callback.TalreVikCallBack;
import com.talrevik.user.bean.User;

public class AccountUtils {

    private static volatile AccountUtils instance = null;

    private final Dialog dialog = null;
    private TalreVikCallBack.UserCallBack mUserCallBack;

    private AccountUtils() {
    }

    public static AccountUtils getInstance() {
        // Double-checked locking: the volatile field makes the instance fully visible to other
        // threads before they skip the lock.
        if (instance == null) {
            synchronized (AccountUtils.class) {
                if (instance == null) {
                    instance = new AccountUtils();
                }
            }
        }
        return instance;
    }

    public void initialization(Context context, TalreVikCallBack.UserCallBack userCallBack) {
        // With a null callback or context nothing can be reported, so the call only logs.
        if ( userCallBack == null || context == null) {
            Log.e("RCSDK", "Dologin params error");
            return;
        }
        // An uninitialised SDK is reported through loginUnKnowException, and the callback is not
        // stored.
        if (!SDKUtils.getInstance().isInit()) {
            Log.w("RCSDK", "SDK is not inited");
            if (userCallBack != null) {
                userCallBack.loginUnKnowException();
            }
            return;
        }

        // Kept for the login screens, which read it through getUserCallBack; each
        // successful call replaces the previous callback.
        this.mUserCallBack = userCallBack;

        User user = UserDataUtil.getInstance().getCurUser();

        // context must be an Activity, because it is cast for the transition below. Any other
        // Context throws ClassCastException.
        if (user != null) {
            Intent intent = new Intent(context, LoginUserActivity.class);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);//进入的动画 和 退出 的动画
        } else {
            Intent intent = new Intent(context, LoginNewUserActivity.class);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);//进入的动画 和 退出 的动画
        }
    }

    public void closeWindow(Context context) {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // As in initialization, the context is cast to Activity, so a non-Activity context throws.
        if (context != null) {
            ((Activity) context).finish();
        }
    }

    public void release() {
    }

    /**
     * Returns null until the first call to initialization gets past both checks.
     */
    public TalreVikCallBack.UserCallBack getUserCallBack() {
        return mUserCallBack;
    }

}
