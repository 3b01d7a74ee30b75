/*
 * Handler that leaves the welcome screen. For any message, it calls setEnabled(false) on the
 * application, starts the Intent carried in obj, and finishes the activity.
 */
package com.quatevex.bussystem.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.quatevex.bussystem.R;
import com.quatevex.util.BusApplication;

class WelcomeHandler extends Handler {
    final WelcomeActivity activity;

    WelcomeHandler(WelcomeActivity welcomeActivity) {
        activity = welcomeActivity;
    }

    @Override
    public void handleMessage(Message message) {
        BusApplication.getInstance().setEnabled(false);
        // obj must hold an Intent. Any other type makes this cast throw.
        Intent intent = (Intent) message.obj;
        activity.startActivity(intent);
        // what 1 adds the login_connect_timeout toast before the activity finishes. Any other
        // value starts the intent without it.
        if (message.what == 1)
            activity.showToast(false, R.string.login_connect_timeout);
        activity.finish();
    }
}
