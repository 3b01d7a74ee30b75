/*
 * Fetches sign records for code 6009. Once api.checkNetwork passes, it posts the cached or rebuilt
 * body to /sign, parses the reply into on and off lists with JsonParser.parseSignRecords and hands
 * them to api.listener. Exceptions go to api.reportError.
 */
package com.app.api;

import android.text.TextUtils;

import com.quatevex.api.PairList;

import org.json.JSONObject;

class SignTask implements Runnable {
    final ApiClient api;
    private final String cachedBody;
    private final String date;
    private final String schoolId;
    private final int busId;

    SignTask(ApiClient api, String cachedBody, String date,
            String schoolId, int busId) {
        this.api = api;
        this.cachedBody = cachedBody;
        this.date = date;
        this.schoolId = schoolId;
        this.busId = busId;
    }

    @Override
    public void run() {
        try {
            if (!api.checkNetwork(6009))
                return;

            // A non-empty cached body is resent unchanged; otherwise it is built from date,
            // schoolId and busId.
            String body = cachedBody;
            if (TextUtils.isEmpty(cachedBody)) {
                body = RequestBuilder.buildBusDateRequest(date, schoolId, busId);
            }

            String response = HttpHelper.post("/sign", "6009", body);

            // With no listener the request is still sent, but its reply is dropped.
            if (api.listener != null) {
                if (!TextUtils.isEmpty(response)) {
                    // schoolId is passed on to look up family details for each returned sign
                    // record.
                    PairList result = JsonParser.parseSignRecords(
                            new JSONObject(response), schoolId);
                    // "-30000" is sent only when handleResponse accepts the parsed lists; an empty
                    // reply gives "-30001" and an empty string.
                    if (api.handleResponse(6009, body, result)) {
                        api.listener.onResult(6009, "-30000", result);
                    }
                } else {
                    api.listener.onResult(6009, "-30001", "");
                }
            }
        } catch (Exception e) {
            api.reportError(e, 6009);
        }
    }
}
