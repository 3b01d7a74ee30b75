/*
 * Turns server JSON replies into the app's result objects. Each method copies returncode and
 * message and then reads fields from the "body" object under fixed keys. Most methods catch every
 * exception and return a partly filled or empty result rather than throwing, so a missing key or
 * body shows up as default values. Several methods also write parts of the reply to preferences
 * through PrefsHelper, and parseSignRecords reads family details from the local database, so those
 * calls do more than parse.
 */
package com.app.api;

import android.annotation.SuppressLint;

import com.quatevex.db.DatabaseHelper;
import com.quatevex.model.BusInfo;
import com.quatevex.model.BusLine;
import com.quatevex.model.DeviceInfo;
import com.quatevex.model.FamilyDetails;
import com.quatevex.model.Passenger;
import com.quatevex.model.SignRecord;
import com.quatevex.api.BaseRecord;
import com.quatevex.api.Detail;
import com.quatevex.api.ItemList;
import com.quatevex.api.ItemRef;
import com.quatevex.api.NameItem;
import com.quatevex.api.NameList;
import com.quatevex.api.PairList;
import com.quatevex.api.PictureGroup;
import com.quatevex.api.PictureItem;
import com.quatevex.api.RouteRef;
import com.quatevex.api.Sequence;
import com.quatevex.api.TextEntry;
import com.quatevex.util.PrefsHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	/**
	 * Shared by every parse in the class; SimpleDateFormat keeps mutable state, so each use locks
	 * on the instance. Times are read in the device's default time zone and stored as epoch
	 * milliseconds.
	 */
	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat sdf_tripQuery = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * 解析基础结果
	 */
	public static BaseRecord parseResult(JSONObject json) {
		// A missing returncode or message becomes an empty string via optString; the code lands in
		// name and the message in alias.
		BaseRecord result = new BaseRecord();
		try {
			result.setName(json.optString("returncode"));
			result.setAlias(json.optString("message"));
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 解析上下车结果
	 */
	public static PairList parseSignRecords(JSONObject json, String schoolId) {
		PairList result = new PairList();
		try {
			// getString throws when returncode, message or body is missing. That exception, and
			// any later one such as a signtime not matching the pattern, a missing list or a
			// non-object entry, lands in the catch.
			result.setReturnCode(json.getString("returncode"));
			result.setMessage(json.getString("message"));
			json = json.getJSONObject("body");

			ArrayList<SignRecord> list_sign_on = new ArrayList<SignRecord>();
			ArrayList<SignRecord> list_sign_off = new ArrayList<SignRecord>();

			JSONArray arrSign = json.optJSONArray("onsignlist");
			JSONObject obj;
			SignRecord record;

			for (int i = 0; i < arrSign.length(); i++) {
				record = new SignRecord();
				obj = arrSign.optJSONObject(i);
				record.setFamilyid(obj.optString("familyid"));
				synchronized (sdf_tripQuery) {
					record.setSigntime(sdf_tripQuery.parse(
							obj.optString("signtime")).getTime());
				}
				record.setImage(obj.optString("image"));
				// Family details come from the local database, keyed by familyid and schoolId.
				record.setFamilyDetails(DatabaseHelper.getInstance()
						.getFamilyDao()
						.getFamilyDetails(obj.optString("familyid"), schoolId));
				list_sign_on.add(record);
			}

			result.setFirst(list_sign_on);

			// The same variables are reused for the off-sign list, and each record is built
			// exactly as for the on-sign list.
			arrSign = json.optJSONArray("offsignlist");

			for (int i = 0; i < arrSign.length(); i++) {
				record = new SignRecord();
				obj = arrSign.optJSONObject(i);
				record.setFamilyid(obj.optString("familyid"));
				synchronized (sdf_tripQuery) {
					record.setSigntime(sdf_tripQuery.parse(
							obj.optString("signtime")).getTime());
				}
				record.setImage(obj.optString("image"));
				record.setFamilyDetails(DatabaseHelper.getInstance()
						.getFamilyDao()
						.getFamilyDetails(obj.optString("familyid"), schoolId));
				list_sign_off.add(record);
			}
			result.setSecond(list_sign_off);
		} catch (Exception e) {
			// Replacing both lists means one bad record in either array discards every record,
			// while returnCode and message keep whatever was read before the failure.
			result.setFirst(new ArrayList<SignRecord>());
			result.setSecond(new ArrayList<SignRecord>());
		}

		return result;
	}

	/**
	 * Attaches the caller's list as is and copies only the codes that are present; absent keys
	 * leave those fields unset rather than empty.
	 */
	public static NameList parseOfflineRecords(JSONObject json,
			ArrayList<SignRecord> offsignlist) {
		NameList result = new NameList();
		result.setItems(offsignlist);

		try {
			if (json.has("returncode"))
				result.setReturnCode(json.getString("returncode"));
			if (json.has("message"))
				result.setMessage(json.getString("message"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Builds an envelope shaped like a server reply, with returncode "10000" and an empty message
	 * around body. If body is not valid JSON, the failure is printed and the returned object has
	 * the first two keys but no body.
	 */
	public static JSONObject wrapBody(String body) {
		JSONObject json = new JSONObject();

		try {
			json.put("returncode", "10000");
			json.put("message", "");
			json.put("body", new JSONObject(body));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 解析版本相关结果
	 */
	public static Detail parseVersion(JSONObject json) {
		Detail result = new Detail();
		try {
			result.setReturnCode(json.optString("returncode"));
			result.setMessage(json.optString("message"));

			// If body is absent, optJSONObject returns null and the next call throws; the catch
			// keeps the codes already set and leaves the other fields at their defaults.
			json = json.optJSONObject("body");

			result.setLabel(json.optString("version"));
			result.setDetail(json.optString("downloadurl"));
			result.setNote(json.optString("remark"));

			result.setOwner(json.optString("imappkey"));
			result.setStatus(json.optString("apnsname"));

			// must is read as an int, 0 when missing or not numeric.
			result.setLevel(json.optInt("must"));
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * 解析会话结果
	 */
	public static PictureItem parseSession(JSONObject json) {
		PictureItem item = new PictureItem();
		try {
			item.setReturnCode(json.optString("returncode"));
			item.setMessage(json.optString("message"));

			json = json.optJSONObject("body");

			// sessionid is stored in path and loginstate in index, 0 if missing.
			item.setPath(json.optString("sessionid"));
			item.setIndex(json.optInt("loginstate"));
		} catch (Exception e) {
		}

		return item;
	}

	/**
	 * 解析交易序号结果
	 */
	public static NameItem parseTransaction(JSONObject json) {
		NameItem item = new NameItem();
		try {
			item.setReturnCode(json.optString("returncode"));
			item.setMessage(json.optString("message"));

			json = json.optJSONObject("body");

			// Only transactionindex is taken from body; without a body the item keeps just the
			// codes.
			item.setTransactionIndex(json.optString("transactionindex"));
		} catch (Exception e) {
		}
		return item;
	}

	/**
	 * 解析孩子与家长列表
	 */
	public static PictureGroup parseChildParent(JSONObject json) {
		PictureGroup group = new PictureGroup();
		// Children are indexed by childid so each parent entry can copy its child's fields; a
		// repeated childid keeps the last child read.
		Map<String, Passenger> passMap = new HashMap<String, Passenger>();
		Passenger passenger;
		ArrayList<FamilyDetails> list_family = new ArrayList<FamilyDetails>();
		FamilyDetails family;
		try {
			group.setReturnCode(json.optString("returncode"));
			group.setMessage(json.optString("message"));

			json = json.optJSONObject("body");

			JSONArray arrPassenger = json.optJSONArray("childlist");

			JSONObject obj;

			for (int i = 0; i < arrPassenger.length(); i++) {
				passenger = new Passenger();
				obj = arrPassenger.optJSONObject(i);
				passenger.setPassengerId(obj.optString("childid"));
				passenger.setParentName(obj.optString("childlogo"));
				passenger.setName(obj.optString("childname"));
				passenger.setCardNo(obj.optString("childnick"));
				passenger.setSex(obj.optInt("childsex"));
				passenger.setAddress(obj.optString("classname"));
				passenger.setPhoto(obj.optString("gradename"));
				passMap.put(passenger.getPassengerId(), passenger);
			}

			JSONArray arrFamily = json.optJSONArray("parentlist");

			for (int i = 0; i < arrFamily.length(); i++) {
				family = new FamilyDetails();
				obj = arrFamily.optJSONObject(i);
				family.setCardno(obj.optString("cardno"));
				family.setChildid(obj.optString("childid"));
				family.setFamilyid(obj.optString("familyid"));
				family.setParentid(obj.optString("parentid"));
				family.setParentlogo(obj.optString("parentlogo"));
				family.setParentname(obj.optString("parentname"));
				family.setParentsex(obj.optInt("parentsex"));
				family.setRelation(obj.optString("relation"));
				family.setPhone(obj.optString("phone"));
				// A parent whose childid matches no child is dropped: with child c1 only and
				// parents for c1 and c9, one FamilyDetails is returned. Several parents of one
				// child each get a copy of its fields.
				passenger = passMap.get(family.getChildid());
				if (passenger != null) {
					family.setChildlogo(passenger.getParentName());
					family.setChildname(passenger.getName());
					family.setChildnick(passenger.getCardNo());
					family.setChildsex(passenger.getSex());
					family.setClassname(passenger.getAddress());
					family.setGradename(passenger.getPhoto());
					list_family.add(family);
				}
			}
			group.setPictures(list_family);
		} catch (Exception e) {
			// Parents added before a failure are kept, so an error partway through returns a
			// partial list, unlike the empty lists of parseSignRecords.
			group.setPictures(list_family);
		}
		return group;
	}

	public static TextEntry parseUploadToken(JSONObject json) {
		TextEntry result = new TextEntry();

		try {
			result.setReturnCode(json.getString("returncode"));
			result.setMessage(json.getString("message"));
			json = json.getJSONObject("body");
			// Both values are kept in preferences as well as returned, and missing keys still
			// store empty strings.
			PrefsHelper helper = new PrefsHelper(null);
			helper.setString("school_qiniu_url", json.optString("qiniurule"));
			helper.setString("school_qiniu_token",
					json.optString("uploadtoken"));

			result.setUrl(json.optString("qiniurule"));
			result.setToken(json.optString("uploadtoken"));
		} catch (Exception e) {
		}
		return result;
	}

	public static RouteRef parseUser(JSONObject json) {
		RouteRef result = new RouteRef();
		try {
			result.setReturnCode(json.getString("returncode"));
			result.setMessage(json.getString("message"));
			// Unlike the lines above, body uses optJSONObject, so a missing body fails on the next
			// line with a null pointer and the catch sets an empty DeviceInfo.
			json = json.optJSONObject("body");
			DeviceInfo record = new DeviceInfo();
			record.setDeviceId(json.optString("userid"));
			record.setDeviceName(json.optString("username"));
			record.setLocation(json.optString("pictureurl"));
			record.setRemark(json.optString("phone"));
			record.setStatus(json.optInt("sex"));
			result.setRoute(record);
		} catch (Exception e) {
			result.setRoute(new DeviceInfo());
		}
		return result;
	}

	/**
	 * 解析学校列表
	 */
	public static ItemList parseSchoolList(JSONObject json) {
		ItemList result = new ItemList();
		try {
			result.setReturnCode(json.getString("returncode"));
			result.setMessage(json.getString("message"));
			json = json.optJSONObject("body");

			// The whole body is cached under school_list only for returncode "10000" and before
			// the list is parsed, so a list that then fails to parse is still cached.
			if (result.getReturnCode().equals("10000")) {
				PrefsHelper helper = new PrefsHelper(null);
				helper.setString("school_list", json.toString());
			}

			JSONArray arr = json.optJSONArray("schoolinfolist");

			JSONObject obj, obj1;

			BusLine school;
			ArrayList<BusLine> list = new ArrayList<BusLine>();

			for (int i = 0; i < arr.length(); i++) {
				school = new BusLine();
				obj = arr.optJSONObject(i);
				school.setStartPoint(obj.optString("logourl"));
				school.setEndPoint(obj.optString("lasttime"));
				school.setRouteId(obj.optString("schoolid"));
				school.setRouteName(obj.optString("schoolname"));
				// A school with a missing or malformed buslist is still added, just without buses
				// set; only failures outside this inner try empty the whole list.
				try {

					JSONArray arr1 = obj.optJSONArray("buslist");

					BusInfo bus;
					ArrayList<BusInfo> busList = new ArrayList<BusInfo>();

					for (int j = 0; j < arr1.length(); j++) {
						bus = new BusInfo();
						obj1 = arr1.optJSONObject(j);
						bus.setBusId(obj1.optInt("busid"));
						bus.setBusName(obj1.optString("busname"));
						bus.setBusNo(obj1.optString("busno"));
						busList.add(bus);
					}
					school.setBuses(busList);
				} catch (Exception e) {
				}
				list.add(school);
			}
			result.setItems(list);
		} catch (Exception e) {
			result.setItems(new ArrayList<BusLine>());
		}

		return result;
	}

	/**
	 * 解析学校信息
	 */
	public static ItemRef parseSchool(JSONObject json) {
		ItemRef result = new ItemRef();
		try {
			result.setReturnCode(json.getString("returncode"));
			result.setMessage(json.getString("message"));
			json = json.getJSONObject("body");
			// The cache key joins school_info and the schoolid, so schoolid "12" is stored under
			// school_info12; other return codes skip the cache but still parse.
			if (result.getReturnCode().equals("10000")) {
				PrefsHelper helper = new PrefsHelper(null);
				helper.setString("school_info" + json.optString("schoolid"),
						json.toString());
			}
			BusLine item = new BusLine();
			item.setRouteId(json.optString("schoolid"));
			item.setRouteName(json.optString("schoolname"));
			item.setStartPoint(json.optString("logourl"));
			item.setRemark(json.optString("schooltel"));
			item.setStopCount(json.optInt("isflag"));
			result.setItem(item);
		} catch (Exception e) {
			result.setItem(new BusLine());
		}
		return result;
	}

	/**
	 * 解析 获取关于我们
	 */
	public static BaseRecord parseAboutUs(JSONObject json) {
		BaseRecord result = new BaseRecord();
		try {
			result.setName(json.optString("returncode"));
			result.setAlias(json.optString("message"));
			json = json.optJSONObject("body");
			// The about text goes only to preferences under school_about_us; the returned record
			// carries just the codes.
			PrefsHelper helper = new PrefsHelper(null);
			helper.setString("school_about_us", json.optString("aboutus"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 解析 获取间隔
	 */
	public static Sequence parseInterval(JSONObject json) {
		Sequence result = new Sequence();
		try {
			result.setReturnCode(json.optString("returncode"));
			// Here message is read from inside body, not beside returncode as in the other
			// parsers, and interval defaults to 0.
			json = json.optJSONObject("body");
			result.setMessage(json.optString("message"));
			result.setValue(json.optInt("interval"));
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 解析消息
	 */
	public static BaseRecord parseMessage(JSONObject json) {
		BaseRecord result = new BaseRecord();
		try {
			result.setName(json.optString("returncode"));
			// As in parseInterval, the message comes from body; without a body only the code is
			// set.
			json = json.optJSONObject("body");
			result.setAlias(json.optString("message"));
		} catch (Exception e) {
		}
		return result;
	}
}
