package com.quatevex.bussystem.activity;

import com.quatevex.api.Detail;
import com.quatevex.util.PrefsHelper;
import com.ui.base.update.UpdateListener;

/**
 * Update callbacks for the welcome screen. A finished download ends the screen. A failed or
 * cancelled update ends it when the response level is 1, and otherwise continues to checkSession.
 */
class WelcomeUpdateCallback implements UpdateListener {
    final WelcomeActivity activity;

    WelcomeUpdateCallback(WelcomeActivity welcomeActivity) {
        activity = welcomeActivity;
    }

    @Override
    public void onDownloadFinished() {
        activity.finish();
    }

    @Override
    public void onDownloadFailed(Detail response) {
        // Level 1 finishes the activity without checking the session, and any other level carries
        // on past the failed download.
        if (response.getLevel() == 1) {
            activity.finish();
        } else {
            activity.checkSession();
        }
    }

    @Override
    public void onUpdateCancelled(Detail response) {
        if (response.getLevel() == 1) {
            activity.finish();
        } else {
            // Only a cancellation at a level other than 1 stores the current time in milliseconds
            // under updateTime before the session check.
            new PrefsHelper(activity).setLong("updateTime", System.currentTimeMillis());
            activity.checkSession();
        }
    }
}
