/*
 * Single no-argument callback, onRetryRequest, with no result.
 */
package com.application.xeropan.interfaces;

public interface ClassroomRetryCallback {
    void onRetryRequest();
}
