/*
 * Runnable that redraws the home card list from the activity's cardList and switches the empty
 * view to match its size.
 */
package com.quatevex.bussystem.activity;

import android.view.View;

class HomeRefreshRunnable implements Runnable {
    final HomeActivity activity;

    HomeRefreshRunnable(HomeActivity homeActivity) {
        activity = homeActivity;
    }

    @Override
    public void run() {
        // The adapter is notified before the size check, so the list and the empty view both
        // reflect the same cardList.
        activity.cardAdapter.notifyDataSetChanged();
        if (activity.cardList.size() > 0) {
            // With at least one card the list jumps back to the first item and the empty view is
            // hidden. With zero cards only the empty view is shown.
            activity.listView.setSelection(0);
            activity.emptyView.setVisibility(View.GONE);
        } else {
            activity.emptyView.setVisibility(View.VISIBLE);
        }
    }
}
