package com.widget.nestrefreshableview;

import android.view.View;

/**
 * What a NestRefreshableView asks of its screen: the header, the heights and the refresh itself.
 */
public interface RefreshableCallback {

	/**
	 * Called each time the header has been measured; stage is its origin height. The heights are
	 * set here through the view's setters; the return value is not read.
	 */
	boolean onPullRefreshPrepare(int stage);

	/**
	 * The header shown above the content, asked for once by setRefreshableHelper.
	 */
	View createHeaderView();

	/**
	 * A refresh has started, by a pull or by startRefresh. It lasts until onRefreshComplete.
	 */
	void onRefreshing(View header);
}
