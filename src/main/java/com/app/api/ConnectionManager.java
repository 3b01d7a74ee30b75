/*
 * Pulls the school's bus lines and then each line's families from the server, saving the families
 * to the database and queueing one audio prompt per family. The pull runs on a new LoadThread or
 * on the calling thread, chosen by mode, and ends in one SyncCallback call: onSuccess, or
 * onFailure with the code gathered in lastResult. lastResult is fed by onResult, as this object is
 * its ApiClient's listener, and by the steps here. A 102 or 104 reply allows one re-login per
 * pull, after which the failed step runs again.
 */
package com.app.api;

import android.content.Intent;
import android.text.TextUtils;

import com.quatevex.api.BaseRecord;
import com.quatevex.api.ItemList;
import com.quatevex.api.PictureGroup;
import com.quatevex.api.PictureItem;
import com.quatevex.audio.AudioPromptManager;
import com.quatevex.db.DatabaseHelper;
import com.quatevex.model.BusLine;
import com.quatevex.model.FamilyDetails;
import com.quatevex.util.AppLogger;
import com.quatevex.util.BusApplication;
import com.quatevex.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class ConnectionManager implements ResultCallback {

	private ApiClient api = new ApiClient();
	/**
	 * Holds the code and message given to onFailure; it is only overwritten, so a code from an
	 * earlier request stays until something sets it again.
	 */
	private BaseRecord lastResult;
	private final PrefsHelper prefs;
	private SyncCallback listener;
	
	private LoadThread loadThread;
	//拉取模式mode：0为在新线程中拉取，其他值为在当前线程中拉取
	private int mode = 0;
	/**
	 * Volatile because cancel() and start() run on a different thread than a LoadThread pull.
	 */
	private volatile boolean cancelled = false;
	// Set by the one re-login a pull may make.
	private boolean reLogged = false;

	public ConnectionManager() {
		api.setListener(this);
		prefs = new PrefsHelper(null);
		lastResult = new BaseRecord();
	}

	
	/**
	 * On 102 or 104, if no re-login was made in this pull and reLogin succeeds, the failed step
	 * (6008 or 6013) runs again and its result is returned at once, with no broadcast. Otherwise a
	 * connect.server.bussystem broadcast with connstate false goes out and false is returned.
	 * lastResult then gets -30003 when re-login failed or was already used, or else the server's
	 * own code and message.
	 */
	private boolean handleConnectResult(int requestId, BaseRecord object) {
		boolean keep = false;
		
		Intent intent = new Intent();
		intent.setAction("connect.server.bussystem");
		if (TextUtils.equals("102", object.getCode())
				|| TextUtils.equals("104", object.getCode())) {
			if (!reLogged && reLogin()) {
				reLogged = true;
				intent.putExtra("connstate", true);
				// 如果重新登录成功，则重新拉取以下内容
				switch (requestId) {
				case 6008:
					return fetchGroups();
				case 6013:
					return fetchSchoolInfo();
				}
			} else {
				intent.putExtra("connstate", false);
				lastResult.setCode("-30003");
			}
		} else {
			intent.putExtra("connstate", false);
			lastResult.setCode(object.getCode());
			lastResult.setMessage(object.getMessage());
		}
		BusApplication.getInstance().sendBroadcast(intent);
		return keep;
	}

	// 第一次拉取：获取全部数据
	final void loadFamilies() {
		// Reset so each pull gets its own single re-login. fetchSchoolInfo must run first, because
		// fetchGroups walks the bus lines it stores.
		reLogged = false;
		//查询学校信息
		if (fetchSchoolInfo() && fetchGroups()) {
			// 设置已获取班级信息
			prefs.setBoolean("family_list", true);
			if (listener != null) {
				listener.onSuccess();
			}
		} else {
			if (listener != null) {
				listener.onFailure(lastResult.getCode(), lastResult);
			}
		}
	}

	private boolean fetchSchoolInfo() {
		boolean ok = false;
		if (!isCancelled()) {
			ItemList ret = api.fetchSchoolSync();
			if (ret != null) {
				if ("10000".equals(ret.getCode())) {
					ArrayList<BusLine> list = ret.getItems();
					// An empty or null list keeps the previously stored bus lines, yet the step
					// still counts as success.
					if (list != null && list.size() > 0) {
						BusApplication.getInstance().setBusLines(
								ret.getItems());
					}
					ok = true;
				}else{
					ok = handleConnectResult(6013, ret);
				}
			}
		}
		return ok;
	}

	private boolean fetchGroups() {
		boolean ok = false;
		List<BusLine> list = BusApplication.getInstance().getBusLines();
		BusLine line;
		String title = "";
		// With no bus lines the loop is skipped and the step succeeds. A null result, from
		// offline, an empty reply or an error, ends the pull at once, and lines already handled
		// stay saved.
		for (int i = 0; i < list.size(); i++) {
			if (isCancelled()) {
				return ok;
			}
			line = list.get(i);
			title = line.getRouteId();
			// Query type 0 with an empty id; the route id goes in as school id and comes back as
			// the title the families are saved under.
			PictureGroup result = api
					.fetchGroupSync(0, "", title) ;
			if (result == null){
				return ok;
			}else if(!"10000".equals(result.getCode())){
			//如果未登录，则重新登录，并重新拉取
			ok = handleConnectResult(6008, result);
			return ok;
			}
			prefs.setString("Ssession", "session");
			ArrayList<FamilyDetails> models = result.getPictures();
			DatabaseHelper.getInstance().getFamilyDao()
					.saveFamilies(models, result.getTitle(), true);
			for (FamilyDetails model : models) {
				AudioPromptManager.getInstance()
						.enqueuePrompt(model, false);
			}
		}
		ok = true;
		return ok;
	}

	/**
	 * Reads the credentials from prefs on each call, unlike ApiClient, which keeps them in fields.
	 * Codes 10000, 10001 and 10002 count as success and set the session from the record's path. A
	 * null record or code 100012 fails without a message, and any other code fails with the
	 * server's message copied to lastResult. Example: an empty password sends no request and
	 * clears the message.
	 */
	private boolean reLogin() {
		boolean ok = false;
		String account = prefs.getString("Saccount");
		String password = prefs.getString("Spassword");
		if( TextUtils.isEmpty(account) || TextUtils.isEmpty(password) ){
			lastResult.setMessage("");
		}else{
		PictureItem ret = api.loginSync(account, password, false);
		AppLogger.debug("login", "reLogin ret=" +ret);
		
		if (ret != null && !"100012".equals(ret.getCode())) {
			if ("10000".equals(ret.getCode())|| "10001".equals(ret.getCode())|| "10002".equals(ret.getCode())) {
				BusApplication.getInstance().setSessionId(ret.getPath());
				ok = true;
				}else{
				lastResult.setMessage(ret.getMessage());
			}
		}
		}
		return ok;
	}

	/**
	 * Also writes code "0" into lastResult, so a cancelled pull reports that code to onFailure. A
	 * load thread that start or cancel interrupted counts as cancelled too.
	 */
	private boolean isCancelled() {
		boolean cancel = false;
		if (cancelled || Thread.currentThread().isInterrupted()) {
			cancel = true;
			lastResult.setCode("0");
			lastResult.setMessage("取消操作");
		}
		return cancel;
	}

	/**
	 * Mode 0 interrupts any earlier LoadThread, which makes its next isCancelled check true, and
	 * starts a new one. Other modes pull on this thread. cancelled is cleared only afterwards,
	 * which in that case is after the pull has finished.
	 */
	public void start() {
		if (mode == 0) {
			if (loadThread != null) {
				loadThread.interrupt();
				loadThread = null;
			}
			loadThread = new LoadThread(this);
			loadThread.start();
		} else {
			loadFamilies();
		}
		cancelled = false;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Records every code other than -30000, plus the message of a BaseRecord payload, so a later
	 * onFailure can report why the last request failed.
	 */
	@Override
	public void onResult(int requestId, String resultCode, Object object) {
		if (resultCode != "-30000") {
			lastResult.setCode(resultCode);
			if (object != null && object instanceof BaseRecord) {
				lastResult.setMessage(((BaseRecord) object).getMessage());
			}
		}
	}

	public void setListener(SyncCallback listener) {
		this.listener = listener;
	}
	/**
	 * Both the flag and the interrupt stop a pull; in the synchronous mode there is no thread, so
	 * only the flag applies.
	 */
	public void cancel() {
		cancelled = true;
		if(loadThread != null){
			loadThread.interrupt();
			loadThread = null;
		}
	}
}
