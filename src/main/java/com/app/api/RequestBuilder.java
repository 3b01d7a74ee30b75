/*
 * Static helpers that turn their arguments into JSON strings for server requests; the sign-list
 * and login builders also pull in database, device and preference data. Each builder creates a
 * fresh JSONObject, fills it with constant and argument fields, and returns its text. If building
 * fails, the stack trace is printed and an empty string is returned, so callers should treat "" as
 * a failed build. The only state shared between calls is the date formatter used by the sign-list
 * builder.
 */
package com.app.api;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.quatevex.db.DatabaseHelper;
import com.quatevex.model.FamilyDetails;
import com.quatevex.model.SignRecord;
import com.quatevex.util.BusApplication;
import com.quatevex.util.Crypto;
import com.quatevex.util.DeviceUtil;
import com.quatevex.util.PrefsHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestBuilder {
	/**
	 * One instance serves every call and thread, and SimpleDateFormat keeps mutable state and is
	 * not thread-safe, so its one user locks on it before formatting. Times come out in the
	 * device's default time zone.
	 */
	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * 版本信息的消息
	 */
	public static String buildVersionRequest(String versionnum){
		// The device type, OEM id and release values are constants that match those sent at login,
		// so only the version string varies.
		String senddata = "";
		try {
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("devtype", 3);
			jsonRequest.put("oemid", "1");
			jsonRequest.put("release", 1);
			jsonRequest.put("versionnum", versionnum);
			senddata = jsonRequest.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return senddata;
	}

	/**
	 * 修改密码的消息
	 */
	public static String buildChangePasswordRequest(String oldpwd,String newpwd){
		String senddata = "";
		try {
			JSONObject jsonRequest = new JSONObject();
			// Each password goes through Crypto.encrypt, and newpwd is encrypted separately for
			// both the newpwd and pwd2 fields.
			jsonRequest.put("oldpwd", Crypto.encrypt(oldpwd));
			jsonRequest.put("newpwd", Crypto.encrypt(newpwd));
			jsonRequest.put("pwd2", Crypto.encrypt(newpwd));
			senddata = jsonRequest.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return senddata;
	}

	public static String buildQueryRequest(int queryType,String queryid,String schoolid){
		String senddata = "";
		try {
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("querytype", queryType);
			jsonRequest.put("queryid", queryid);
			jsonRequest.put("schoolid", schoolid);
			senddata = jsonRequest.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return senddata;
	}

	public static String buildBusDateRequest(String date,String schoolid,int busid){
		// The date string is passed through as given rather than through the shared formatter, so
		// the caller sets its layout.
		String senddata = "";
		try {
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("date", date);
			jsonRequest.put("schoolid", schoolid);
			jsonRequest.put("busid", busid);
			senddata = jsonRequest.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return senddata;
	}

	/**
	 * 位置信息的消息
	 */
	public static String buildLocationRequest(int busid,double longitude,double latitude){
		String senddata = "";
		try {
			JSONObject jsonRequest = new JSONObject();
			// The reqcode marks the message type: the GPS interval request uses 6021 and the sign
			// list uses 6010.
			jsonRequest.put("reqcode", 6022);
			jsonRequest.put("busid", busid);
			// Coordinates are sent as strings built by concatenation, so 116.5 becomes "116.5",
			// and NaN becomes "NaN" instead of making put throw.
			jsonRequest.put("longitude", longitude+"");
			jsonRequest.put("latitude", latitude+"");
			senddata = jsonRequest.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return senddata;
	}

	public static String buildSchoolRequest(String schoolid){
		String senddata = "";
		try {
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("schoolid", schoolid);
			senddata = jsonRequest.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return senddata;
	}

	public static String buildGpsIntervalRequest(){
		String senddata = "";
		try {
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("reqcode", 6021);
			senddata = jsonRequest.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return senddata;
	}

	/**
	 * 把本次签到记录打包
	 */
	public static String buildSignListRequest(String schoolid, int busid,String busno,ArrayList<SignRecord> list){
		String request = "";
		// A null or empty school id returns "" before any record is read, so no database lookup
		// runs.
		if (TextUtils.isEmpty(schoolid)) return request;
		try {
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("reqcode", 6010);
			JSONArray srArr = new JSONArray();
			// A null list throws inside the try and yields "". An empty list gives an empty
			// signlist array.
			for (SignRecord signRecord: list) {
				JSONObject object = new JSONObject();
				FamilyDetails details=signRecord.getFamilyDetails();
				// Missing details are loaded by family and school id and cached on the record, so
				// a later build of the same record skips the query. If the lookup returns null,
				// the next line throws and the whole request comes back as "".
				if(details==null){
					details=DatabaseHelper.getInstance().getFamilyDao().getFamilyDetails(signRecord.getFamilyid(), signRecord.getSchoolid());
					signRecord.setFamilyDetails(details);
				}
				object.put("familyid", signRecord.getFamilyid());
				object.put("userid", details.getParentid());
				object.put("childid", details.getChildid());
				// Locking the shared formatter keeps concurrent builds from corrupting its state.
				// For example, a signtime of 0 ms formats as "1970-01-01 00:00:00" when the
				// default zone is UTC.
				synchronized (dateFormat) {
					object.put("signtime", dateFormat.format(new Date(signRecord.getSigntime())));
				}
				object.put("image", signRecord.getImage());
				object.put("type", signRecord.getType());
				object.put("cardno", signRecord.getCardno());
				object.put("tripid", signRecord.getServerTripid());
				object.put("busid", signRecord.getBusid());
				object.put("busno", signRecord.getBusno());
				srArr.put(object);
			}
			jsonRequest.put("schoolid",schoolid);
			jsonRequest.put("signlist",srArr);
			request = jsonRequest.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * 把登录信息打包
	 */
	public static String buildLoginRequest(String account, String password,boolean isCourse){
		String senddata = "";
		try {
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("account", account);
			jsonRequest.put("password", password);
			jsonRequest.put("devtype", 3);
			// The device id and version name are read from the application context at call time.
			jsonRequest.put("devkey", DeviceUtil.getDeviceId(BusApplication.getInstance()));
			jsonRequest.put("oemid", "1");
			jsonRequest.put("versionnum", DeviceUtil.getVersionName(BusApplication.getInstance()));
			jsonRequest.put("release", 1);
			// logintype is added only for course logins; otherwise the key is absent.
			if(isCourse)jsonRequest.put("logintype", 2);
			// The saved preference takes priority over the application's current key, so a stored
			// key keeps being sent even if the application later reports another one.
			String pushKey=new PrefsHelper(BusApplication.getInstance()).getString("geitui_pushkey");
			// 未保存推送key时从应用获取并保存
			if(TextUtils.isEmpty(pushKey)){
				pushKey=BusApplication.getInstance().getPushKey();
				if(!TextUtils.isEmpty(pushKey)){
					new PrefsHelper(BusApplication.getInstance()).setString("geitui_pushkey",pushKey);
				}
			}
			jsonRequest.put("pushkey", pushKey);
			senddata = jsonRequest.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return senddata;
	}

	public static String buildAppTypeRequest(String account){
		String senddata = "";
		try {
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("account", account);
			jsonRequest.put("devtype", 3);
			jsonRequest.put("apptype", 4);
			jsonRequest.put("oemid", "1");
			senddata = jsonRequest.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return senddata;
	}

	public static String buildCheckRequest(String transactionindex, String checkid){
		String senddata = "";
		try {
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("transactionindex", transactionindex);
			jsonRequest.put("checkid", checkid);
			senddata = jsonRequest.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return senddata;
	}

	public static String buildPictureRequest(String pictureurl){
		String senddata = "";
		try {
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("pictureurl", pictureurl);
			senddata = jsonRequest.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return senddata;
	}

	public static String buildResetPasswordRequest(String transactionindex, String password){
		String senddata = "";
		try {
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("transactionindex", transactionindex);
			jsonRequest.put("password", password);
			senddata = jsonRequest.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return senddata;
	}
}
