/*
 * Wraps the app's server requests, each posted through HttpHelper with a path and a numeric
 * request id and parsed by JsonParser. The value-returning methods run on the caller's thread and
 * give the parsed record, or null when offline, on an empty reply or on an exception. The void
 * request methods only start a new Thread with a task that later reports through the shared
 * listener as onResult(requestId, resultCode, object). Tasks pass each reply to handleResponse,
 * which on code 102 or 104 logs in again and resends the request. Codes -30001, -30002 and -30006
 * mark empty replies or failures, timeouts and a missing network.
 */
package com.app.api;

import android.text.TextUtils;

import com.quatevex.api.BaseRecord;
import com.quatevex.api.ItemList;
import com.quatevex.api.NameList;
import com.quatevex.api.PictureGroup;
import com.quatevex.api.PictureItem;
import com.quatevex.api.Sequence;
import com.quatevex.model.SignRecord;
import com.quatevex.util.AppLogger;
import com.quatevex.util.BusApplication;
import com.quatevex.util.NetworkUtil;
import com.quatevex.util.PrefsHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class ApiClient {
	/**
	 * Together with password, read only for the automatic re-login in handleResponse; the account
	 * parameters of other methods shadow it.
	 */
	private String account; 
	private String password; 

	/**
	 * Credentials are read here and again only by reLogin(); other later changes in prefs are not
	 * seen by the re-login in handleResponse.
	 */
	public ApiClient() {
		reLogin();
	}

	/**
	 * Re-reads the stored account and password, e.g. after a new login has stored them.
	 */
	public void reLogin() {
		PrefsHelper helper = new PrefsHelper(null);
		account = helper.getString("Saccount");
		password = helper.getString("Spassword");
	}

	/**
	 * Shared by every task of this client; when null, most reports are skipped.
	 */
	ResultCallback listener;
	
	/**
	 * Returns true when the reply code is neither 102 nor 104, telling the caller to report the
	 * result itself. On those codes it returns false. It posts a fresh login with the stored
	 * credentials and, on login code 10000, saves the session in the app and prefs and reruns the
	 * request by its id, with oldRequest as the ready body. A login with any other code is
	 * reported as -30003. Example: a 6021 reply with code 104 leads to
	 * fetchGpsIntervalRemote(oldRequest), whose new task does the reporting.
	 */
	boolean handleResponse(int requestId, String oldRequest, Object result) {
		boolean ok = true;
		BaseRecord resRoot = (BaseRecord) result;
		if (TextUtils.equals("104", resRoot.getCode())|| TextUtils.equals("102", resRoot.getCode())) {
			// 如果是由于登录权限的原因返回104，则重新登录，重新登录失败报告错误
			ok = false;
			String session = "";
			try {
				String loginRequest = RequestBuilder.buildLoginRequest(account, password, false);
				String response = HttpHelper.post("/login", "6002",
						loginRequest);
			
				if (!TextUtils.isEmpty(response)) {
				
					JSONObject json = new JSONObject(response);
					PictureItem entry = JsonParser.parseSession(json);
					if ("10000".equals(entry.getCode())) {
						session = entry.getPath();
						BusApplication.getInstance().setSessionId(session);
						PrefsHelper helper = new PrefsHelper(null);
						helper.setString("Ssession_id", session);
				
				
						// Ids not listed here get neither a resend nor a report, although the
						// login already ran.
						switch (requestId) {
						case 6002: {
							login(oldRequest, "", false);
						}
							break;
						case 6007:
							resetPassword(oldRequest, "", "");
							break;
						case 6006:
							verifySmsCode(oldRequest, "", "");
							break;
						case 6012:
							updateUserPicture(oldRequest, "");
							break;
						case 6004:
							changePassword(oldRequest, "", "");
							break;
						case 6009:
							fetchSignRecords(oldRequest, "", "", 0);
							break;
						case 6005:
							requestSmsCode(oldRequest, "");
							break;
						case 6013:
							fetchSchool();
							break;
						case 6014:
							fetchSchoolDetail(oldRequest, "");
							break;
						case 6011:
							fetchUserInfo();
							break;
						case 6003:
							logout();
							break;
						case 6021: {
							fetchGpsIntervalRemote(oldRequest);
						}
							break;
						case 6015:
							fetchUploadToken();
							break;
						}
					} else {
						if (listener != null) {
							listener.onResult(requestId, "-30003",entry);
						}
					}
					
				} else {
					listener.onResult(requestId, "-30001", "");
				}
			} catch (Exception e) {
				// Exceptions are mapped as in reportError: text containing Timeout or timed out
				// gives -30002, anything else -30001.
				if (e.toString().contains("Timeout")
						|| e.toString().contains("timed out")) {
					listener.onResult(requestId, "-30002", "");
				} else {
					listener.onResult(requestId, "-30001", "");
				}
				e.printStackTrace();
			}
		}
		
		return ok;
	
	}

	/**
	 * Returns null on no network, an empty reply or an exception.
	 */
	public PictureGroup fetchGroup(int queryType, String queryId, String schoolId) {
		PictureGroup result = null;
		try {	
		// Unlike fetchGroupSync, nothing goes to the listener here; every failure shows only as a
		// null result.
		if (NetworkUtil.isNetworkAvailable(BusApplication.getInstance())) {
			String request = RequestBuilder.buildQueryRequest(queryType, queryId,schoolId);
			String response = HttpHelper.post("/group", "6008",request);
			if (!TextUtils.isEmpty(response)){
			result = JsonParser.parseChildParent(new JSONObject(response));
			// queryType is stored as count and schoolId as title; callers file the returned
			// families under that title.
			result.setCount(queryType);
			result.setTitle(schoolId); 
			}
		}
		}catch(Exception e){}
		return result;
	}

	//上报位置信息
	public BaseRecord reportLocation(int busno, double lat, double lon) {
		BaseRecord result = null;
			try {
				if (NetworkUtil.isNetworkAvailable(BusApplication.getInstance())) {
					// The builder takes longitude before latitude, so the order is swapped from
					// this method's parameters.
					String entryRequest = RequestBuilder.buildLocationRequest(busno,lon, lat);
					String response = HttpHelper.post("/gps","6022", entryRequest);
					if (!TextUtils.isEmpty(response))
						result = JsonParser.parseMessage(new JSONObject(response));
				}
			} catch (Exception e) {
			}
		return result;
	}

	public NameList uploadSignRecords(String schoolId, int busId, String busNo, ArrayList<SignRecord> records) {
		NameList list = null;
		try {
			// Null when offline, on an empty reply or on any exception; the listener hears
			// nothing.
			if (NetworkUtil.isNetworkAvailable(BusApplication.getInstance())) {
				String request = RequestBuilder.buildSignListRequest(schoolId, busId, busNo, records);
				String response = HttpHelper.post("/sign","6010", request);
				if (!TextUtils.isEmpty(response)){
					// The parser receives records along with the reply.
					list = JsonParser.parseOfflineRecords(new JSONObject(response), records);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public void logout() {
		// The task runs on its own new thread, so this returns before any request is sent.
		new Thread(new LogoutTask(this)).start();
	}

	public void setListener(ResultCallback listener) {
		this.listener = listener;
	}

	public void reportError(Exception e, int requestId) {
		if (listener != null) {
			// Timeouts are told apart only by the exception's text, so a different message wording
			// falls into -30001.
			if (e.toString().contains("Timeout")
					|| e.toString().contains("timed out")) {
				listener.onResult(requestId, "-30002", "");
			} else {
				listener.onResult(requestId, "-30001", "");
			}
		}
		e.printStackTrace();
	}

	public void fetchAppInfo(String versionName) {
		new Thread(new AppInfoTask(this, versionName)).start();
	}

	
	public void requestSmsCode(String oldRequest, String account) {
		new Thread(new SmsTask(this, oldRequest, account)).start();
	}

	public void changePassword(String oldRequest, String oldPassword,
			String newPassword) {
		new Thread(new AppTask(this, oldRequest, oldPassword, newPassword)).start();

	}

	public void fetchSignRecords(String oldRequest, String date,
			String schoolId, int busId) {
		new Thread(new SignTask(this, oldRequest, date, schoolId, busId)).start();
	}

	public void login(String account, String password, boolean use3G) {
		new Thread(new LoginTask(this, account, password, use3G)).start();
	}

	/**
	 * Offline is reported as -30006 under the given id, so callers can simply skip the request on
	 * false.
	 */
	public boolean checkNetwork(int requestId) {
		boolean ok = true;
		if (!NetworkUtil.isNetworkAvailable(BusApplication.getInstance())) {
			if (listener != null) {
				listener.onResult(requestId, "-30006", "");
			}
			ok = false;
		}
		return ok;
	}

	public PictureGroup fetchGroupSync(int queryType, String queryId, String schoolId) {
		// queryType is copied into the result's count and schoolId into its title.
		PictureGroup result = null;
		try {
			// Offline and exceptions reach the listener under id 6008, but an empty reply returns
			// null without any report.
			if (checkNetwork(6008)) {
				String entryRequest = RequestBuilder.buildQueryRequest(queryType, queryId, schoolId);
				String response = HttpHelper.post("/group", "6008",entryRequest);
				if (!TextUtils.isEmpty(response)) {
					JSONObject json = new JSONObject(response);
					result = JsonParser.parseChildParent(json);
					result.setCount(queryType);
					result.setTitle(schoolId); 
				}
			}
		} catch (Exception e) {
			reportError(e, 6008);
		}	
		return result;
	}



	public PictureItem loginSync(String account, String password, boolean use3G) {
		PictureItem entry = null;
		// Exceptions are swallowed and give null; only the offline case reaches the listener, as
		// -30006.
		try {
			if (checkNetwork(6002)) {
				String loginRequest = RequestBuilder.buildLoginRequest(account, password, use3G);
				String response = HttpHelper.post("/login", "6002",loginRequest);
				
				// 返回内容包含会话，不写入日志
				AppLogger.debug("login", "loginSynch ret=" + (TextUtils.isEmpty(response) ? "empty" : "received"));
				if (!TextUtils.isEmpty(response))
					entry = JsonParser.parseSession(new JSONObject(response));
			}
		} catch (Exception e) {
			
		}
		
		return entry;
	}

	public void fetchUserInfo() {
		new Thread(new UserTask(this)).start();
	}

	public void fetchGpsIntervalRemote(String request) {
		new Thread(new GpsIntervalTask(this, request)).start();
	}

	public void updateUserPicture(String oldRequest, String pictureUrl) {
		new Thread(new UserInfoTask(this, oldRequest, pictureUrl)).start();
	}

	public void verifySmsCode(String oldRequest, String transactionIndex, String code) {
		new Thread(new SmsVerifyTask(this, oldRequest, transactionIndex, code)).start();
	}

	public void fetchSchool() {
		new Thread(new SchoolInfoTask(this)).start();
	}

	public void fetchSchoolDetail(String request, String schoolId) {
		new Thread(new SchoolRouteTask(this, request, schoolId)).start();
	}

	public void resetPassword(String oldRequest, String transactionIndex, String password) {
		new Thread(new SmsResetTask(this, oldRequest, transactionIndex, password)).start();
	}
	
	public ItemList fetchSchoolSync() {
		ItemList ritems = null;
		try {
			// An empty request body is sent; failures are reported under 6013 and an empty reply
			// gives null.
			if (checkNetwork(6013)) {
				String response = HttpHelper.post("/school", "6013","");
				if (!TextUtils.isEmpty(response)){
					ritems = JsonParser.parseSchoolList(new JSONObject(response));
				}
			}
		} catch (Exception e) {
			reportError(e, 6013);
		}
		return ritems;
	}
	
	public void fetchUploadToken() {
		new Thread(new AppConfigTask(this)).start();
	}
	public void fetchAboutUs() {
		new Thread(new StatusTask(this)).start();
	}	
	//只是访问webservice接口
	public Sequence fetchGpsIntervalSync() {

		Sequence entry = null;
			try {
				// Reports nothing to the listener and skips handleResponse; callers read the
				// record's code themselves.
				if (NetworkUtil.isNetworkAvailable(BusApplication.getInstance())) {
					String entryRequest = RequestBuilder.buildGpsIntervalRequest();
					String response = HttpHelper.post("/gps","6021", entryRequest);
					if (!TextUtils.isEmpty(response))
						entry = JsonParser.parseInterval(new JSONObject(response));
				}
			} catch (Exception e) {
			}
		return entry;
	}
	
}
