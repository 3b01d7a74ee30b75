package com.quatevex.bussystem.activity;

/**
 * Forwards lifecycle calls to the search button and messages to the photo taker. Each call is
 * skipped while its target is null.
 */
class HomeViewListener implements HomeViewCallback {
    final HomeActivity activity;

    HomeViewListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        if (activity.searchButton != null) {
            activity.searchButton.startAnimation();
        }
    }

    @Override
    public void onMessage(String message) {
        if (activity.photoTaker != null) {
            activity.photoTaker.onMessage(message);
        }
    }

    @Override
    public void onResume() {
        if (activity.searchButton != null) {
            activity.searchButton.showDefaultImage();
        }
    }

    @Override
    public void onFinish() {
        if (activity.searchButton != null) {
            activity.searchButton.showStopImage();
        }
    }
}
