package com.quatevex.bussystem.activity;

/**
 * Forwards connection states to the search button and read cards to the photo taker. Each call is
 * skipped while its target is null.
 */
class HomeViewListener implements HomeViewCallback {
    final HomeActivity activity;

    HomeViewListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnecting() {
        if (activity.searchButton != null) {
            activity.searchButton.startAnimation();
        }
    }

    @Override
    public void onCardRead(String cardNo) {
        if (activity.photoTaker != null) {
            activity.photoTaker.onMessage(cardNo);
        }
    }

    @Override
    public void onConnected() {
        if (activity.searchButton != null) {
            activity.searchButton.showDefaultImage();
        }
    }

    @Override
    public void onDisconnected() {
        if (activity.searchButton != null) {
            activity.searchButton.showStopImage();
        }
    }
}
