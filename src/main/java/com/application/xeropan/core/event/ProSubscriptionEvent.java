/*
 * Event carrying a single boolean, set at construction and read through isUserPro.
 */
package com.application.xeropan.core.event;

public class ProSubscriptionEvent extends Event {
    private boolean userPro;

    public ProSubscriptionEvent(boolean userPro) {
        this.userPro = userPro;
    }

    public boolean isUserPro() {
        return userPro;
    }
}
