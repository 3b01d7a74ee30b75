package com.quatevex.bussystem.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.quatevex.bussystem.R;

/**
 * Chrome client for WebViewActivity that drives the load progress bar and optionally copies page
 * titles into the browser_title view.
 */
class WebViewChromeClient extends WebChromeClient {
    final WebViewActivity activity;

    WebViewChromeClient(WebViewActivity webViewActivity) {
        activity = webViewActivity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Every progress value is shown, and the bar is hidden once it reaches 100. Nothing here
        // makes it visible again.
        activity.progressBar.setProgress(newProgress);
        if (newProgress == 100)
            activity.progressBar.setVisibility(View.GONE);
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // When showPageTitle is false, titles are ignored and the title view keeps its text.
        if (activity.showPageTitle) {
            TextView titleView = (TextView) activity.findViewById(R.id.browser_title);
            titleView.setText(title);
        }
        super.onReceivedTitle(view, title);
    }
}
