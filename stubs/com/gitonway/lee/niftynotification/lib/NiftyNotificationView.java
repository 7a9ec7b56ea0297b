// Stand-in for the in-app banner widget (com.gitonway.lee.niftynotification.lib, not served
// here): show() inflates the given layout, puts the text into its first TextView, lays the banner
// over the top of the activity's content for the slide-in plus the configured display time, then
// removes it.
package com.gitonway.lee.niftynotification.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class NiftyNotificationView {

    private static volatile NiftyNotificationView lastShown;

    private final Activity activity;
    private final CharSequence text;
    private final Effects effect;
    private final int layoutId;
    private final Configuration configuration;
    private volatile View view;
    private volatile boolean showing;

    private NiftyNotificationView(Activity activity, CharSequence text, Effects effect, int layoutId,
                                  Configuration configuration) {
        this.activity = activity;
        this.text = text;
        this.effect = effect;
        this.layoutId = layoutId;
        this.configuration = configuration;
    }

    public static NiftyNotificationView build(Activity activity, CharSequence text, Effects effect,
                                              int layoutId, Configuration configuration) {
        return new NiftyNotificationView(activity, text, effect, layoutId, configuration);
    }

    public void show() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addBanner();
            }
        });
    }

    private void addBanner() {
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        final View banner = LayoutInflater.from(activity).inflate(layoutId, content, false);
        float density = activity.getResources().getDisplayMetrics().density;

        banner.setBackgroundColor(Color.parseColor(configuration.backgroundColor));
        TextView textView = findFirst(banner, TextView.class);
        if (textView != null) {
            textView.setText(text);
            textView.setTextColor(Color.parseColor(configuration.textColor));
            int pad = Math.round(configuration.textPadding * density);
            textView.setPadding(pad, pad, pad, pad);
            textView.setMaxLines(configuration.textLines);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(configuration.textGravity);
        }
        ImageView icon = findFirst(banner, ImageView.class);
        if (icon != null) {
            icon.setBackgroundColor(Color.parseColor(configuration.iconBackgroundColor));
        }

        content.addView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                Math.round(configuration.viewHeight * density), Gravity.TOP));
        if (effect == Effects.slideIn) {
            Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
            slide.setDuration(configuration.animDuration);
            banner.startAnimation(slide);
        }
        view = banner;
        showing = true;
        lastShown = this;

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                banner.clearAnimation();
                content.removeView(banner);
                showing = false;
            }
        }, configuration.animDuration + configuration.dispalyDuration);
    }

    /** The first view of the given type in the tree, depth first, or null. */
    private static <T extends View> T findFirst(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findFirst(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---- read by tests ----

    /** The banner shown last, or null. */
    public static NiftyNotificationView getLastShown() {
        return lastShown;
    }

    /** The banner's view once shown (it stays set after removal). */
    public View getView() {
        return view;
    }

    public CharSequence getText() {
        return text;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    /** True from show() until the banner is removed. */
    public boolean isShowing() {
        return showing;
    }
}
