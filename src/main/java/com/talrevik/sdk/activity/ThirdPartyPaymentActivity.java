/*
 * Shows a full-screen WebView payment page and turns its outcome into one call on the callback
 * held by PaymentUtils, then closes. onCreate builds the layout, and initPlatform reads the title,
 * URL and optional query text from the launching intent's extras, configures the WebView and
 * installs WebViewClientCenter. That client checks each finished page URL and reports success or
 * failure through an inner callback that forwards to onPayCallback. The close button also goes to
 * onPayCallback, with a close result. onPayCallback is the single exit point: it picks the outer
 * callback method by a numeric code and finishes the activity.
 */
package com.talrevik.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrevik.R;
import com.talrevik.common.utils.PaymentUtils;
import com.talrevik.common.utils.StringUtil;
import com.talrevik.sdk.center.callback.TalreVikInnerCallback;

@SuppressLint("SetJavaScriptEnabled")
public class ThirdPartyPaymentActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "ThirdPartyPaymentActivity";
	/**
	 * Intent extra key for query text appended to the LOAD_URL value; for example, a URL u with
	 * postView "a=1&b=2" loads u + "?a=1&b=2".
	 */
	public static final String POST_VIEW = "postView";
	public static final String LOAD_URL = "loadURL";
	public static final String TITLE_STR = "title";
	private ImageView close;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws when
		// the content is already set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.talrevik_webview_center);
		initPlatform();
	}

	private void initPlatform() {
		close = (ImageView) findViewById(R.id.close);
		close.setOnClickListener(this);
		WebView webView = (WebView) findViewById(R.id.webview_center);
		TextView titleTxt = (TextView) findViewById(R.id.title);
		// The launching intent must carry extras; each key may be absent and then reads as null.
		String postView = getIntent().getExtras().getString(POST_VIEW);
		String loadUrl = getIntent().getExtras().getString(LOAD_URL);
		String title = getIntent().getExtras().getString(TITLE_STR);
		titleTxt.setText(title);
		// A non-empty postView is always joined with "?", even if loadUrl already has a query
		// part.
		if (!TextUtils.isEmpty(postView)) {
			loadUrl += ("?" + postView);
		}

		WebSettings webSettings = webView.getSettings();
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // setAcceptThirdPartyCookies exists only from Lollipop on, so older versions fall back to
        // accepting cookies globally.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }
		// The inner callback maps page results to the codes that onPayCallback uses: success is 1
		// and fail is 0.
		webView.setWebViewClient(new WebViewClientCenter(this,
				new TalreVikInnerCallback() {
					@Override
					public void success(String state) {
						onPayCallback(1, state);
					}

					@Override
					public void fail(String state) {
						onPayCallback(0, state);
					}
				}));
		// 加载支付界面
		if (!StringUtil.isEmpty(loadUrl)) {
			// If the URL is empty, nothing loads and the spinner shown by the client's constructor
			// stays up, because no page event ever dismisses it.
			webView.loadUrl(loadUrl);
		}
	}

	/**
	 * Codes are -1 for close, 0 for fail and 1 for success; any other code calls nothing. The
	 * activity finishes in every case, even when no outer callback is registered.
	 */
	private void onPayCallback(int type, String res) {
		if (PaymentUtils.getInstance().getCallback() != null) {
			if (type == -1) {
				PaymentUtils.getInstance().getCallback().payClose(res);
			} else if (type == 0) {
				PaymentUtils.getInstance().getCallback().payFail(res);
			} else if (type == 1) {
				PaymentUtils.getInstance().getCallback().paySucess(res);
			}
		}
		this.finish();
	}

	/**
	 * Owns the loading spinner for the page and turns result URLs into callbacks on payCallBack.
	 */
	private class WebViewClientCenter extends WebViewClient {
		private static final String TAG = "WebViewClientCenter";
		private final ProgressDialog pdialog;
		private TalreVikInnerCallback payCallBack;
		private Context context;

		public WebViewClientCenter(Context context,
								   TalreVikInnerCallback payCallBack) {
			this.payCallBack = payCallBack;
			this.context = context;
			// ProgressDialog.show displays the spinner at once, so it is visible from client
			// construction until the first page finishes or fails. Because it is not cancelable,
			// Back cannot hide it.
			pdialog = ProgressDialog.show(context, "",
					context.getString(R.string.com_talrevik_loading_text), true);
			pdialog.setCancelable(false);
			pdialog.setMax(100);
			pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (!pdialog.isShowing()) {
				pdialog.show();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Log.i(TAG, "onPageFinished===" + url);
			if (pdialog.isShowing()) {
				pdialog.dismiss();
			}
			/**
			 * 当发现支付成功界面，则从这里回调
			 */
			if (url.contains("pay/success")) {
				payCallBack.success("");
			} else if (url.contains("pay/fail")) {// 支付失败
				payCallBack.fail("");
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every navigation is loaded in this same WebView and reported as handled, so links
			// never leave for another app.
			view.loadUrl(url);
			Log.i(TAG, "shouldOverrideUrlLoading===" + url);
			return true;

		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request,
				WebResourceError error) {
			// On a load error, only the spinner is dismissed; the activity stays open and no
			// payment result is sent.
			if (pdialog.isShowing()) {
				pdialog.dismiss();
			}
			Log.i(TAG, "onReceivedError:" + error.toString());
			super.onReceivedError(view, request, error);
		}

		@Override
		public void onReceivedSslError(final WebView view,final SslErrorHandler handler, SslError error) {
				Log.e(TAG, "onReceivedSslError:"+error.toString());
				// Any certificate error cancels the load without asking the user, and no payment
				// callback is made here.
				handler.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the close image reacts, and it reports a close with an empty state before
		// finishing.
		if (v.getId() == close.getId()) {
			onPayCallback(-1,"");
		}
	}
}
