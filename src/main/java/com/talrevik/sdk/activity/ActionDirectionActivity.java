/*
 * Shows an HTML-formatted text passed in the "direction" intent extra inside a scroll view, with a
 * cancel button that closes the screen. The views are looked up in onCreate, but the scroll view
 * is sized only in onWindowFocusChanged, once layout has given the surrounding views real
 * dimensions.
 */
package com.talrevik.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talrevik.R;

public class ActionDirectionActivity extends Activity {

    private TextView tvDirection;
    private RelativeLayout directionLayout;
    private ScrollView scrollView;
    private TextView tv1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A failed layout inflation is only logged; initView then runs anyway, and its own catch
        // absorbs the failures caused by the missing views.
        try {
            super.setContentView(R.layout.talrevik_gift_direction);
        }catch (Exception e){
            e.printStackTrace();
        }

        initView();
    }

    private void initView(){
        try {
            tvDirection = (TextView) this.findViewById(R.id.tv_direction);
            directionLayout = (RelativeLayout) this.findViewById(R.id.direction_layout);
            Button btnCancel = (Button) this.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionDirectionActivity.this.finish();
                }
            });
            tv1 = (TextView) this.findViewById(R.id.tv1);
            scrollView = (ScrollView)this.findViewById(R.id.scroll_show_direction);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // View sizes are zero before layout, so sizing waits for focus. The scroll view takes the
        // container width minus 20 px and the container height minus tv1's height, and is placed
        // below tv1. For example, a 600x800 container with an 80 px tv1 gives 580x720.
        if(hasFocus){
            try{
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(directionLayout.getWidth()-20
                        , directionLayout.getHeight()-tv1.getHeight());
                layoutParams.addRule(RelativeLayout.BELOW, R.id.tv1);
                scrollView.setLayoutParams(layoutParams);
            }catch (Exception e){
                e.printStackTrace();
            }

            // Runs on every focus gain; a missing or empty extra leaves the current text
            // unchanged.
            String direction = getIntent().getStringExtra("direction");
            if (!TextUtils.isEmpty(direction)){
                tvDirection.setText(Html.fromHtml(direction));
            }
        }
    }
}
