// Stand-in for the iFlytek speech SDK's SpeechUtility, which is not served from any public
// registry. It has only the member BusApplication calls and does nothing with the appid.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	private static SpeechUtility utility;

	/**
	 * Returns the one instance; the context and params are not used.
	 */
	public static synchronized SpeechUtility createUtility(Context context, String params) {
		if (utility == null) {
			utility = new SpeechUtility();
		}
		return utility;
	}
}
