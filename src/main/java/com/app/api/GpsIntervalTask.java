/*
 * Fetches the GPS interval on a worker thread as request 6021 and reports the parsed record as
 * -30000 once handleResponse accepts it. After a re-login, handleResponse resends through
 * fetchGpsIntervalRemote with the same body.
 */
package com.app.api;

import android.text.TextUtils;

import com.quatevex.api.Sequence;

import org.json.JSONObject;

class GpsIntervalTask implements Runnable {
	final ApiClient api;
	private final String cachedBody;

	GpsIntervalTask(ApiClient api, String cachedBody) {
		this.api = api;
		this.cachedBody = cachedBody;
	}

	@Override
	public void run() {
		try {
			if (api.checkNetwork(6021)) {
				// A non-empty cached body is a prebuilt body from a resend after re-login.
				String request = TextUtils.isEmpty(cachedBody) ? RequestBuilder
						.buildGpsIntervalRequest() : cachedBody;
				String response = HttpHelper.post("/gps", "6021",
						request);
				if (!TextUtils.isEmpty(response)) {
					Sequence res = JsonParser.parseInterval(new JSONObject(
							response));
					// False means a re-login has taken over the request, so nothing is reported
					// from this run.
					if (api.handleResponse(6021, request, res)) {
						if (api.listener != null) {
							api.listener.onResult(6021,
									"-30000", res);
						}
					}
				} else {
					if (api.listener != null) {
						api.listener.onResult(6021,
								"-30001", "");
					}
				}
			}
		} catch (Exception e) {
			api.reportError(e, 6021);
		}
	}
}
