/*
 * Shows the stored current user and sends the player on to the next account screen. onCreate sets
 * a full-screen window and layout, then initPlatform finds the views, attaches this activity as
 * click listener, builds the account drop-down and fills the title and bind area through
 * setCurAccountName. The showList flag is the state shared between taps on the name row and picks
 * in the drop-down, and it keeps the arrow and row background in step. Bind, password change and
 * logout start the next activity with a slide animation and finish this one. Entering the game
 * starts a quick-login task and finishes at once, customer service leaves the screen open, and the
 * back key is swallowed.
 */
package com.talrevik.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrevik.R;
import com.talrevik.common.utils.DataUtil;
import com.talrevik.common.utils.UserDataUtil;
import com.talrevik.sdk.adapter.AccountListAdapter;
import com.talrevik.sdk.adapter.AccountListAdapter.IOnItemSelectListener;
import com.talrevik.sdk.api.SDKAPITasks;
import com.talrevik.sdk.utils.AccountUtils;
import com.talrevik.sdk.widget.AccountPopWindow;
import com.talrevik.user.bean.User;

public class LoginUserActivity extends Activity implements OnClickListener, IOnItemSelectListener {
	private static final String TAG = "LoginUserActivity";
	private TextView title;
	private TextView bindAccountTip;
	private TextView customerService;
	private Button bindButton;
	private Button reviseButton;
	private Button enterGameButton;
	private Button logoutButton;
	private ImageView arrowDown;
	private RelativeLayout curAccountNameLayout;

	/**
	 * Drop-down of stored accounts anchored under curAccountNameLayout; it reports picks back
	 * through onItemClick because this activity is set as its item listener.
	 */
	private AccountPopWindow accountPopWindow;

	/**
	 * 账号列表是否是显示状态
	 */
	private boolean showList = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.talrevik_loginuseractivity);
		initPlatform();
	}

	private void initPlatform() {
		curAccountNameLayout = (RelativeLayout) this
				.findViewById(R.id.curAccountNameLayout);
		curAccountNameLayout.setOnClickListener(this);

		arrowDown = (ImageView) this.findViewById(R.id.cur_account_arrow_down);
		title = (TextView) findViewById(R.id.curaccountname);
		bindAccountTip = (TextView) findViewById(R.id.bindAccountTip);
		customerService = (TextView) findViewById(R.id.customerService);
		customerService.setOnClickListener(this);
		bindButton = (Button) findViewById(R.id.bindbutton);
		bindButton.setOnClickListener(this);
		reviseButton = (Button) findViewById(R.id.revisepassword);
		reviseButton.setOnClickListener(this);
		enterGameButton = (Button) findViewById(R.id.entergamebutton);
		enterGameButton.setOnClickListener(this);
		logoutButton = (Button) findViewById(R.id.logoutbutton);
		logoutButton.setOnClickListener(this);

		AccountListAdapter adapter = new AccountListAdapter(this);
		accountPopWindow = new AccountPopWindow(this);
		accountPopWindow.setAccountListAdapter(adapter);
		accountPopWindow.setItemSelectListener(this);
		accountPopWindow.setWidth(LayoutParams.WRAP_CONTENT);
		accountPopWindow.setHeight(LayoutParams.WRAP_CONTENT);
		accountPopWindow.setBackgroundDrawable(this
				.getDrawable(R.drawable.talrevik_popupwindow_bg));
		accountPopWindow.update();

		// Runs last so every view it touches has already been found; with no current user it
		// finishes the activity while still inside onCreate.
		setCurAccountName();
	}

	/**
	 * Reads UserDataUtil's current user; bind status 0 or 1 offers binding, and any other value
	 * treats the account as bound and offers a password change instead.
	 */
	private void setCurAccountName() {
		User curUser = UserDataUtil.getInstance().getCurUser();
		if (null == curUser) {// 没有当前用户时转到新用户登录界面
			gotoLoginNewUserActivity();
		} else {
			int iBindStatus = curUser.getBindStatus();
			String curAccountShowName = UserDataUtil.getInstance().getCurUser()
					.getShowName();
			if (iBindStatus == 0 || iBindStatus == 1) {
				bindButton.setVisibility(View.VISIBLE);
				reviseButton.setVisibility(View.GONE);
				bindAccountTip.setText(this.getString(R.string.bindtxt));
			} else {// 显示已绑定账号
				String bindTip = this.getString(R.string.already_bind_talrevik_account);
				// Only status 2 appends the email on a second line; for example, status 3 shows
				// just the already-bound text.
				if (iBindStatus == 2) {
					bindTip += "\n" + UserDataUtil.getInstance().getCurUser().getEmail();
				}
				bindAccountTip.setText(bindTip);
				bindButton.setVisibility(View.GONE);
				reviseButton.setVisibility(View.VISIBLE);
			}
			title.setText(curAccountShowName);
		}

	}

	/**
	 * Stores the new state, then swaps the arrow and row background; only the true branch calls
	 * showAsDropDown, with zero offsets so the list sits directly under the row, while the false
	 * branch only restores the arrow and background.
	 */
	private void showAccountList(boolean showList) {
		this.showList = showList;
		if (this.showList) {
			arrowDown.setImageDrawable(this
					.getDrawable(R.drawable.com_talrevik_sdk_up));
			curAccountNameLayout
					.setBackgroundResource(R.drawable.talrevik_popupwindow_bg);
			accountPopWindow.showAsDropDown(curAccountNameLayout, 0, 0);
		} else {
			arrowDown.setImageDrawable(this
					.getDrawable(R.drawable.com_talrevik_sdk_down));
			curAccountNameLayout
					.setBackgroundResource(R.drawable.talrevik_txt_taba);
		}
	}

	@Override
	protected void onResume() {
		super.onResume(); // Always call the superclass method first
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == this.customerService.getId()) {
			DataUtil.sendEmail(this);
		} else if (v.getId() == this.bindButton.getId()) {
			Intent intent = new Intent(this, BindAccountActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
			finish();
		} else if (v.getId() == this.logoutButton.getId()) {
			gotoLoginNewUserActivity();
		} else if (v.getId() == this.enterGameButton.getId()) {
			// 快速登录
			new SDKAPITasks.QuickLoginTask(this, AccountUtils.getInstance()
					.getUserCallBack()).execute();

			// Finishes right after execute without waiting; the login result goes to the user
			// callback held by AccountUtils.
			finish();
		} else if (v.getId() == this.reviseButton.getId()) {
			Intent intent = new Intent(this, RevisePasswordActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
			finish();
		} else if (v.getId() == this.curAccountNameLayout.getId()) {
			// Toggles the list: a tap while it is shown passes false, otherwise true.
			showAccountList(!showList);
		}
	}

	/**
	 * Shared by the logout button and the no-current-user case; the slide animation is set before
	 * finish.
	 */
	private void gotoLoginNewUserActivity() {
		Intent intent = new Intent(this, LoginNewUserActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		finish();
		
	}

	// Activity回调，屏蔽返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super leaves the back press unhandled, so the activity
		// stays open; other keys get default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(int position) {
		Log.i(TAG, "列表被点击:" + position);
		showAccountList(false);
		setCurAccountName();

	}

}
