/*
 * Fetches the about-us record as request 6016 with an empty body on a worker thread and reports it
 * as -30000 once handleResponse accepts it. 6016 has no case in handleResponse, so a 102 or 104
 * reply causes a re-login but no resend or report.
 */
package com.app.api;

import android.text.TextUtils;

import com.quatevex.api.BaseRecord;

import org.json.JSONObject;

class StatusTask implements Runnable {
	final ApiClient api;

	StatusTask(ApiClient api) {
		this.api = api;
	}

	@Override
	public void run() {
		try {
			if (api.checkNetwork(6016)) {
				String request = "";
				String response = HttpHelper
						.post("/app", "6016", request);
				if (api.listener != null) {
					if (!TextUtils.isEmpty(response)) {
						BaseRecord res = JsonParser.parseAboutUs(new JSONObject(response));
						if (api.handleResponse(6016, request, res)) {
							api.listener.onResult(6016,
									"-30000", res);
						}
					} else {
						api.listener.onResult(6016, "-30001",
								"");
					}
				}
			}
		} catch (Exception e) {
			api.reportError(e, 6016);
		}
	}
}
