/*
 * A single no-argument callback for work that only reports that it succeeded.
 */
package com.application.xeropan.presentation;

public interface SimpleSuccessCallback {
    void success();
}
