package com.quatevex.bussystem.activity;

import com.quatevex.bussystem.dialog.DialogManager;

class ParentBusReleaseTask implements Runnable {
    final HomeActivity activity;

    ParentBusReleaseTask(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Shows the network prompt on the parent activity. Nothing happens when there is no
        // parent.
        if (activity.getParent() != null) {
            DialogManager.getInstance(activity.getParent())
                    .showNetworkPrompt(activity.getParent());
        }
    }
}
