/*
 * Sends the 6007 request to /sms with a transaction index and new password, then reports the
 * parsed return code and message to api.listener. A failed network check returns early, and
 * exceptions go to api.reportError.
 */
package com.app.api;

import android.text.TextUtils;

import com.quatevex.api.BaseRecord;

import org.json.JSONObject;

class SmsResetTask implements Runnable {
    final ApiClient api;
    private final String cachedBody;
    private final String transactionIndex;
    private final String password;

    SmsResetTask(ApiClient api, String cachedBody, String transactionIndex,
            String password) {
        this.api = api;
        this.cachedBody = cachedBody;
        this.transactionIndex = transactionIndex;
        this.password = password;
    }

    @Override
    public void run() {
        try {
            if (!api.checkNetwork(6007))
                return;

            // A non-empty cachedBody is resent unchanged; only an empty or null one is rebuilt
            // from transactionIndex and password.
            String body = cachedBody;
            if (TextUtils.isEmpty(cachedBody)) {
                body = RequestBuilder.buildResetPasswordRequest(transactionIndex, password);
            }

            String response = HttpHelper.post("/sms", "6007", body);

            if (api.listener != null) {
                if (!TextUtils.isEmpty(response)) {
                    BaseRecord result = JsonParser.parseResult(new JSONObject(response));
                    if (api.handleResponse(6007, body, result)) {
                        api.listener.onResult(6007, "-30000", result);
                    }
                } else {
                    // An empty reply, which HttpHelper.post also returns for any non-200 status,
                    // is reported as "-30001".
                    api.listener.onResult(6007, "-30001", "");
                }
            }
        } catch (Exception e) {
            api.reportError(e, 6007);
        }
    }
}
