/*
 * First step of a forgotten-password flow. Send validates the email, starts a 60-second countdown
 * that disables the send button, and requests a code with ForgetPasswordWithSendCodeTask. Confirm
 * sends the email and code to ConfirmResetPasswordCodeTask. On success it opens
 * ResetPasswordActivity with the "mail" and "resetToken" extras and closes this screen. The timer
 * is held in a field so onDestroy can cancel it.
 */
package com.talrevik.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrevik.R;
import com.talrevik.common.utils.DataUtil;
import com.talrevik.common.utils.DialogUtils;
import com.talrevik.common.utils.StringUtil;
import com.talrevik.sdk.api.SDKAPITasks;
import com.talrevik.sdk.center.callback.TalreVikCallBack;
import com.talrevik.user.bean.User;

public class GetVerifyCodeActivity extends Activity implements OnClickListener {

	private Button confirmButton;
	private Button sendButton;
	private TextView email;
	private TextView code;
	private TextView customerService;
	private ImageView back;
	private CountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.talrevik_forgotpwactivity);

		initPlatform();
	}

	/**
	 * Cancelling stops further ticks from updating the send button after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	private void initPlatform() {
		sendButton = (Button) findViewById(R.id.sendbutton);
		sendButton.setOnClickListener(this);
		confirmButton = (Button) findViewById(R.id.confirmbutton);
		confirmButton.setOnClickListener(this);
		email = (TextView) findViewById(R.id.email);
		code = (TextView) findViewById(R.id.code);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		customerService = (TextView) findViewById(R.id.customerService);
		customerService.setOnClickListener(this);

	}

	
	
	@Override
	public void onClick(View v) {
		
		// The back icon always returns to LoginActivity, whatever screen opened this one.
		if (v.getId() == customerService.getId()) {
			DataUtil.sendEmail(this);
		
		}else if (v.getId() == back.getId()) {
			startActivity(new Intent(GetVerifyCodeActivity.this,LoginActivity.class));
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			finish();
		
		}else if (v.getId() == sendButton.getId()) {
			if (StringUtil.isEmpty(email.getText().toString())) {
				DialogUtils.showToast(GetVerifyCodeActivity.this, GetVerifyCodeActivity.this.getString(R.string.OTKAccountIsEmpty));
				return;
			}
			if (!email.getText().toString()
					.matches("^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")) {
				DialogUtils.showToast(GetVerifyCodeActivity.this, GetVerifyCodeActivity.this.getString(R.string.OTKAccountIsIncorrect));
				return;
			}
			
			// Counts 60000 ms down in 1000 ms ticks. Integer division gives the label, so 59400 ms
			// left shows "(59)" after the send text. The button is re-enabled in onFinish. Each
			// send creates a new timer and keeps only the latest in the field.
			timer = new CountDownTimer(60000, 1000) {

				public void onTick(long millisUntilFinished) {
					sendButton.setEnabled(false);
					sendButton.setText(GetVerifyCodeActivity.this.getString(R.string.send)+"("
							+ millisUntilFinished / 1000 + ")");
				}

				public void onFinish() {
					sendButton.setEnabled(true);
					sendButton.setText(getString(R.string.send));
				}
			}.start();

			// The countdown starts before the request and runs no matter what the request returns.
			new SDKAPITasks.ForgetPasswordWithSendCodeTask(this).execute(email.getText().toString());
		
		}else if (v.getId() == confirmButton.getId()) {
			if (StringUtil.isEmpty(code.getText().toString())) {
				DialogUtils.showToast(GetVerifyCodeActivity.this, GetVerifyCodeActivity.this.getString(R.string.OTKPleaseEnterVerifyCode));
				return;
			}
			
			// Only loginSuccess acts; the other three callbacks are empty, so a rejected code
			// leaves the user on this screen.
			new SDKAPITasks.ConfirmResetPasswordCodeTask(this, new TalreVikCallBack.UserCallBack() {
				@Override
				public void loginUnKnowException() {

				}
				
				@Override
				public void loginSuccess(User user) {
					Intent intent = new Intent(GetVerifyCodeActivity.this,ResetPasswordActivity.class);
					// The email is read from the field when the success callback runs, so the
					// value at that moment is what ResetPasswordActivity receives.
					intent.putExtra("mail", email.getText().toString());
					intent.putExtra("resetToken", user.getResetPwdToken());
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					finish();
				}
				
				@Override
				public void loginFail(User user) {
				}
				
				@Override
				public void loginCancel() {
				}
			}).execute(email.getText().toString(),code.getText().toString());
			
		}
		
	}
	

	/**
	 * Returning false without calling super blocks the hardware back key, leaving the back icon as
	 * the exit.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back key is swallowed
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
