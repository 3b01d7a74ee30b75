/*
 * Runs one password-change request, code 6004, on whatever thread executes it. Once
 * api.checkNetwork passes, it posts either the cached body or a freshly built one to /app, parses
 * the reply with JsonParser.parseResult and reports the result to api.listener. Any exception,
 * including a failed post or a reply that is not JSON, goes to api.reportError instead of the
 * listener.
 */
package com.app.api;

import android.text.TextUtils;

import com.quatevex.api.BaseRecord;

import org.json.JSONObject;

class AppTask implements Runnable {
    final ApiClient api;
    private final String cachedBody;
    private final String oldPassword;
    private final String newPassword;

    AppTask(ApiClient api, String cachedBody, String oldPassword,
            String newPassword) {
        this.api = api;
        this.cachedBody = cachedBody;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    @Override
    public void run() {
        try {
            if (!api.checkNetwork(6004))
                return;

            // A non-empty cached body is resent unchanged; only an empty or null one is rebuilt
            // from the old and new password.
            String body = cachedBody;
            if (TextUtils.isEmpty(cachedBody)) {
                body = RequestBuilder.buildChangePasswordRequest(oldPassword, newPassword);
            }

            String response = HttpHelper.post("/app", "6004", body);

            if (api.listener != null) {
                if (!TextUtils.isEmpty(response)) {
                    BaseRecord result = JsonParser.parseResult(new JSONObject(response));
                    // The listener hears "-30000" only when handleResponse accepts the parsed
                    // result, while an empty reply yields "-30001" with an empty string.
                    if (api.handleResponse(6004, body, result)) {
                        api.listener.onResult(6004, "-30000", result);
                    }
                } else {
                    api.listener.onResult(6004, "-30001", "");
                }
            }
        } catch (Exception e) {
            api.reportError(e, 6004);
        }
    }
}
