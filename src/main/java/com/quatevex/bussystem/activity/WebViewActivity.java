/*
 * Shared in-app browser. start puts the url, title and two flags into an intent, initViews reads
 * them, and initWebView turns on JavaScript, file access and DOM storage, attaches the chrome and
 * page clients and loads the url. The isFinish flag decides whether back closes the screen or
 * steps back through the page history.
 */
package com.quatevex.bussystem.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatevex.bussystem.R;

/**
 * @ClassName: WebViewActivity
 * @Description:加载网页的公用界面
 */
@SuppressLint({ "SetJavaScriptEnabled" })
public class WebViewActivity extends BaseActivity {

	WebView webView;
	ProgressBar progressBar;
	RelativeLayout loadingContainer;
	// Read from the isFinish extra; when it is true, back closes the screen even if the page has
	// history.
	private boolean finishOnBack;
	boolean showPageTitle;

	// Both clients are built when the fields are set up, before initViews assigns webView and
	// progressBar.
	private WebChromeClient chromeClient = new WebViewChromeClient(this);

	private WebViewClient viewClient = new WebViewUrlClient(this);

	private void initWebView() {
		findViewById(R.id.button_finish).setOnClickListener(new WebViewBackListener(this));
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.text_title)).setText(title);

		webView = (WebView) this.findViewById(R.id.help_web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setDomStorageEnabled(true);

		loadingContainer = (RelativeLayout) findViewById(R.id.loading_layout);

		progressBar = (ProgressBar) this
				.findViewById(R.id.progress_horizontal);
		webView.requestFocus();
		webView.setWebChromeClient(chromeClient);
		webView.setWebViewClient(viewClient);

		// The bar is made visible before loadUrl, so progress shows from the first request.
		progressBar.setVisibility(View.VISIBLE);

		// 加载url
		String url = getIntent().getStringExtra("url");
		webView.loadUrl(url);
	}

	/**
	 * @Title: start  
	 * @Description: 打开网页界面  
	 */
	static public void start(Context context, String url, String title,
			boolean isFinish, boolean showPageTitle) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("isFinish", isFinish);
		intent.putExtra("pageTitle", showPageTitle);
		context.startActivity(intent);
	}

	@Override
	protected void handleIntent(Intent intent) {
		finish();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_web_view);
		finishOnBack = getIntent().getBooleanExtra("isFinish", false);
		showPageTitle = getIntent().getBooleanExtra("pageTitle", false);
		initWebView();
	}

	@Override
	public void onBackPressed() {
		// With no page history, back falls through to the default behaviour; with history,
		// finishOnBack chooses between closing and going back one page.
		if (webView.canGoBack()) {
			if (finishOnBack) {
				finish();
			} else {
				webView.goBack();
			}
		} else {
			super.onBackPressed();
		}
	}

	// The WebView is taken out of its container before destroy, so it is not destroyed while still
	// attached to the window.
	@Override
	protected void onDestroy() {
		((FrameLayout) findViewById(R.id.web_view_container))
				.removeView(webView);
		webView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
