package com.quatevex.bussystem.activity;

import com.quatevex.bussystem.dialog.DialogManager;

class ParentBusReleaseTask implements Runnable {
    final HomeActivity activity;

    ParentBusReleaseTask(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Shows the network prompt on the home screen itself.
        DialogManager.getInstance(activity)
                .showNetworkPrompt(activity);
    }
}
