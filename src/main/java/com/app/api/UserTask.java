/*
 * Fetches user details with code 6011 from /user using an empty body, parses them with
 * JsonParser.parseUser and passes the result to api.listener. Exceptions go to api.reportError.
 */
package com.app.api;

import android.text.TextUtils;

import com.quatevex.api.RouteRef;

import org.json.JSONObject;

class UserTask implements Runnable {
    final ApiClient api;

    UserTask(ApiClient api) {
        this.api = api;
    }

    @Override
    public void run() {
        try {
            if (!api.checkNetwork(6011))
                return;

            String response = HttpHelper.post("/user", "6011", "");

            if (api.listener != null) {
                if (!TextUtils.isEmpty(response)) {
                    RouteRef result = JsonParser.parseUser(new JSONObject(response));
                    // The empty string is passed as the body because no request fields are sent.
                    if (api.handleResponse(6011, "", result)) {
                        api.listener.onResult(6011, "-30000", result);
                    }
                } else {
                    api.listener.onResult(6011, "-30001", "");
                }
            }
        } catch (Exception e) {
            api.reportError(e, 6011);
        }
    }
}
