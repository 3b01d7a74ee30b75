package com.quatevex.bussystem.activity;

import com.quatevex.bussystem.dialog.DialogManager;

class NetworkPromptTask implements Runnable {
    final HomeActivity activity;

    NetworkPromptTask(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Shows the network prompt on the home screen itself.
        DialogManager.getInstance(activity)
                .showNetworkPrompt(activity);
    }
}
