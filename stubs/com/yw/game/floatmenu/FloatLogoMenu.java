// Stand-in for the floating menu widget (com.yw.game.floatmenu, not served here): a logo that
// floats over the activity's content; a tap on it opens or closes the item bar, a tap on an item
// closes the bar and reports the item to the listener. Plain Android views.
package com.yw.game.floatmenu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class FloatLogoMenu {

    private static volatile FloatLogoMenu lastCreated;

    private final Activity activity;
    private final List<FloatItem> items;
    private final boolean drawRedPointNum;
    private final FloatMenuView.OnMenuClickListener listener;
    private final LinearLayout root;
    private final ImageView logoView;
    private final FloatMenuView menuView;
    private boolean menuOpen;

    private FloatLogoMenu(Builder b, FloatMenuView.OnMenuClickListener listener) {
        this.activity = b.activity;
        this.items = b.floatItems;
        this.drawRedPointNum = b.drawRedPointNum;
        this.listener = listener;

        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);

        int size = Math.round(48 * activity.getResources().getDisplayMetrics().density);
        logoView = new ImageView(activity);
        logoView.setImageBitmap(b.logo);
        logoView.setBackground(b.bgDrawable);
        logoView.setContentDescription("Menu");
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuOpen) {
                    closeMenu();
                } else {
                    openMenu();
                }
            }
        });

        menuView = new FloatMenuView(activity, b.backMenuColor, b.drawCicleMenuBg);
        menuView.setVisibility(View.GONE);

        // Location 0 puts the logo at the left edge with the bar to its right; otherwise right edge.
        boolean left = b.defaultLocation == 0;
        if (left) {
            root.addView(logoView, new LinearLayout.LayoutParams(size, size));
            root.addView(menuView);
        } else {
            root.addView(menuView);
            root.addView(logoView, new LinearLayout.LayoutParams(size, size));
        }

        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, (left ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL));
        lastCreated = this;
    }

    public void show() {
        root.setVisibility(View.VISIBLE);
        root.bringToFront();
    }

    public void hide() {
        closeMenu();
        root.setVisibility(View.GONE);
    }

    /** Removes the logo and its bar from the activity. */
    public void destoryFloat() {
        closeMenu();
        ViewGroup parent = (ViewGroup) root.getParent();
        if (parent != null) {
            parent.removeView(root);
        }
    }

    public void openMenu() {
        menuView.setItems(items, drawRedPointNum, new FloatMenuView.OnMenuClickListener() {
            @Override
            public void onItemClick(int position, String title) {
                closeMenu();
                listener.onItemClick(position, title);
            }

            @Override
            public void dismiss() {
            }
        });
        menuView.setVisibility(View.VISIBLE);
        menuOpen = true;
    }

    public void closeMenu() {
        if (menuOpen) {
            menuView.setVisibility(View.GONE);
            menuOpen = false;
            listener.dismiss();
        }
    }

    // ---- read by tests ----

    /** The menu made last (FloatBall keeps its own in a private field). */
    public static FloatLogoMenu getLastCreated() {
        return lastCreated;
    }

    public View getLogoView() {
        return logoView;
    }

    public FloatMenuView getMenuView() {
        return menuView;
    }

    /** True while the logo is attached to the activity and visible. */
    public boolean isShowing() {
        return root.getParent() != null && root.getVisibility() == View.VISIBLE;
    }

    public boolean isMenuOpen() {
        return menuOpen;
    }

    public static class Builder {
        private Activity activity;
        private Bitmap logo;
        private boolean drawCicleMenuBg;
        private int backMenuColor = 0xffE4E3E1;
        private Drawable bgDrawable;
        private List<FloatItem> floatItems = new ArrayList<FloatItem>();
        private int defaultLocation;
        private boolean drawRedPointNum;

        public Builder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder logo(Bitmap logo) {
            this.logo = logo;
            return this;
        }

        /** Rounded ends on the item bar. */
        public Builder drawCicleMenuBg(boolean drawCicleMenuBg) {
            this.drawCicleMenuBg = drawCicleMenuBg;
            return this;
        }

        /** The item bar's colour. */
        public Builder backMenuColor(int backMenuColor) {
            this.backMenuColor = backMenuColor;
            return this;
        }

        /** The background behind the logo. */
        public Builder setBgDrawable(Drawable bgDrawable) {
            this.bgDrawable = bgDrawable;
            return this;
        }

        public Builder setFloatItems(List<FloatItem> floatItems) {
            this.floatItems = floatItems;
            return this;
        }

        /** 0 = left edge, otherwise right edge. */
        public Builder defaultLocation(int defaultLocation) {
            this.defaultLocation = defaultLocation;
            return this;
        }

        /** True shows the count in the badge; false a plain red dot. */
        public Builder drawRedPointNum(boolean drawRedPointNum) {
            this.drawRedPointNum = drawRedPointNum;
            return this;
        }

        /** Builds the menu, puts it over the activity and shows it. */
        public FloatLogoMenu showWithListener(FloatMenuView.OnMenuClickListener listener) {
            FloatLogoMenu menu = new FloatLogoMenu(this, listener);
            menu.show();
            return menu;
        }
    }
}
