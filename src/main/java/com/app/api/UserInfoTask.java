package com.app.api;

import android.text.TextUtils;

import com.quatevex.api.BaseRecord;

import org.json.JSONObject;

class UserInfoTask implements Runnable {
	final ApiClient api;
	private final String cachedBody;
	private final String pictureUrl;

	UserInfoTask(ApiClient api, String cachedBody, String pictureUrl) {
		this.api = api;
		this.cachedBody = cachedBody; 
		this.pictureUrl = pictureUrl;
	}

	@Override
	public void run() {
		try {
			if (api.checkNetwork(6012)) {			
				// A non-empty cached body is a ready request body, which is how handleResponse
				// resends the original request. Otherwise the body is built from pictureUrl.
				String request = TextUtils.isEmpty(cachedBody) ? RequestBuilder
						.buildPictureRequest(pictureUrl) : cachedBody;
				
				String response = HttpHelper.post("/user", "6012",
						request);
				if (api.listener != null) {
					if (!TextUtils.isEmpty(response)) {
						BaseRecord res = JsonParser
								.parseResult(new JSONObject(response));
						// On 102/104 handleResponse resends instead, so this attempt reports
						// nothing.
						if (api.handleResponse(6012, request, res)) {
							api.listener.onResult(6012,
									"-30000", res);
						}
					} else {
						api.listener.onResult(6012,
								"-30001", "");
					}
				}
			}
		} catch (Exception e) {
			api.reportError(e, 6012);
		}
	}
}
