package com.application.xeropan.presentation;

public interface UxAdListener {
    void onAdClosed();

    void onAdFailedToLoad(int errorCode);

    void onAdTimeOut();
}
