// Stand-in for the in-app banner widget's settings (com.gitonway.lee.niftynotification.lib, not
// served here): only the setters NotificationUitls calls.
package com.gitonway.lee.niftynotification.lib;

public class Configuration {

    public final long animDuration;
    public final long dispalyDuration;
    public final String backgroundColor;
    public final String textColor;
    public final String iconBackgroundColor;
    /** Text padding in dp. */
    public final int textPadding;
    /** Banner height in dp. */
    public final int viewHeight;
    public final int textLines;
    public final int textGravity;

    private Configuration(Builder b) {
        animDuration = b.animDuration;
        dispalyDuration = b.dispalyDuration;
        backgroundColor = b.backgroundColor;
        textColor = b.textColor;
        iconBackgroundColor = b.iconBackgroundColor;
        textPadding = b.textPadding;
        viewHeight = b.viewHeight;
        textLines = b.textLines;
        textGravity = b.textGravity;
    }

    public static class Builder {
        private long animDuration = 700;
        private long dispalyDuration = 1500;
        private String backgroundColor = "#FFBDC3C7";
        private String textColor = "#FF444444";
        private String iconBackgroundColor = "#FFFFFFFF";
        private int textPadding = 5;
        private int viewHeight = 48;
        private int textLines = 2;
        private int textGravity = android.view.Gravity.CENTER;

        public Builder setAnimDuration(long animDuration) {
            this.animDuration = animDuration;
            return this;
        }

        public Builder setDispalyDuration(long dispalyDuration) {
            this.dispalyDuration = dispalyDuration;
            return this;
        }

        public Builder setBackgroundColor(String backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setTextColor(String textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setIconBackgroundColor(String iconBackgroundColor) {
            this.iconBackgroundColor = iconBackgroundColor;
            return this;
        }

        public Builder setTextPadding(int textPadding) {
            this.textPadding = textPadding;
            return this;
        }

        public Builder setViewHeight(int viewHeight) {
            this.viewHeight = viewHeight;
            return this;
        }

        public Builder setTextLines(int textLines) {
            this.textLines = textLines;
            return this;
        }

        public Builder setTextGravity(int textGravity) {
            this.textGravity = textGravity;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
