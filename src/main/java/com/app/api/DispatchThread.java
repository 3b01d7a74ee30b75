/*
 * Runs the loop behind RequestDispatcher, reading and writing its package fields directly. While
 * running is true, each pass reloads through ConnectionManager on this thread. Otherwise a pass
 * fetches the GPS interval when unset, re-announces it, sends the newest queued location for each
 * bus id and handles one queued query. Every 180 seconds a pass also starts PictureUploadManager.
 * Between passes it waits up to 61 seconds for a semaphore permit, which the enqueue methods, wake
 * and stop release.
 */
package com.app.api;

import android.text.TextUtils;

import com.quatevex.api.BaseRecord;
import com.quatevex.api.PictureGroup;
import com.quatevex.api.Sequence;
import com.quatevex.audio.AudioPromptManager;
import com.quatevex.db.DatabaseHelper;
import com.quatevex.model.FamilyDetails;
import com.quatevex.model.LocationRecord;
import com.quatevex.model.Request;
import com.quatevex.takecard.PictureUploadManager;
import com.quatevex.util.AppLogger;
import com.quatevex.util.BusApplication;

import java.util.List;
import java.util.concurrent.TimeUnit;

class DispatchThread extends Thread {
	final RequestDispatcher dispatcher;

	DispatchThread(RequestDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	/**
	 * Falls back to 30000 ms unless a code 10000 reply arrives, whose seconds are multiplied by
	 * 1000, e.g. 15 gives 15000. lastReport is reset so the periodic re-announce in run counts
	 * from now.
	 */
	private void fetchGpsInterval() {
		Sequence s = dispatcher. api.fetchGpsIntervalSync() ;
		dispatcher.interval = 30 * 1000;
		if (s != null) {
			if ("10000".equals(s.getCode())) {
				dispatcher.interval = s.getValue() * 1000;
				AppLogger.debug("gps", "getGpsInterval success mGpsInterval = "
						+ dispatcher.interval);
			} else {// 判断是否过期，如果过期则重新登录
				handleAuthError(s);
			}
		}
		if (dispatcher.listener != null){
			//通知回调  以更新时间间隔
			dispatcher.listener.onIntervalChanged(dispatcher.interval);
			dispatcher.lastReport = System.currentTimeMillis();
		}
	}

	//判断是否过期，如果过期则置为停止发送 服务
	private void handleAuthError(BaseRecord res) {
		// Only 102 and 104 set running, so the next pass does a full reload through
		// ConnectionManager instead of sending; other codes are ignored.
		if (TextUtils.equals("102", res.getCode()) || TextUtils.equals("104", res.getCode())) {
			dispatcher.running = true;
		} 
	}

	//上传位置信息
	private void sendGps(LocationRecord location) {
		String schoolBusno=dispatcher.prefs.getString("school_busno");
		// One report per bus id of the stored bus number; an empty list sends nothing.
		List<Integer> list=BusApplication.getInstance().findBusIds(schoolBusno);
		//遍历该校车的每个站点上报位置
 		for(int i=0;i<list.size();i++){
				// Failures are only logged; the location is not queued again, and a null reply is
				// ignored.
				BaseRecord ret = dispatcher. api.reportLocation(list.get(i),location.getLatitude(),location.getLongitude());
				if (ret != null) {
					AppLogger.debug("gps", "retMsg=" + ret.getCode() + ":" + ret.getMessage());
					if (!"10000".equals(ret.getCode())) {
						// 判断是否过期，如果过期则重新登录
						handleAuthError(ret);
					}
				} 
			}
	}

	//提交查询请求
	private void sendTask(Request task) {
		// Query type 2 with the task's key and value as id and school id; results are saved with
		// flag false, while the initial pull passes true.
		PictureGroup ret = dispatcher. api.fetchGroup(2, task.key, task.value);
		if (ret != null) {
				if (!"10000".equals(ret.getCode())) {
					// 判断是否过期，如果过期则重新登录
					handleAuthError(ret);
			}else{
				// 更新序列
				DatabaseHelper.getInstance().getFamilyDao()
						.saveFamilies(ret.getPictures(), ret.getTitle(), false);
				// 发声
				for (FamilyDetails model : ret.getPictures()) {
					AudioPromptManager.getInstance().enqueuePrompt(
							model, false);
				}
			}
		}
	}

	@Override
	public void run() {
		long taskTime = System.currentTimeMillis();
		dispatcher.alive = true;
		while (dispatcher.alive) {
			try {
				// running is set by wake, onFailure and handleAuthError and cleared by onSuccess,
				// so a failed reload repeats on every pass.
				if (dispatcher.running) {
					 dispatcher.connection.start();
				}

					// 每隔三分钟启动一次上传
					if(System.currentTimeMillis()-taskTime>=180*1000){
							taskTime = System.currentTimeMillis();
							PictureUploadManager.getInstance().start();
				}

				// 如果等于零，即第一次获取
				if (!dispatcher.running) {
					// interval is 0 until the first fetch, and stays 0 if the server sends 0, in
					// which case it is fetched again on each pass.
					if (0 == dispatcher.interval) {
						fetchGpsInterval();
					}
					// Re-announces after three intervals without one, e.g. after 90000 ms at an
					// interval of 30000 ms.
					if (System.currentTimeMillis() - dispatcher.lastReport >= dispatcher.interval * 3 && dispatcher.listener != null) {
						dispatcher.listener.onIntervalChanged(dispatcher.interval);
						dispatcher.lastReport = System.currentTimeMillis();
					}
					LocationRecord location = null;
					// The list holds at most the newest location, since enqueueGps clears it
					// first.
					if (dispatcher.pendingGps.size() > 0) {
						synchronized (dispatcher.pendingGps) {
							location = dispatcher.pendingGps.remove();
						}
					}
					if (location != null) {
						sendGps(location);
					}
					Request currentTask = null;
					// One task per pass; each enqueue releases a permit, so the remaining tasks
					// get their own passes without the full wait.
					if (dispatcher.pendingTasks.size() > 0) {
						synchronized (dispatcher.pendingTasks) {
							currentTask = dispatcher.pendingTasks.remove();
						}
					}
					if (currentTask != null) {
						// Only type 1 is sent; other types are taken off the queue and dropped.
						switch (currentTask.type) {
						case 1:
							sendTask(currentTask);
							break;
						default:
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// The result is ignored, so both a permit and a timeout just start the next pass.
				dispatcher.semaphore.tryAcquire(61, TimeUnit.SECONDS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.run();
	}
}
