package com.widget.nestrefreshableview;

/**
 * Runs a refresh that was started before the header could be measured, once the view is laid out.
 */
class DeferredRefreshRunnable implements Runnable {
	final NestRefreshableView view;

	DeferredRefreshRunnable(NestRefreshableView refreshableView) {
		view = refreshableView;
	}

	@Override
	public void run() {
		view.measureHeader();
		view.refreshNow();
	}
}
