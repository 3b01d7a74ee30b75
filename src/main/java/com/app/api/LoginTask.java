/*
 * Posts a login on a worker thread as request 6002 and reports the parsed session record to the
 * listener. It skips handleResponse, so a 102 or 104 reply triggers no re-login here.
 */
package com.app.api;

import android.text.TextUtils;

import com.quatevex.api.PictureItem;

import org.json.JSONObject;

/**
 * Reply codes 100003 and 100012 are passed through as the result code. Every other code, success
 * or not, is reported as -30000 with the parsed record.
 */
class LoginTask implements Runnable {
	final ApiClient api;
	private final String account;
	private final String password;
	private final boolean remember;

	LoginTask(ApiClient api, String account, String pwd, boolean remember) {
		this.api = api;
		this.account = account;
		this.password = pwd;
		this.remember = remember;
	}

	@Override
	public void run() {
		try {
			if (api.checkNetwork(6002)) {
				String request = RequestBuilder.buildLoginRequest(account,password, remember);
				String response = HttpHelper.post("/login", "6002",request);
				// Without a listener the request is still sent, but the reply is neither parsed
				// nor reported.
				if (api.listener != null) {
					if (!TextUtils.isEmpty(response)) {
						PictureItem res = JsonParser.parseSession(new JSONObject(response));
						if("100003".equals(res.getCode())){
							api.listener.onResult(6002,"100003", res);
						}else if ("100012".equals(res.getCode())){
							 api.listener.onResult(6002,"100012", res);
						}else{
							api.listener.onResult(6002,"-30000", res);
						}
					} else {
						api.listener.onResult(6002,"-30001", "");
					}
				}
			}
		} catch (Exception e) {
			api.reportError(e, 6002);
		}
	}
}
