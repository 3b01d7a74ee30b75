/*
 * Shows a URL in a WebView, with a header title and a load progress bar. Callers use start, which
 * passes the URL, the title and two flags as extras. initView copies the flags into fields before
 * initWebView loads the page, so the callbacks can read them. The chrome client drives the
 * progress bar and can fill an empty header with the page title. When the pageTitle flag is set,
 * the view client hides the WebView while a page loads. The back key either steps back through
 * history or closes the screen, depending on isFinish.
 */
package com.quatevex.bussystem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends BaseActivity
{
	/**
	 * These extra keys must match the ones read in initView and initWebView. isFinish makes back
	 * close the screen, and pageTitle enables the page-title and hide-while-loading behaviour.
	 */
	public static void start(Context context, String url, String title, boolean isFinish, boolean pageTitle)
	{
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("isFinish", isFinish);
		intent.putExtra("pageTitle", pageTitle);
		context.startActivity(intent);
	}

	WebView webView;
	ProgressBar progressBar;
	RelativeLayout contentLayout;

	private WebChromeClient chromeClient = new WebChromeClient()
	{
		public void onReceivedIcon(WebView view, Bitmap icon)
		{
		}

		public void onReceivedTitle(WebView view, String title)
		{
			// The header is filled only when it is still empty, so a non-empty title passed to
			// start is kept and the page title is used only in its place.
			if (showPageTitle && TextUtils.isEmpty(((TextView) findViewById(R.id.header_text)).getText().toString()))
			{
				((TextView) findViewById(R.id.header_text)).setText(title);
			}
		}

		public void onProgressChanged(WebView view, int newProgress)
		{
			// At 100 the bar is hidden. Any lower value shows it again, so each later navigation
			// brings the bar back.
			if (newProgress == 100)
			{
				progressBar.setVisibility(View.GONE);
			} else
			{
				if (progressBar.getVisibility() == View.GONE)
					progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	};
	private boolean finishOnBack;
	boolean showPageTitle;

	private WebViewClient viewClient = new WebViewClient()
	{
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// With showPageTitle set, the WebView stays hidden from page start until
			// onPageFinished makes it visible again.
			if (showPageTitle)
			{
				view.setVisibility(View.GONE);
			}
		}

		public void onPageFinished(WebView view, String url)
		{

			try
			{
				if (showPageTitle)
				{
					view.setVisibility(View.VISIBLE);
				}
			} catch (Exception e)
			{
			}
		}

		// Returning false lets this WebView load every navigated URL itself.
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			return false;
		}
	};

	private void initWebView()
	{
		findViewById(R.id.header_back).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		((TextView) findViewById(R.id.header_text)).setText(getIntent().getStringExtra("title"));
		webView = (WebView) findViewById(R.id.detail_web);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setDomStorageEnabled(true);
		contentLayout = (RelativeLayout) findViewById(R.id.contentLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		webView.requestFocus();
		webView.setWebChromeClient(chromeClient);
		webView.setWebViewClient(viewClient);

		// The bar is made visible before loadUrl, so it shows before the first progress callback
		// arrives.
		progressBar.setVisibility(View.VISIBLE);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void initView()
	{
		setContentView(R.layout.activity_webview);
		// The flags are read before initWebView starts loading, because the clients check
		// showPageTitle during the load.
		finishOnBack = getIntent().getBooleanExtra("isFinish", false);
		showPageTitle = getIntent().getBooleanExtra("pageTitle", false);
		initWebView();
	}

	@Override
	protected void handleFinishIntent(Intent intent)
	{
		finish();
	}

	@Override
	public void onBackPressed()
	{
		// isFinish matters only when there is history; when it is set, back closes the screen
		// instead of going back one page. With no history, the default back handling runs.
		if (webView.canGoBack())
		{
			if (finishOnBack)
			{
				finish();
			} else
			{
				webView.goBack();
			}
		} else
			super.onBackPressed();
	}

	@Override
	protected void onDestroy()
	{
		// The WebView is removed from frameLayout and destroyed before super.onDestroy runs.
		FrameLayout layout = (FrameLayout) findViewById(R.id.frameLayout);
		layout.removeView(webView);
		webView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
}
