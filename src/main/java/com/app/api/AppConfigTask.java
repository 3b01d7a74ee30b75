/*
 * Fetches the upload token on a worker thread as request 6015 with an empty body, then reports the
 * parsed record as -30000 once handleResponse accepts it.
 */
package com.app.api;

import android.text.TextUtils;

import com.quatevex.api.TextEntry;

import org.json.JSONObject;

class AppConfigTask implements Runnable {
	final ApiClient api;

	AppConfigTask(ApiClient api) {
		this.api = api;
	}

	@Override
	public void run() {
		try {
			if (api.checkNetwork(6015)) {
				String request = "";
				String response = HttpHelper.post("/app", "6015",
						request);
				if (!TextUtils.isEmpty(response)){
					JsonParser.parseUploadToken(new JSONObject(	response));
				}
				// With no listener set, the reply is parsed but handleResponse, and with it any
				// re-login, is skipped.
				if (api.listener != null) {
					if (!TextUtils.isEmpty(response)) {
						TextEntry res = JsonParser.parseUploadToken(new JSONObject( response));
						if (api.handleResponse(6015, request, res)) {
							api.listener.onResult(6015,
									"-30000", res);
						}
					} else {
						api.listener.onResult(6015,
								"-30001", "");
					}
				}
			}
		} catch (Exception e) {
			api.reportError(e, 6015);
		}
	}
}
