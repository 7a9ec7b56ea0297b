/*
 * Login screen. It reads the email and password and checks them in a fixed order, then starts
 * UserLoginTask with the callback held by AccountUtils. The back image and the forgot-password
 * link each open another screen with a slide animation and close this one. The customer service
 * link hands off to DataUtil.sendEmail. The hardware back key does nothing here.
 */
package com.talrevik.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrevik.R;
import com.talrevik.common.utils.DataUtil;
import com.talrevik.common.utils.DialogUtils;
import com.talrevik.common.utils.StringUtil;
import com.talrevik.sdk.api.SDKAPITasks;
import com.talrevik.sdk.utils.AccountUtils;

/**
 * Logs in with an email and password through UserLoginTask; forgot password leads to
 * GetVerifyCodeActivity.
 */
public class LoginActivity extends Activity implements OnClickListener {
	private ImageView back;

	private Button loginButton;

	private EditText email;
	private EditText uppassword;

	private TextView forgotPassword;
	private TextView customerService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both calls must come before setContentView, because requestWindowFeature throws once
		// content is set. The screen then shows with no title bar and no status bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.talrevik_loginactivity);
		initPlatform();
	}

	private void initPlatform() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

		loginButton = (Button) findViewById(R.id.loginbutton);
		loginButton.setOnClickListener(this);

		email = (EditText) findViewById(R.id.email);
		uppassword = (EditText) findViewById(R.id.uppassword);
		uppassword.setTypeface(Typeface.DEFAULT);
		// Masking changes only what is shown. getText still returns the typed password, which is
		// what the checks and the login task read.
		uppassword.setTransformationMethod(new PasswordTransformationMethod());

		forgotPassword = (TextView) findViewById(R.id.forgotpassword);
		forgotPassword.setOnClickListener(this);
		customerService = (TextView) findViewById(R.id.customerService);
		customerService.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks are told apart by comparing view ids with the fields found in initPlatform, so
		// onClick relies on initPlatform having run.
		if (v.getId() == back.getId()) {
			startActivity(new Intent(LoginActivity.this, LoginNewUserActivity.class));
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			// Finishing right after starting the next screen takes this one off the back stack, so
			// back from the new screen does not return here.
			finish();
		} else if (v.getId() == forgotPassword.getId()) {
			startActivity(new Intent(LoginActivity.this, GetVerifyCodeActivity.class));
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			finish();
		} else if (v.getId() == customerService.getId()) {
			DataUtil.sendEmail(this);
		} else if (v.getId() == loginButton.getId()) {
			// The first failed check shows its toast and stops: empty email, format, empty
			// password.
			if (StringUtil.isEmpty(email.getText().toString())) {
				DialogUtils.showToast(this, getString(R.string.OTKAccountIsEmpty));
				return;
			}
			if (!StringUtil.isEmail(email.getText().toString())) {
				DialogUtils.showToast(this, getString(R.string.OTKAccountIsIncorrect));
				return;
			}
			// Only an empty password is refused. Spaces or any length go on to the server.
			if (StringUtil.isEmpty(uppassword.getText().toString())) {
				DialogUtils.showToast(this, getString(R.string.OTKPasswordIsEmpty));
				return;
			}

			// Email and password in this order; the result goes to the AccountUtils callback
			// listener, and the task closes this screen on success.
			new SDKAPITasks.UserLoginTask(this, AccountUtils.getInstance()
					.getUserCallBack()).execute(email.getText()
					.toString(), uppassword.getText().toString());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back key is swallowed; the back image leaves this screen
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning false without calling super means the activity never tracks the key, so
			// its default back handling never closes the screen.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
