/*
 * Full-screen form that binds an email and password to the current account. Tapping bind checks
 * the fields in a fixed order and stops at the first failure with a toast; only when every check
 * passes does it start UserBindTask with the shared user callback from AccountUtils. The on-screen
 * back icon returns to LoginUserActivity when SDKUtils reports a login and to LoginNewUserActivity
 * otherwise. Because the hardware back key is swallowed, the icon is the only way back.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.talrevik.R;
import com.talrevik.common.utils.DataUtil;
import com.talrevik.common.utils.DialogUtils;
import com.talrevik.common.utils.StringUtil;
import com.talrevik.sdk.api.SDKAPITasks;
import com.talrevik.sdk.utils.AccountUtils;
import com.talrevik.sdk.utils.SDKUtils;

public class BindAccountActivity extends Activity implements OnClickListener {

	private Button bindbutton;
	private TextView email;
	private TextView uppassword;
	private TextView confirmpassword;
	private TextView policy;
	private TextView customerService;
	private ImageView back;
	private CheckBox checkBoxagree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.talrevik_bindactivity);

		initPlatform();
	}

	/**
	 * Looks up and wires the views; both password fields mask their input with a
	 * PasswordTransformationMethod and are given the default typeface.
	 */
	private void initPlatform() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		
		policy = (TextView) findViewById(R.id.policy);
		policy.setOnClickListener(this);
		
		customerService = (TextView) findViewById(R.id.customerService);
		customerService.setOnClickListener(this);

		bindbutton = (Button) findViewById(R.id.bindbutton);
		bindbutton.setOnClickListener(this);
		email = (TextView) findViewById(R.id.email);
		uppassword = (TextView) findViewById(R.id.uppassword);
		confirmpassword = (TextView) findViewById(R.id.confirmpassword);
		uppassword.setTypeface(Typeface.DEFAULT);
		uppassword.setTransformationMethod(new PasswordTransformationMethod());
		confirmpassword.setTypeface(Typeface.DEFAULT);
		confirmpassword
				.setTransformationMethod(new PasswordTransformationMethod());
		checkBoxagree = (CheckBox) findViewById(R.id.checkBoxagree);
	}

	@Override
	public void onClick(View v) {
		// Handled in its own if, outside the chain below; the chain then matches nothing else for
		// this view, since each branch compares a different view id.
		if (v.getId() == customerService.getId()) {
			DataUtil.sendEmail(this);
		}
		
		if (v.getId() == back.getId()) {
			if(SDKUtils.getInstance().isLogin()){
				startActivity(new Intent(BindAccountActivity.this,LoginUserActivity.class));
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				finish();
			}else{
				startActivity(new Intent(BindAccountActivity.this,LoginNewUserActivity.class));
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				finish();
			}
		}else if (v.getId() == policy.getId()) {
			DialogUtils.createPopWindow(BindAccountActivity.this, getString(R.string.policy),getString(R.string.notice_iagree) , getString(R.string.SDKTERMOFSERVICE1));
			
		}else if (v.getId() == bindbutton.getId()) {
            // Checks run in this order: empty email, email format, empty password, password
            // mismatch, empty confirmation, terms checkbox. The first failure shows its message
            // and returns.
            if (StringUtil.isEmpty(email.getText().toString())) {
            	DialogUtils.showToast(BindAccountActivity.this,
                        this.getString(R.string.OTKAccountIsEmpty));
                return;
            }

            if (!email.getText().toString().matches("^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")) {
            	DialogUtils.showToast(BindAccountActivity.this,
                        this.getString(R.string.OTKAccountIsIncorrect));
                return;
            }

            if (StringUtil.isEmpty(uppassword.getText().toString())) {
            	DialogUtils.showToast(BindAccountActivity.this,
                        this.getString(R.string.OTKPasswordIsEmpty));
                return;
            }

            if (!uppassword.getText().toString().equals(confirmpassword.getText().toString())){
            	DialogUtils.showToast(BindAccountActivity.this,
                        this.getString(R.string.OTKPasswordIncorrectPleaseEnterAgain));
                return;
            }

            if (StringUtil.isEmpty(confirmpassword.getText().toString())) {
            	DialogUtils.showToast(BindAccountActivity.this,
                        this.getString(R.string.OTKReEnterPasswordCannotBeEmpty));
                return;
            }

            if (!checkBoxagree.isChecked()) {
            	DialogUtils.showToast(
                        BindAccountActivity.this,
                        this.getString(R.string.Pleaseagreetotheterms));
                return;
            }

			// The email and password are passed as task arguments in that order; the outcome is
			// reported through the AccountUtils user callback.
			new SDKAPITasks.UserBindTask(this, AccountUtils.getInstance()
					.getUserCallBack()).execute(email.getText()
					.toString(), uppassword.getText().toString());
		}

	}
	
	/**
	 * Returns false without calling super, so the system back action never runs on this screen.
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
