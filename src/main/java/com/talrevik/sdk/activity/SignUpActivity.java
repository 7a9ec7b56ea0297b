/*
 * Registers a new account by email and password. The user enters the email and the password twice
 * and must tick the terms box; the policy text opens a pop-up through DialogUtils and customer
 * service opens an email. When every check passes, a RegisterTask gets the email and password and
 * reports to the user callback kept by AccountUtils, and the screen stays open. The back icon
 * returns to LoginNewUserActivity and finishes this one, and the hardware back key is swallowed.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrevik.R;
import com.talrevik.common.utils.DataUtil;
import com.talrevik.common.utils.DialogUtils;
import com.talrevik.common.utils.StringUtil;
import com.talrevik.sdk.api.SDKAPITasks;
import com.talrevik.sdk.utils.AccountUtils;

public class SignUpActivity extends Activity implements OnClickListener {
	private ImageView back;

	private Button signupButton;

	private EditText email;
	private EditText uppassword;
	private EditText confirmpassword;
	private CheckBox agree;

	private TextView policy;
	private TextView customerService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.talrevik_signupactivity);
		initPlatform();
	}

	private void initPlatform() {
		back = (ImageView) this.findViewById(R.id.back);
		back.setOnClickListener(this);

		signupButton = (Button) this.findViewById(R.id.signupbutton);
		signupButton.setOnClickListener(this);

		// The email field is left as plain text, while the two password fields below are masked.
		email = (EditText) this.findViewById(R.id.email);

		uppassword = (EditText) findViewById(R.id.uppassword);
		uppassword.setTypeface(Typeface.DEFAULT);
		uppassword.setTransformationMethod(new PasswordTransformationMethod());
		confirmpassword = (EditText) findViewById(R.id.confirmpassword);
		confirmpassword.setTypeface(Typeface.DEFAULT);
		confirmpassword
				.setTransformationMethod(new PasswordTransformationMethod());

		agree = (CheckBox) this.findViewById(R.id.checkBoxagree);

		policy = (TextView) findViewById(R.id.policy);
		policy.setOnClickListener(this);
		customerService = (TextView) findViewById(R.id.customerService);
		customerService.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == this.back.getId()) {
			Intent intent = new Intent(this, LoginNewUserActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
			finish();
		} else if (v.getId() == this.signupButton.getId()) {
			// Checks stop at the first failure: empty email, email format, password pattern, match
			// with the confirmation, empty confirmation, then the terms box, so an unticked box is
			// reported only once all fields are valid.
			if (StringUtil.isEmpty(email.getText().toString())) {
				DialogUtils.showToast(this,
						getString(R.string.OTKAccountIsEmpty));
			} else if (!email.getText().toString()
					.matches("^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")) {
				DialogUtils.showToast(this,
						getString(R.string.OTKAccountIsIncorrect));
			} else if (!uppassword.getText().toString()
					.matches("^([A-Za-z]|[0-9]){6,20}$")) {
				// An empty password lands here because the pattern needs at least 6 characters;
				// there is no separate empty check for it.
				DialogUtils.showToast(this,
						getString(R.string.OTKPleaseEnterASixToSixteenDigitPassword));
			} else if (!uppassword.getText().toString()
					.equals(confirmpassword.getText().toString())) {
				DialogUtils.showToast(this,
						getString(R.string.OTKPasswordIncorrectPleaseEnterAgain));
			} else if ("".equals(confirmpassword.getText().toString())) {
				DialogUtils.showToast(this,
						getString(R.string.OTKReEnterPasswordCannotBeEmpty));
			} else if (!agree.isChecked()) {
				DialogUtils.showToast(this,
						getString(R.string.Pleaseagreetotheterms));
			} else {
				// The email is sent as typed without trimming, but leading or trailing spaces
				// would already have failed the format check.
				new SDKAPITasks.RegisterTask(this, AccountUtils.getInstance()
						.getUserCallBack()).execute(email.getText()
						.toString(), uppassword.getText().toString());
			}
		} else if (v.getId() == this.policy.getId()) {
			// 条款
			DialogUtils.createPopWindow(this,
					getString(R.string.policy),
					getString(R.string.notice_iagree),
					getString(R.string.SDKTERMOFSERVICE1));
		} else if (v.getId() == this.customerService.getId()) {
			// 客服
			DataUtil.sendEmail(this);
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
