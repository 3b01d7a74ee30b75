/*
 * Broadcast receiver that passes intents with the action activity.finish.receiver to its
 * activity's handleIntent and ignores every other action.
 */
package com.quatevex.bussystem.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FinishReceiver extends BroadcastReceiver {

    final BaseActivity activity;

    FinishReceiver(BaseActivity ctx) {
        activity = ctx;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        String action = intent.getAction();
        // SettingActivity.logout and WelcomeActivity's back key send this action, and each
        // activity shown here answers it in handleIntent by finishing.
        if (action.equals("activity.finish.receiver")) {
            activity.handleIntent(intent);
        }
    }

}
