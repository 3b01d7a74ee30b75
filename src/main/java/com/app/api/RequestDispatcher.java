/*
 * Owns the queues and flags that DispatchThread works through and feeds them. enqueueGps keeps
 * only the newest location, enqueueTask appends, and each releases a semaphore permit to wake the
 * loop. Its ConnectionManager runs in mode 1, so reloads happen on the dispatch thread, and the
 * SyncCallback results set running.
 */
package com.app.api;

import com.quatevex.model.LocationRecord;
import com.quatevex.model.Request;
import com.quatevex.util.PrefsHelper;

import java.util.LinkedList;
import java.util.concurrent.Semaphore;

public class RequestDispatcher implements SyncCallback {

	/**
	 * Created only in startThread, so enqueueGps and enqueueTask need startThread to have run
	 * first.
	 */
	Semaphore semaphore;
	PollListener listener;
	ConnectionManager connection;
	private DispatchThread thread;
	boolean running = false;
	LinkedList<LocationRecord> pendingGps = new LinkedList<LocationRecord>();
	LinkedList<Request> pendingTasks = new LinkedList<Request>();
	int interval = 0;
	long lastReport = 0;
	boolean alive = true;
	ApiClient api;
	final PrefsHelper prefs;

	public RequestDispatcher() {
		api = new ApiClient();
		prefs = new PrefsHelper(null);
		connection = new ConnectionManager();
		connection.setMode(1);
		connection.setListener(this);
	}

	@Override
	public void onSuccess() {
		running = false;
		if (listener != null) {
			listener.onReady();
		}
	}

	public void setListener(PollListener listener) {
		this.listener = listener;
	}

	public void enqueueGps(LocationRecord location) {
		synchronized (pendingGps) {
			pendingGps.clear();
			pendingGps.add(location);
		}
		semaphore.release();
	}

	public void enqueueTask(Request task) {
		synchronized (pendingTasks) {
			pendingTasks.add(task);
		}
		semaphore.release();
	}
	
	@Override
	public void onFailure(String errorCode, Object res) {
		// 如果会话失效，通知监听者并停止线程
		if ("-30003".equals(errorCode)) {
			if (listener != null) {
				listener.onFailure(errorCode, res);
				stop();
			}
		}
		// Any failure leaves running true, so the loop tries the reload again on its next pass.
		running = true;
	}

	// 开启线程
	public void startThread() {
		if (thread == null) {
			semaphore = new Semaphore(0);
			thread = new DispatchThread(this);
			thread.start();
		}
	}

	public void updateLastReport() {
		lastReport = System.currentTimeMillis();
	}

	public void wake() {
		prefs.setLong("sp_get_initinfo", 0L);
		running = true;
		if (thread == null) {
			startThread();
		} else if (semaphore != null) {
			// Draining first leaves exactly one permit, so the loop wakes once however often wake
			// was called.
			this.semaphore.drainPermits();
			this.semaphore.release();
		}
	}
	public void stop() {
		alive = false;
		if (semaphore != null) {
			semaphore.release();
		}
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
	}
}
