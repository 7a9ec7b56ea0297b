/*
 * A yes/no notice dialog that can only be built through its Builder. The Builder constructor
 * inflates the logout-notice layout and looks up its views. The setters fill text and visibility.
 * create wires each button to dismiss the dialog and then call the ExitCallback, and applies the
 * cancel settings.
 */
package com.talrevik.sdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talrevik.R;
import com.talrevik.sdk.center.callback.TalreVikCallBack;

public class RCDialog extends Dialog {

    private RCDialog(Activity context, int dialogTheme) {

        super(context, dialogTheme);
    }

    public static class Builder {

        private final TextView messageTextView;
        private final TextView titleTextView;
        private RCDialog rcDialog;
        private Button yesButton;
        private Button noButton;
        private final View dialogView;
        /**
         * Defaults to true, so a tap outside the dialog closes it unless the caller turns this
         * off.
         */
        private boolean mCancelableTouchOut = true;
        private TalreVikCallBack.ExitCallback clickListener;

        public Builder(Activity context) {
            rcDialog = new RCDialog(context, R.style.dialogb);
            LayoutInflater inflater = context.getLayoutInflater();

            // With a non-null parent, LayoutInflater.inflate(int, ViewGroup) attaches the layout
            // to that parent and returns it, so the lookups below search the parent. With null,
            // the layout is inflated detached.
            dialogView = inflater.inflate(R.layout.talrevik_logoutnotice, (ViewGroup) context.findViewById(R.id.talrevik_logoutdialog));

            this.yesButton = dialogView.findViewById(R.id.btnlogoutyes);
            this.noButton = dialogView.findViewById(R.id.btnlogoutno);
            this.messageTextView = dialogView.findViewById(R.id.notice_bind);
            this.titleTextView = dialogView.findViewById(R.id.notice);

        }


        public Builder setTitle(String title) {
            titleTextView.setText(title);
            titleTextView.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setMessage(String msg) {
            messageTextView.setText(msg);
            messageTextView.setVisibility(View.VISIBLE);
            return this;

        }

        /**
         * A null or empty noTxt hides the second button. The yes button is always shown.
         */
        public Builder setButton(String yesTxt, String noTxt, TalreVikCallBack.ExitCallback listener) {
            yesButton.setText(yesTxt);
            yesButton.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(noTxt)) {
                noButton.setVisibility(View.GONE);
            } else {
                noButton.setText(noTxt);
                noButton.setVisibility(View.VISIBLE);
            }
            this.clickListener = listener;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean val) {
            this.mCancelableTouchOut = val;
            return this;
        }

        /**
         * The click handlers read clickListener only when a button is clicked, so a listener set
         * after create is still used.
         */
        public RCDialog create() {
            yesButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the callback runs, for both buttons.
                    rcDialog.dismiss();
                    clickListener.success();
                }

            });
            noButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    rcDialog.dismiss();
                    clickListener.cancel();
                }

            });

            rcDialog.setContentView(dialogView);
            // Cancelling with the back key or an outside tap closes the dialog without calling
            // success or cancel.
            rcDialog.setCancelable(true);
            rcDialog.setCanceledOnTouchOutside(mCancelableTouchOut);

            return rcDialog;
        }

    }

}
