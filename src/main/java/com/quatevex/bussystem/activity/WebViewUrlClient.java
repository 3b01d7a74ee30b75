/*
 * WebView client that swaps the page for a failure message when loading fails and handles tel:
 * links itself. tel: links open the system dialer with the value returned by
 * InputChecks.extractDigits, or show a cannot_call toast when that value is empty.
 */
package com.quatevex.bussystem.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quatevex.bussystem.R;
import com.quatevex.util.InputChecks;

class WebViewUrlClient extends WebViewClient {
    final WebViewActivity activity;

    WebViewUrlClient(WebViewActivity webViewActivity) {
        activity = webViewActivity;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The WebView is hidden and the loading container shows webview_load_error instead of the
        // broken page.
        activity.webView.setVisibility(View.GONE);
        activity.loadingContainer.setVisibility(View.VISIBLE);
        ((TextView) activity.findViewById(R.id.loading_failure_text)).setText(R.string.webview_load_error);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean handled = false;
        if (url.startsWith("tel:")) {
            String digits = InputChecks.extractDigits(url);
            if (!TextUtils.isEmpty(digits)) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + digits));
                activity.startActivity(intent);
            } else {
                activity.showToast(false, R.string.cannot_call);
            }
            // Returning true for every tel: URL, even one with no usable number, keeps the WebView
            // from trying to load it. Other URLs return false and load in the WebView.
            handled = true;
        }
        return handled;
    }
}
