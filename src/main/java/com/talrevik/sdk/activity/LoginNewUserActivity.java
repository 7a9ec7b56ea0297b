/*
 * Entry screen for choosing how to sign in: it leads to the login screen, the sign-up screen,
 * quick registration, or a customer-service email. A back icon to LoginUserActivity appears only
 * when UserDataUtil already holds a current uid. In onResume, the Facebook button becomes visible
 * only when the SDK is initialized and its init parameters list a third-party channel whose id
 * maps to FACEBOOK. The hardware back key is swallowed.
 */
package com.talrevik.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrevik.R;
import com.talrevik.common.utils.DataUtil;
import com.talrevik.common.utils.UserDataUtil;
import com.talrevik.constant.SDKChannelEnum;
import com.talrevik.sdk.api.SDKAPITasks;
import com.talrevik.sdk.utils.AccountUtils;
import com.talrevik.sdk.utils.SDKUtils;
import com.talrevik.user.bean.AccountThirdBean;

public class LoginNewUserActivity extends Activity implements
		OnClickListener {
	private static final String TAG = "LoginNewUserActivity";

	private Button loginButton;
	private Button signupButton;
	private Button quickStartButton;
	private ImageButton pfFacebookButton;
	private TextView customerService;
	private LinearLayout thirdLinearLayout;
	private ImageView back;
    private boolean showBackBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.talrevik_loginmainactivity);
        // Computed before initPlatform, which reads it once to set the back icon's visibility and
        // listener. getCurUid must not return null here.
        showBackBtn = !UserDataUtil.getInstance().getCurUid().isEmpty();
        initPlatform();
	}

	private void initPlatform() {
        back = (ImageView) findViewById(R.id.back);

        if(showBackBtn){
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(this);
        }else{
            back.setVisibility(View.GONE);
        }

		thirdLinearLayout = (LinearLayout) findViewById(R.id.thirrdloginbutton);

		loginButton = (Button) findViewById(R.id.login);
		loginButton.setOnClickListener(this);

		signupButton = (Button) findViewById(R.id.signup);
		signupButton.setOnClickListener(this);

		quickStartButton = (Button) findViewById(R.id.quickstart);
		quickStartButton.setOnClickListener(this);

        pfFacebookButton = (ImageButton) findViewById(R.id.fb);
        pfFacebookButton.setOnClickListener(this);
		pfFacebookButton.setVisibility(View.GONE);


		customerService = (TextView) findViewById(R.id.customerService);
		customerService.setOnClickListener(this);

	}

	/**
	 * The flag is read only in initPlatform, so setting it after onCreate does not change the back
	 * icon.
	 */
	public void showBackBtn(){
        showBackBtn = true;
    }

	@Override
	public void onClick(View v) {
		if (v.getId() == loginButton.getId()) {
			startActivity(new Intent(LoginNewUserActivity.this, LoginActivity.class));
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
			finishUi();

		} else if (v.getId() == signupButton.getId()) {
			startActivity(new Intent(LoginNewUserActivity.this, SignUpActivity.class));
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
			finish();

        } else if(v.getId() == pfFacebookButton.getId()){
			// the facebook button has no action here
		} else if (v.getId() == customerService.getId()) {
			DataUtil.sendEmail(this);

		} else if (v.getId() == quickStartButton.getId()) {
			// Quick registration reports its outcome through the shared AccountUtils user callback
			// and leaves this screen open.
			new SDKAPITasks.QuickRegisterTask(this, AccountUtils
					.getInstance().getUserCallBack()).execute();
        } else if (v.getId() == back.getId()) {
            startActivity(new Intent(LoginNewUserActivity.this,LoginUserActivity.class));
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();

        }

	}

	@Override
	protected void onResume() {
		super.onResume();
        // Before init, the Facebook button keeps the GONE state from initPlatform.
        if(!SDKUtils.getInstance().isInit()){
            return;
        }
        AccountThirdBean[] thirds = SDKUtils.getInstance().getInfo().getInitParams().getThird();

        if(thirds == null){
            pfFacebookButton.setVisibility(View.GONE);
            return;
        }
        if(thirds.length == 0){
            pfFacebookButton.setVisibility(View.GONE);
            return;
        }

		// The button is hidden first, and then any matching entry shows it. For example, channel
		// "100000" maps to FACEBOOK and shows the button, "100001" maps to GOOGLE, which has no
		// case, and an unknown id gives null and is skipped, since switching on null would throw.
		pfFacebookButton.setVisibility(View.GONE);
        for(AccountThirdBean item : thirds){
            SDKChannelEnum.AccountChannel channel = SDKChannelEnum.getChannelEnum(item.getChannel());
            if (channel == null) {
                continue;
            }
			switch (channel) {
				case FACEBOOK:
					pfFacebookButton.setVisibility(View.VISIBLE);
					break;
			}
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Returning false without calling super swallows the hardware back key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back key is swallowed
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Has the same effect as calling finish directly, as the sign-up branch does.
	 */
	private void finishUi() {
        finish();
	}

}
