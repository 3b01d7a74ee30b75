/*
 * Click handler that finishes the WebView activity, used as its back action.
 */
package com.quatevex.bussystem.activity;

import android.view.View;

class WebViewBackListener implements View.OnClickListener {
    final WebViewActivity activity;

    WebViewBackListener(WebViewActivity webViewActivity) {
        activity = webViewActivity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
