package com.quatevex.bussystem.activity;

/**
 * Connection and card hooks of the card reader, implemented by HomeViewListener.
 */
public interface HomeViewCallback {

    void onConnecting();

    void onCardRead(String cardNo);

    void onConnected();

    void onDisconnected();
}
