/*
 * UI helpers that keep static state: one live Toast and one progress spinner, each replaced by the
 * next call. showProgressBar needs an Activity context, because the cast lets it attach the
 * spinner to the content view. hideProgressBar only hides the spinner and drops the reference.
 * createPopWindow inflates a confirm layout, fills in the title, text and button label, and shows
 * it centred.
 */
package com.talrevik.common.utils;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talrevik.R;
import com.talrevik.sdk.utils.SDKUtils;

public class DialogUtils {
    /**
     * Last toast shown, kept so that a new toast cancels it instead of waiting in line behind it.
     */
    private static Toast mToast;
    /**
     * Spinner currently tracked; null when none is showing.
     */
    private static ProgressBar progressBar;

    public static void showToast(Context context, String msg) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * Throws ClassCastException when the context is not an Activity, because of the cast in
     * addContentView.
     */
    public static void showProgressBar(Context context) {
        // Hides any earlier spinner first, so only one is tracked. The old view is set to GONE but
        // stays in the layout.
        hideProgressBar();
        progressBar = new ProgressBar(context);
        progressBar.setProgressDrawable(context.getDrawable(R.drawable.progressbar_bg));
        progressBar.setClickable(false);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(ProgressBar.VISIBLE);
        ((Activity) context).addContentView(progressBar,
                new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public static void hideProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(ProgressBar.GONE);
            progressBar = null;
        }
    }

    /**
     * Returns {width, height} in pixels from the default display.
     */
    public static int[] getDeviceWH(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        int deviceW = displayMetrics.widthPixels;
        int deviceH = displayMetrics.heightPixels;

        return new int[]{deviceW, deviceH};
    }

    /**
     * Every "###COMPANY-NAME###" in the body is replaced with the configured company name before
     * the text is parsed as HTML. The confirm button only dismisses the window, and the returned
     * instance lets the caller dismiss it some other way.
     */
    public static PopupWindow createPopWindow(final Activity activity, String title, String buttonlabel, String str) {
        View view = activity.getLayoutInflater().inflate(R.layout.talrevik_comfirmpopwindow, null);
        final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ((TextView) view.findViewById(R.id.title)).setText(title);
        ((TextView) view.findViewById(R.id.tvcontext)).setText(Html.fromHtml(str.replaceAll("###COMPANY-NAME###", SDKUtils.getInstance().getInfo().getConfig().getCompanyName())));
        Button confirmButton = (Button) view.findViewById(R.id.btnConfirm);
        confirmButton.setText(buttonlabel);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        return popupWindow;
    }
}
