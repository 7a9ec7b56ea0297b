/*
 * Shows a full-screen WebView page with a title and a close button, without any payment-result
 * handling. initPlatform configures the WebView and installs a client that shows a loading spinner
 * while pages load. It then either loads the URL plainly or POSTs postView as the request body.
 * The close button just finishes the activity.
 */
package com.talrevik.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrevik.R;
import com.talrevik.common.utils.StringUtil;

import cz.msebera.android.httpclient.util.EncodingUtils;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewCenterActivity extends Activity implements View.OnClickListener
{
    public static final String POST_VIEW = "postView";
    public static final String LOAD_URL = "loadURL";
    public static final String TITLE_STR = "title";
    private ImageView close;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.talrevik_webview_center);
        initPlatform();
    }

    private void initPlatform()
    {
        close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(this);
        WebView webView = (WebView) findViewById(R.id.webview_center);
        TextView titleTxt = (TextView) findViewById(R.id.title);

        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The client is installed before any load so that it receives the first onPageStarted. Its
        // constructor already shows the spinner.
        webView.setWebViewClient(new WebViewClientCenter(this));

        String postView = getIntent().getExtras().getString(POST_VIEW);
        String loadUrl = getIntent().getExtras().getString(LOAD_URL);
        String title = getIntent().getExtras().getString(TITLE_STR);
        titleTxt.setText(title);
        // With an empty postView, the URL is loaded as a GET, and only if it is non-empty;
        // otherwise nothing loads and the spinner stays up. Unlike the payment activity, a
        // non-empty postView is not appended as a query. Instead it is sent as a POST body to
        // loadUrl.
        if (StringUtil.isEmpty(postView))
        {
            if (!StringUtil.isEmpty(loadUrl))
            {
                webView.loadUrl(loadUrl);
            }
        }
        else
        {
            // postView is encoded as UTF-8 bytes, so for example "a=1&b=2" is sent unchanged as
            // the form body.
            webView.postUrl(loadUrl, EncodingUtils.getBytes(postView, "UTF-8"));
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == close.getId())
        {
            // Closing sends no result anywhere.
            finish();
        }
    }

    private class WebViewClientCenter extends WebViewClient
    {
        private final ProgressDialog pdialog;

        WebViewClientCenter(Context context)
        {
            // Shown immediately and not cancelable, so only a finished or failed load hides it.
            pdialog = ProgressDialog.show(context, "", context.getString(R.string.com_talrevik_loading_text), true);
            pdialog.setCancelable(false);
            pdialog.setMax(100);
            pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            if (!pdialog.isShowing())
            {
                pdialog.show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            if (pdialog.isShowing())
            {
                pdialog.dismiss();
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            super.onReceivedError(view, request, error);
            // The spinner is dismissed on a load error, but the page area stays as the WebView
            // leaves it.
            if (pdialog.isShowing())
            {
                pdialog.dismiss();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            // Any certificate error cancels the load without prompting.
            handler.cancel();
        }

    }
}
