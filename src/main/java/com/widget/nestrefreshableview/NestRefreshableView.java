package com.widget.nestrefreshableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Vertical layout with a pull-down header above its content. Pulling down while the content is at
 * its top grows the header; letting go past the arrived height starts a refresh, which keeps the
 * header at the refreshing height until onRefreshComplete. Heights are set directly, without
 * animation.
 */
public class NestRefreshableView extends LinearLayout {

	RefreshableCallback refreshableHelper;
	View refreshHeaderView;
	int originRefreshHeight;
	/**
	 * Header height at rest; 0 hides it.
	 */
	int refreshNormalHeight;
	int refreshingHeight;
	/**
	 * A pull released at this header height or more starts a refresh.
	 */
	int refreshArrivedStateHeight;
	boolean refreshing;

	private boolean pulling;
	private float downX;
	private float downY;
	private final int touchSlop;

	public NestRefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setRefreshableHelper(RefreshableCallback helper) {
		refreshableHelper = helper;
		refreshHeaderView = helper.createHeaderView();
		addView(refreshHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		measureHeader();
	}

	/**
	 * Measures the header at its full height, then lets the helper set the heights from it. The
	 * defaults keep the header hidden at rest and at full height while refreshing.
	 */
	final void measureHeader() {
		int widthSpec = getWidth() > 0 ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		refreshHeaderView.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		originRefreshHeight = refreshHeaderView.getMeasuredHeight();
		refreshNormalHeight = 0;
		refreshingHeight = originRefreshHeight;
		refreshArrivedStateHeight = originRefreshHeight;
		refreshableHelper.onPullRefreshPrepare(originRefreshHeight);
		setHeaderHeight(refreshing ? refreshingHeight : refreshNormalHeight);
	}

	public int getOriginRefreshHeight() {
		return originRefreshHeight;
	}

	public void setRefreshNormalHeight(int height) {
		refreshNormalHeight = height;
	}

	public void setRefreshingHeight(int height) {
		refreshingHeight = height;
	}

	public void setRefreshArrivedStateHeight(int height) {
		refreshArrivedStateHeight = height;
	}

	/**
	 * Starts a refresh from code. Before the first layout a header that measured nothing is
	 * measured again once the view has its width, and the refresh starts then.
	 */
	public void startRefresh() {
		if (originRefreshHeight == 0 && getWidth() == 0) {
			post(new DeferredRefreshRunnable(this));
		} else {
			refreshNow();
		}
	}

	/**
	 * A refresh already running is not started again.
	 */
	final void refreshNow() {
		if (!refreshing) {
			refreshing = true;
			pulling = false;
			setHeaderHeight(refreshingHeight);
			refreshableHelper.onRefreshing(refreshHeaderView);
		}
	}

	/**
	 * Ends the refresh and returns the header to its normal height. Does nothing when no refresh
	 * is running.
	 */
	public void onRefreshComplete() {
		if (refreshing) {
			refreshing = false;
			setHeaderHeight(refreshNormalHeight);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only a downward pull with the content at its top is taken; every other touch goes on to
		// the content.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			pulling = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !pulling) {
			pulling = isPullStart(ev);
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when no child took the touch, so the pull is followed from here.
			downX = ev.getX();
			downY = ev.getY();
			pulling = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pulling || isPullStart(ev)) {
				pulling = true;
				// The header follows the finger from its normal height.
				setHeaderHeight(refreshNormalHeight + (int) (ev.getY() - downY));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling) {
				pulling = false;
				if (ev.getActionMasked() == MotionEvent.ACTION_UP
						&& refreshHeaderView.getLayoutParams().height >= refreshArrivedStateHeight) {
					refreshNow();
				} else {
					setHeaderHeight(refreshNormalHeight);
				}
			}
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}

	private boolean isPullStart(MotionEvent ev) {
		float dy = ev.getY() - downY;
		return refreshableHelper != null && !refreshing && dy > touchSlop
				&& dy > Math.abs(ev.getX() - downX) && isContentAtTop();
	}

	private boolean isContentAtTop() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != refreshHeaderView && child.canScrollVertically(-1)) {
				return false;
			}
		}
		return true;
	}

	private void setHeaderHeight(int height) {
		LayoutParams params = (LayoutParams) refreshHeaderView.getLayoutParams();
		params.height = Math.max(height, 0);
		refreshHeaderView.setLayoutParams(params);
	}
}
