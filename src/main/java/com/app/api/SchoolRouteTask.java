/*
 * Fetches one school's details on a worker thread as request 6014 and reports the parsed record as
 * -30000 once handleResponse accepts it. After a re-login, handleResponse calls fetchSchoolDetail
 * with the sent body and an empty id, so the cached body is reused.
 */
package com.app.api;

import android.text.TextUtils;

import com.quatevex.api.ItemRef;

import org.json.JSONObject;

class SchoolRouteTask implements Runnable {
	final ApiClient api;
	private final String cachedBody;
	private final String schoolId;

	SchoolRouteTask(ApiClient api, String cachedBody, String schoolId) {
		this.api = api;
		this.cachedBody = cachedBody;
		this.schoolId = schoolId;
	}

	@Override
	public void run() {
		try {
			if (api.checkNetwork(6014)) {
				// A non-empty cached body is a prebuilt body from a resend after re-login;
				// otherwise the body is built from schoolId.
				String request = TextUtils.isEmpty(cachedBody) ? RequestBuilder
						.buildSchoolRequest(schoolId) : cachedBody;
				String response = HttpHelper.post("/school", "6014",
						request);
				// Without a listener the request is sent, but the reply is dropped and no re-login
				// happens.
				if (api.listener != null) {
					if (!TextUtils.isEmpty(response)) {
						ItemRef res = JsonParser.parseSchool(new JSONObject(
								response));
						if (api.handleResponse(6014, request, res)) {
							api.listener.onResult(6014,
									"-30000", res);
						}
					} else {
						api.listener.onResult(6014,
								"-30001", "");
					}
				}
			}
		} catch (Exception e) {
			api.reportError(e, 6014);
		}
	}
}
