/*
 * Lists the payment channels from the SDK init parameters as tappable images in a table.
 * initPlatform builds a row for each channel and uses each channel number as its image's view id,
 * so onClick can tell the close icon from a channel by id alone. A channel tap hands that number
 * to PaymentUtils and closes the screen, while the close icon only closes it.
 */
package com.talrevik.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.talrevik.R;
import com.talrevik.common.utils.PaymentUtils;
import com.talrevik.common.utils.ResourceUtil;
import com.talrevik.sdk.utils.SDKUtils;

/**
 * 支付方式选择界面，每个支付渠道显示为一张图片.
 */
public class PaymentTypeActivity extends Activity implements OnClickListener {
	private static final String TAG = "PaymentTypeActivity";
	private ImageView close;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.talrevik_paymenttypeactivity);
		initPlatform();
	}

	private void initPlatform() {

		close = (ImageView) findViewById(R.id.close);
		close.setOnClickListener(this);

		TableLayout tTableLayout = (TableLayout) findViewById(R.id.payChannelTableLayout);
		int[] channels = SDKUtils.getInstance().getInfo().getInitParams().getPayChannelList();
		// A null or empty channel list leaves the table empty, so only the close icon works.
		if (null != channels && channels.length > 0) {
			int channelCount = channels.length;
			final int colCount = 1;
			Log.d(TAG, "channel count: " + channelCount);
			TableRow tTableRow = null;
			for (int i = 0; i < channelCount; i++) {
				// With colCount 1, i % 1 is always 0, so every channel starts a new row with an 8
				// dp bottom margin and a 15 dp left margin; the 8 dp left-margin branch is only
				// reached if colCount is raised.
				if (i % colCount == 0) {
					tTableRow = new TableRow(this);
					TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					rowParams.bottomMargin = ResourceUtil.dps(
							SDKUtils.getInstance().appContext, 8);
					tTableRow.setLayoutParams(rowParams);
					tTableLayout.addView(tTableRow);
					Log.d(TAG, "add table row ");
				}
				int payChannel = channels[i];
				ImageView tImageView = new ImageView(this);
				// 以渠道编号作为控件id，点击时据此选择支付方式
				tImageView.setId(payChannel);
				TableRow.LayoutParams tParams = new TableRow.LayoutParams(
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				if (i % colCount == 0) {
					tParams.leftMargin = ResourceUtil.dps(
							SDKUtils.getInstance().appContext, 15);
				} else {
					tParams.leftMargin = ResourceUtil.dps(
							SDKUtils.getInstance().appContext, 8);
				}
				tImageView.setLayoutParams(tParams);
				// For channel 5 this looks up the drawable com_talrevik_pay_5 in this package.
				String resName = "com_talrevik_pay_" + payChannel;
				// getIdentifier returns 0 when no drawable named com_talrevik_pay_<channel>
				// exists; such a channel gets an empty image.
				int resid = getResources().getIdentifier(resName, "drawable",
						getPackageName());
				tImageView.setImageResource(resid);
				// Width and height are changed on the params object after the first
				// setLayoutParams, so it is applied again below to size each image at 235 by 60
				// dp.
				tParams.width = ResourceUtil.dps(SDKUtils.getInstance().appContext,
						235);
				tParams.height = ResourceUtil.dps(SDKUtils.getInstance().appContext,
						60);
				tImageView.setLayoutParams(tParams);
				tImageView.setOnClickListener(this);
				tTableRow.addView(tImageView);
				Log.d(TAG, "add image");
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == this.close.getId()) {
			finish();
		} else {
			// Any id other than the close icon's is taken as a channel number set in initPlatform.
			PaymentUtils.getInstance().onPaymentTypeSelected(id);
			finish();
		}
	}

}
