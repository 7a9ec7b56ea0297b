// Stand-in for the floating menu widget's item (com.yw.game.floatmenu, not served here).
package com.yw.game.floatmenu;

import android.graphics.Bitmap;

public class FloatItem {

    public String title;
    public int titleColor;
    /** Shown behind the item while it is pressed. */
    public int bgColor;
    public Bitmap icon;
    /** The badge count; no badge when null, empty or "0". Read each time the menu opens. */
    public String dotNum;

    public FloatItem(String title, int titleColor, int bgColor, Bitmap icon) {
        this.title = title;
        this.titleColor = titleColor;
        this.bgColor = bgColor;
        this.icon = icon;
    }
}
