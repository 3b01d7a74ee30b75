/*
 * Runnable that handles the welcome screen's version-check result. It either hands off to
 * UpdateManager or clears the new_version preference and continues with checkSession.
 */
package com.quatevex.bussystem.activity;

import com.quatevex.api.Detail;
import com.quatevex.bussystem.R;
import com.quatevex.util.PrefsHelper;
import com.ui.base.update.UpdateManager;

class WelcomeResponseRunnable implements Runnable {
    private final String code;
    private final Object response;
    final WelcomeActivity activity;

    WelcomeResponseRunnable(WelcomeActivity welcomeActivity, String errorCode, Object netResult) {
        activity = welcomeActivity;
        code = errorCode;
        response = netResult;
    }

    @Override
    public void run() {
        try {
            if ("-30000".equals(code)) {
                Detail record = (Detail) response;
                if ("10000".equals(record.getCode())) {
                    UpdateManager updater = new UpdateManager(activity);
                    updater.setListener(activity.listener);
                    // When checkUpdate returns true, checkSession is not called here, and the flow
                    // continues through the listener set just above.
                    if (!updater.checkUpdate(record))
                        activity.checkSession();
                } else {
                    // Every path that does not reach the updater records new_version as false and
                    // then checks the session.
                    new PrefsHelper(activity).setBoolean("new_version", false);
                    activity.checkSession();
                }
            } else {
                new PrefsHelper(activity).setBoolean("new_version", false);
                // "-30006" adds the request_expired toast. The session check happens either way.
                if ("-30006".equals(code)) {
                    activity.showToast(false, R.string.request_expired);
                    activity.checkSession();
                } else {
                    activity.checkSession();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
