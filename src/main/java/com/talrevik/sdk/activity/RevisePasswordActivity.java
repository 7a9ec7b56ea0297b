/*
 * Changes the password of the account in use. The user gives the old password and the new one
 * twice, and after validation a RevisePasswordTask gets the old and new passwords in that order,
 * reporting to the user callback kept by AccountUtils. The screen stays open while the task runs.
 * The back icon picks its target from SDKUtils.isLogin, customer service opens an email, and the
 * hardware back key is swallowed.
 */
package com.talrevik.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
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
import com.talrevik.sdk.utils.SDKUtils;

public class RevisePasswordActivity extends Activity implements
		OnClickListener {
	private static final String TAG = "RevisePasswordActivity";
	private ImageView back;
	private TextView originalpassword;// 顶端原密码
	private TextView upnewpassword;// 原密码下方新密码的设置
	private TextView confirmnewpassword;
	private TextView customerService;
	private Button resetPasswordButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.talrevik_reviseactivity);
		initPlatform();
	}

	private void initPlatform() {
		// Each of the three password fields is masked by a PasswordTransformationMethod and set to
		// the default typeface.
		originalpassword = (TextView) findViewById(R.id.originalpassword);
		originalpassword.setTypeface(Typeface.DEFAULT);
		originalpassword
				.setTransformationMethod(new PasswordTransformationMethod());
		upnewpassword = (TextView) findViewById(R.id.upnewpassword);
		upnewpassword.setTypeface(Typeface.DEFAULT);
		upnewpassword
				.setTransformationMethod(new PasswordTransformationMethod());
		confirmnewpassword = (TextView) findViewById(R.id.confirmnewpassword);
		confirmnewpassword.setTypeface(Typeface.DEFAULT);
		confirmnewpassword
				.setTransformationMethod(new PasswordTransformationMethod());

		resetPasswordButton = (Button) findViewById(R.id.resetpasswordbutton);
		resetPasswordButton.setOnClickListener(this);
		customerService = (TextView) findViewById(R.id.customerService);
		customerService.setOnClickListener(this);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == this.resetPasswordButton.getId()) {
			// Only the first failing check shows a toast: empty old password, empty new password,
			// a new password that is not 6 to 20 ASCII letters or digits, a mismatch with the
			// confirmation, then an empty confirmation. The old password is only checked for
			// presence; for example, old "x" with new "secret99" typed twice goes on to the task.
			if (StringUtil.isEmpty(originalpassword.getText().toString())) {
				DialogUtils.showToast(this,
						getString(R.string.OTKoldPasswordIsEmpty));
			} else if (StringUtil.isEmpty(upnewpassword.getText().toString())) {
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
				Log.d(TAG, "Start revise password...");
				new SDKAPITasks.RevisePasswordTask(this, AccountUtils.getInstance()
						.getUserCallBack()).execute(originalpassword
						.getText().toString(), upnewpassword.getText()
						.toString());
			}
		} else if (id == this.customerService.getId()) {
			DataUtil.sendEmail(this);
		} else if (id == this.back.getId()) {
			// When logged in, the icon returns to the account screen LoginUserActivity, otherwise
			// to the new-user login screen; both paths finish this activity.
			if (SDKUtils.getInstance().isLogin()) {
				Intent intent = new Intent(this, LoginUserActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
				finish();
			} else {
				Intent intent = new Intent(this, LoginNewUserActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
				finish();
			}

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
