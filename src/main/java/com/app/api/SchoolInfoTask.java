/*
 * Fetches the school list on a worker thread as request 6013 with an empty body and reports it as
 * -30000 once handleResponse accepts it. After a re-login, handleResponse reruns it through
 * fetchSchool.
 */
package com.app.api;

import android.text.TextUtils;

import com.quatevex.api.ItemList;

import org.json.JSONObject;

class SchoolInfoTask implements Runnable {
	final ApiClient api;

	SchoolInfoTask(ApiClient api) {
		this.api = api;
	}

	@Override
	public void run() {
		try {
			if (api.checkNetwork(6013)) {
				String response = HttpHelper.post("/school",
						"6013", "");
				if (api.listener != null) {
					if (!TextUtils.isEmpty(response)) {
						ItemList ritems = JsonParser
								.parseSchoolList(new JSONObject(response));
						if (api.handleResponse(6013, "", ritems)) {
							api.listener.onResult(6013,
									"-30000", ritems);
						}
					} else {
						api.listener.onResult(6013,
								"-30001", "");
					}
				}
			}
		} catch (Exception e) {
			api.reportError(e, 6013);
		}
	}
}
