package com.quatevex.bussystem.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Resets the request dispatcher's info on the "reset.get.info" broadcast.
 */
class HomeResetReceiver extends BroadcastReceiver {
    final HomeActivity activity;

    HomeResetReceiver(HomeActivity homeActivity) {
        activity = homeActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions, and a null dispatcher, are ignored.
        if ("reset.get.info".equals(intent.getAction()) && activity.requestDispatcher != null)
            activity.requestDispatcher.wake();
    }
}
