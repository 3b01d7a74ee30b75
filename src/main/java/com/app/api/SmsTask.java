/*
 * Requests a transaction index for a phone number with code 6005 over /sms. The body is rebuilt
 * only when cachedBody is empty, and the parsed NameItem goes to api.listener when handleResponse
 * accepts it.
 */
package com.app.api;

import android.text.TextUtils;

import com.quatevex.api.NameItem;

import org.json.JSONObject;

class SmsTask implements Runnable {
    final ApiClient api;
    private final String cachedBody;
    private final String phone;

    SmsTask(ApiClient api, String cachedBody, String phone) {
        this.api = api;
        this.cachedBody = cachedBody;
        this.phone = phone;
    }

    @Override
    public void run() {
        try {
            if (!api.checkNetwork(6005))
                return;

            String body = cachedBody;
            if (TextUtils.isEmpty(cachedBody)) {
                body = RequestBuilder.buildAppTypeRequest(phone);
            }

            String response = HttpHelper.post("/sms", "6005", body);

            if (api.listener != null) {
                if (!TextUtils.isEmpty(response)) {
                    // A reply that is not JSON throws here and is reported through api.reportError
                    // rather than to the listener.
                    NameItem result = JsonParser.parseTransaction(new JSONObject(response));
                    if (api.handleResponse(6005, body, result)) {
                        api.listener.onResult(6005, "-30000", result);
                    }
                } else {
                    api.listener.onResult(6005, "-30001", "");
                }
            }
        } catch (Exception e) {
            api.reportError(e, 6005);
        }
    }
}
