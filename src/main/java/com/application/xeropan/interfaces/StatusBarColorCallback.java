package com.application.xeropan.interfaces;

public interface StatusBarColorCallback {
    /**
     * statusBarColor is a color resource id.
     */
    void changeColor(int statusBarColor);
}
