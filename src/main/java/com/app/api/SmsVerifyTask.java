/*
 * Checks a code against a transaction index with request 6006 on /sms. After api.checkNetwork
 * passes, it sends the cached or rebuilt body, parses the reply with JsonParser.parseResult and
 * notifies api.listener. A failed network check returns early, and exceptions go to
 * api.reportError.
 */
package com.app.api;

import android.text.TextUtils;

import com.quatevex.api.BaseRecord;

import org.json.JSONObject;

class SmsVerifyTask implements Runnable {
    final ApiClient api;
    private final String cachedBody;
    private final String transactionIndex;
    private final String code;

    SmsVerifyTask(ApiClient api, String cachedBody, String transactionIndex,
            String code) {
        this.api = api;
        this.cachedBody = cachedBody;
        this.transactionIndex = transactionIndex;
        this.code = code;
    }

    @Override
    public void run() {
        try {
            if (!api.checkNetwork(6006))
                return;

            // A non-empty cached body is resent unchanged; otherwise it is built from the
            // transaction index and code.
            String body = cachedBody;
            if (TextUtils.isEmpty(cachedBody)) {
                body = RequestBuilder.buildCheckRequest(transactionIndex, code);
            }

            String response = HttpHelper.post("/sms", "6006", body);

            if (api.listener != null) {
                if (!TextUtils.isEmpty(response)) {
                    BaseRecord result = JsonParser.parseResult(new JSONObject(response));
                    // The same body that was sent is passed to handleResponse, and the listener
                    // gets "-30000" only when that call returns true.
                    if (api.handleResponse(6006, body, result)) {
                        api.listener.onResult(6006, "-30000", result);
                    }
                } else {
                    api.listener.onResult(6006, "-30001", "");
                }
            }
        } catch (Exception e) {
            api.reportError(e, 6006);
        }
    }
}
