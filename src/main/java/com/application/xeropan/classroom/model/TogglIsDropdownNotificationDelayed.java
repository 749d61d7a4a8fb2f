/*
 * Holds one flag, delayed, which is fixed when the object is built.
 */
package com.application.xeropan.classroom.model;

public class TogglIsDropdownNotificationDelayed {

    private boolean delayed;

    public TogglIsDropdownNotificationDelayed(boolean delayed) {
        this.delayed = delayed;
    }

    public boolean isDelayed() {
        return delayed;
    }
}
