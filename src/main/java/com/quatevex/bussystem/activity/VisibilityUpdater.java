package com.quatevex.bussystem.activity;

import android.view.View;

import com.quatevex.bussystem.R;

/**
 * Shows or removes the pending counter (bus_counter). GONE, not INVISIBLE, so a hidden counter
 * takes no layout space.
 */
class VisibilityUpdater implements Runnable {
    private final boolean visible;
    final HomeActivity activity;

    VisibilityUpdater(HomeActivity activity, boolean visible) {
        this.activity = activity;
        this.visible = visible;
    }

    @Override
    public void run() {
        activity.findViewById(R.id.bus_counter).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
