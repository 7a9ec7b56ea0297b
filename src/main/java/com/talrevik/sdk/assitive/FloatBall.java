/*
 * Builds a floating assistive menu on top of an activity. The constructor fixes the item list
 * once: account is always first, support follows only when a support mail is configured, and
 * website follows only when a website is configured. onResume creates the menu on the first call
 * and re-shows it afterwards; one second later it sets the account item's dot from the current
 * user's bind status. onPause hides the menu and onDestroy tears it down and drops both
 * references, so the next onResume builds the menu again.
 */
package com.talrevik.sdk.assitive;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.talrevik.R;
import com.talrevik.common.utils.DataUtil;
import com.talrevik.common.utils.StringUtil;
import com.talrevik.common.utils.UserDataUtil;
import com.talrevik.sdk.activity.LoginUserActivity;
import com.talrevik.sdk.utils.SDKUtils;
import com.talrevik.user.bean.User;
import com.yw.game.floatmenu.FloatItem;
import com.yw.game.floatmenu.FloatLogoMenu;
import com.yw.game.floatmenu.FloatMenuView;

import java.util.ArrayList;

public class FloatBall {

    /**
     * Null until the first onResume and again after onDestroy; it doubles as the flag for whether
     * the menu exists.
     */
    private FloatLogoMenu floatLogoMenu;
    private Activity activity;
    /**
     * Built only in the constructor and passed to the menu builder; index 0 is always the account
     * item, and refreshDot relies on that.
     */
    private final ArrayList<FloatItem> floatItems = new ArrayList<FloatItem>();

    public FloatBall(Activity act) {

        activity = act;

        // Names and drawables are kept in parallel lists, so each icon sits at the same index as
        // its label.
        ArrayList<String> floatItemNameList = new ArrayList<String>();
        floatItemNameList.add(activity.getString(R.string.RCSDK_Account));
        ArrayList<Integer> drawableList = new ArrayList<Integer>();
        drawableList.add(R.drawable.com_talrevik_assitive_account_cl);

        // Optional items shift the positions that follow. With no support mail but a website, the
        // website lands at position 1.
        if (!StringUtil.isEmpty(SDKUtils.getInstance().getInfo().getInitParams().getSupportMail())) {
            floatItemNameList.add(activity.getString(R.string.RCSDK_Support));
            drawableList.add(R.drawable.com_talrevik_assitive_support_cl);
        }

        if (!StringUtil.isEmpty(SDKUtils.getInstance().getInfo().getInitParams().getWebsite())) {
            floatItemNameList.add(activity.getString(R.string.RCSDK_Website));
            drawableList.add(R.drawable.com_talrevik_assitive_service_cl);
        }

        for (int i = 0; i < floatItemNameList.size(); i++) {

            floatItems.add(new FloatItem(floatItemNameList.get(i), 0x99000000, 0x99000000,
                    BitmapFactory.decodeResource(SDKUtils.getInstance().appContext.getResources(), drawableList.get(i))));
        }

    }

    public void onResume() {

        Log.d("RCSDK", "FloatBall.onResume: floatMenu is null ? " + String.valueOf(floatLogoMenu == null));

        // The first call builds the menu, and showWithListener also displays it.
        if (floatLogoMenu == null) {

            floatLogoMenu = new FloatLogoMenu.Builder().withActivity(activity)
                    .logo(BitmapFactory.decodeResource(SDKUtils.getInstance().appContext.getResources(), R.drawable.com_talrevik_assitive_point))
                    .drawCicleMenuBg(true)
                    .backMenuColor(0xffE4E3E1)
                    .setBgDrawable(SDKUtils.getInstance().appContext.getResources().getDrawable(R.drawable.talrevik_float_menu_bg))
                    .setFloatItems(floatItems)
                    .defaultLocation(0)
                    .drawRedPointNum(false)
                    .showWithListener(new FloatMenuView.OnMenuClickListener() {
                        @Override
                        public void onItemClick(int position, String str) {

                            // Positions follow the constructor's order, so position 0 is always
                            // the account item.
                            if (position == 0) {

                                Intent intent = new Intent(SDKUtils.getInstance().appContext, LoginUserActivity.class);
                                intent.putExtra("fromeAssitive", "fromeAssitive");
                                SDKUtils.getInstance().appContext.startActivity(intent);
                                // overridePendingTransition is an Activity method, so appContext
                                // must be an Activity here.
                                SDKUtils.getInstance().appContext.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                            } else if (position == 1) {

                                // Position 1 is support when a mail is set; otherwise it can only
                                // be the website. For example, with no mail and a website set, a
                                // tap on item 1 opens the website.
                                if (!StringUtil.isEmpty(SDKUtils.getInstance().getInfo().getInitParams().getSupportMail())) {
                                    DataUtil.sendEmail(activity);
                                } else {
                                    if (!TextUtils.isEmpty(SDKUtils.getInstance().getInfo().getInitParams().getWebsite())) {
                                        DataUtil.openUrl(SDKUtils.getInstance().appContext, SDKUtils.getInstance().getInfo().getInitParams().getWebsite());
                                    }
                                }
                            } else if (position == 2) {

                                // Position 2 exists only when both mail and website are set, so it
                                // is always the website and needs no emptiness check.
                                DataUtil.openUrl(SDKUtils.getInstance().appContext, SDKUtils.getInstance().getInfo().getInitParams().getWebsite());
                            }
                        }

                        @Override
                        public void dismiss() {
                        }
                    });
        } else {
            // Re-shows the existing menu instead of rebuilding it, so the items and listener from
            // the first build stay in use.
            floatLogoMenu.show();
        }

        // Posted on the main looper after every resume, including the first, and runs one second
        // later.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshDot();
            }
        }, 1000);

    }

    public void onPause() {

        Log.d("RCSDK", "FloatBall.onPause: floatMenu is null ? " + String.valueOf(floatLogoMenu == null));

        if (floatLogoMenu != null) {

            // Only hides the menu, keeping it so the next onResume can show it again without
            // rebuilding.
            floatLogoMenu.hide();
        }
    }

    public void onDestroy() {

        Log.d("RCSDK", "FloatBall.onDestroy: floatMenu is null ? " + String.valueOf(floatLogoMenu == null));

        if (floatLogoMenu != null) {

            floatLogoMenu.destoryFloat();
        }

        // Clearing the field makes the next onResume take the build branch again.
        floatLogoMenu = null;
        activity = null;
    }

    private void refreshDot() {

        // Index 0 always exists because the constructor adds the account item unconditionally.
        FloatItem item = floatItems.get(0);
        if (item != null) {

            User user = UserDataUtil.getInstance().getCurUser();
            if (user != null) {

                // A bind status of 0 shows a dot count of 1; any other status clears it to 0. With
                // no current user, dotNum is left unchanged.
                if (user.getBindStatus() == 0) {

                    item.dotNum = String.valueOf(1);
                } else {

                    item.dotNum = String.valueOf(0);
                }
            }
        }

    }


}
