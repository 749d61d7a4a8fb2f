package com.application.xeropan.interfaces;

/**
 * Runs when the clickable part of a text is tapped.
 */
public interface ClickableStringCallback {
    void execute();
}
