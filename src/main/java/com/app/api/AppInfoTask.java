/*
 * Sends the app's version name as request 6001 on a worker thread and reports the parsed version
 * record as -30000. It skips handleResponse, so a 102 or 104 reply is passed on as it is, with no
 * re-login.
 */
package com.app.api;

import android.text.TextUtils;

import com.quatevex.api.Detail;

import org.json.JSONObject;

class AppInfoTask implements Runnable {
	final ApiClient api;
	private final String versionName;

	AppInfoTask(ApiClient api, String versionName) {
		this.api = api;
		this.versionName = versionName;
	}

	@Override
	public void run() {
		try {
			if (api.checkNetwork(6001)) {
				String request = RequestBuilder.buildVersionRequest(versionName);
				String response = HttpHelper.post("/app",
						"6001", request);
				if (api.listener != null) {
					if (!TextUtils.isEmpty(response)) {
						Detail entry = JsonParser.parseVersion(new JSONObject(
								response));
						api.listener.onResult(6001,
								"-30000", entry);
					} else {
						api.listener.onResult(6001,
								"-30001", "");
					}
				}
			}
		} catch (Exception e) {
			api.reportError(e, 6001);
		}
	}
}
