package com.quatevex.bussystem.activity;

/**
 * Lifecycle and message hooks, implemented by HomeViewListener.
 */
public interface HomeViewCallback {

    void onStart();

    void onMessage(String message);

    void onResume();

    void onFinish();
}
