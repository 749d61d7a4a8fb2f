/*
 * Event with one boolean, onIsland, fixed at construction and read through isOnIsland.
 */
package com.application.xeropan.core.event;

public class ShopReadyAndConnectedEvent extends Event {
    private boolean onIsland;

    public ShopReadyAndConnectedEvent(boolean onIsland) {
        this.onIsland = onIsland;
    }

    public boolean isOnIsland() {
        return onIsland;
    }
}
