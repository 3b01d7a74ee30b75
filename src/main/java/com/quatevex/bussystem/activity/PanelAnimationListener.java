package com.quatevex.bussystem.activity;

import android.view.View;
import android.view.animation.Animation;

import com.quatevex.bussystem.R;

/**
 * Ends the route panel's slide: after a slide-out the panel (bus_info) is hidden. A slide-in has
 * already shown it.
 */
class PanelAnimationListener implements Animation.AnimationListener {
	final HomeActivity activity;
	private final boolean showing;

	PanelAnimationListener(HomeActivity homeActivity, boolean toShow) {
		activity = homeActivity;
		showing = toShow;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (!showing) {
			activity.findViewById(R.id.bus_info).setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
