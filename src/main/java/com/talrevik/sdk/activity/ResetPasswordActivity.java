/*
 * Final step of the password reset flow. The email and reset token arrive as intent extras from
 * the previous screen, the user enters a new password twice, and a ResetPasswordTask gets email,
 * token and password in that order. Its result goes to the user callback kept by AccountUtils, and
 * the screen stays open while the task runs. The back icon returns to GetVerifyCodeActivity, and
 * the hardware back key is swallowed.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.talrevik.R;
import com.talrevik.common.utils.DataUtil;
import com.talrevik.common.utils.DialogUtils;
import com.talrevik.common.utils.StringUtil;
import com.talrevik.sdk.api.SDKAPITasks;
import com.talrevik.sdk.utils.AccountUtils;

public class ResetPasswordActivity extends Activity implements OnClickListener {
	private TextView customerService;
	private TextView upnewpassword;
	private TextView confirmnewpassword;
	private ImageView back;

	private Button resetpasswordbutton;
	private String email;// 来自上一个界面的账号信息，用于重置密码的验证，
	private String resetToken;// 来自上一个界面的中转信息,重置密码的验证

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.talrevik_resetactivity);
		initPlatform();
	}

	private void initPlatform() {
		resetpasswordbutton = (Button) this.findViewById(R.id.resetpasswordbutton);
		resetpasswordbutton.setOnClickListener(this);
		upnewpassword = (TextView) findViewById(R.id.upnewpassword);
		upnewpassword.setTypeface(Typeface.DEFAULT);
		upnewpassword
				.setTransformationMethod(new PasswordTransformationMethod());
		confirmnewpassword = (TextView) findViewById(R.id.confirmnewpassword);
		confirmnewpassword.setTypeface(Typeface.DEFAULT);
		confirmnewpassword
				.setTransformationMethod(new PasswordTransformationMethod());
		customerService = (TextView) findViewById(R.id.customerService);
		customerService.setOnClickListener(this);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		
		Intent intent = getIntent();
		// getStringExtra returns null when an extra is absent, and such a null is passed unchanged
		// to the task.
		email = intent.getStringExtra("mail");
		resetToken = intent.getStringExtra("resetToken");
	}

	@Override
	public void onClick(View v) {
		// Checks run in order and only the first failure shows a toast: empty new password, a
		// pattern of 6 to 20 ASCII letters or digits, a match with the confirmation, then an empty
		// confirmation. For example, "abc12" fails the pattern, while "abc123" with confirmation
		// "abc124" fails the match.
		if (v.getId() == this.resetpasswordbutton.getId()) {
			if (StringUtil.isEmpty(upnewpassword.getText().toString())) {
				DialogUtils.showToast(this,
						getString(R.string.OTKnewPasswordIsEmpty));
			} else if (!upnewpassword.getText().toString()
					.matches("^([A-Za-z]|[0-9]){6,20}$")) {
				DialogUtils.showToast(this,
						getString(R.string.OTKPleaseEnterASixToSixteenDigitPassword));
			} else if (!upnewpassword.getText().toString()
					.equals(confirmnewpassword.getText().toString())) {
				DialogUtils.showToast(this,
						getString(R.string.OTKPasswordIncorrectPleaseEnterAgain));
			} else if (StringUtil.isEmpty(confirmnewpassword.getText().toString())) {
				DialogUtils.showToast(this,
						getString(R.string.OTKReEnterPasswordCannotBeEmpty));
			} else {
				new SDKAPITasks.ResetPasswordTask(this,
						AccountUtils.getInstance().getUserCallBack())
						.execute(email, resetToken, upnewpassword.getText()
								.toString());
			}
		} else if (v.getId() == this.customerService.getId()) {
			DataUtil.sendEmail(this);
		} else if (v.getId() == this.back.getId()) {
			// Starts a fresh GetVerifyCodeActivity and finishes this one, so the token and the
			// entries typed here are dropped.
			Intent intent = new Intent(this, GetVerifyCodeActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
			finish();
		}
	}

	// Activity回调，屏蔽返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super leaves the back press unhandled; other keys keep
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
