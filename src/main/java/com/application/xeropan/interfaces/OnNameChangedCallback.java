/*
 * Single callback receiving the new name as a String.
 */
package com.application.xeropan.interfaces;

public interface OnNameChangedCallback {
    void onNameChanged(String name);
}
