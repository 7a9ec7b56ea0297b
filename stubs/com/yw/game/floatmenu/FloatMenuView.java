// Stand-in for the floating menu widget's item bar (com.yw.game.floatmenu, not served here): a
// row of items (icon, title, red badge) made of plain Android views; a tap on an item reports its
// position and title.
package com.yw.game.floatmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class FloatMenuView extends LinearLayout {

    public interface OnMenuClickListener {
        void onItemClick(int position, String title);

        void dismiss();
    }

    private final List<View> itemViews = new ArrayList<View>();
    private final List<TextView> badgeViews = new ArrayList<TextView>();

    public FloatMenuView(Context context, int backColor, boolean roundBackground) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(backColor);
        bg.setCornerRadius(roundBackground ? dp(28) : dp(4));
        setBackground(bg);
        setPadding(dp(8), 0, dp(8), 0);
    }

    /** Builds the item views afresh from the items (so a changed dotNum shows). */
    public void setItems(List<FloatItem> items, boolean drawNum, final OnMenuClickListener listener) {
        removeAllViews();
        itemViews.clear();
        badgeViews.clear();
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            final FloatItem item = items.get(i);

            LinearLayout itemView = new LinearLayout(getContext());
            itemView.setOrientation(VERTICAL);
            itemView.setGravity(Gravity.CENTER_HORIZONTAL);
            itemView.setPadding(dp(6), dp(4), dp(6), dp(4));
            StateListDrawable states = new StateListDrawable();
            // bgColor at a fifth of its alpha, so the title stays readable while pressed.
            int pressed = Color.argb(Color.alpha(item.bgColor) / 5, Color.red(item.bgColor),
                    Color.green(item.bgColor), Color.blue(item.bgColor));
            states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressed));
            states.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
            itemView.setBackground(states);

            FrameLayout iconFrame = new FrameLayout(getContext());
            ImageView icon = new ImageView(getContext());
            icon.setImageBitmap(item.icon);
            icon.setContentDescription(item.title);
            iconFrame.addView(icon, new FrameLayout.LayoutParams(dp(32), dp(32)));

            TextView badge = new TextView(getContext());
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(0xFFE53935);
            badge.setBackground(dot);
            badge.setTextColor(Color.WHITE);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            badge.setGravity(Gravity.CENTER);
            boolean hasDot = item.dotNum != null && !item.dotNum.isEmpty() && !"0".equals(item.dotNum);
            badge.setText(drawNum && hasDot ? item.dotNum : "");
            badge.setVisibility(hasDot ? VISIBLE : GONE);
            int size = drawNum ? dp(14) : dp(8);
            iconFrame.addView(badge, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
            itemView.addView(iconFrame, new LayoutParams(dp(36), dp(36)));

            TextView title = new TextView(getContext());
            title.setText(item.title);
            title.setTextColor(item.titleColor);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            itemView.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position, item.title);
                }
            });
            addView(itemView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            itemViews.add(itemView);
            badgeViews.add(badge);
        }
    }

    // ---- read by tests ----

    public int getItemCount() {
        return itemViews.size();
    }

    /** The clickable view of the item at position. */
    public View getItemView(int position) {
        return itemViews.get(position);
    }

    /** The red badge of the item at position (GONE when it has no dot). */
    public TextView getBadgeView(int position) {
        return badgeViews.get(position);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
