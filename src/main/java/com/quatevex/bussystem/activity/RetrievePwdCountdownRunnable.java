/*
 * Ticks the retrieve-password countdown by one second each time it runs.
 */
package com.quatevex.bussystem.activity;

class RetrievePwdCountdownRunnable implements Runnable {
    final RetrievePwdActivity activity;

    RetrievePwdCountdownRunnable(RetrievePwdActivity retrievePwdActivity) {
        activity = retrievePwdActivity;
    }

    @Override
    public void run() {
        // secondsLeft is static, so every instance shares it. The value is decremented before
        // being passed, so 60 becomes 59.
        activity.updateCountdown(--RetrievePwdActivity.secondsLeft);
    }
}
