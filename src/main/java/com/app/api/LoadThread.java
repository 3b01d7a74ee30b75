/*
 * Runs one ConnectionManager pull on its own thread when the mode is 0.
 */
package com.app.api;

class LoadThread extends Thread {
	final ConnectionManager owner;

	LoadThread(ConnectionManager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.loadFamilies();
	}
}
