/*
 * Event carrying an island id and a login context. Both are fixed at construction and only read
 * back through getters.
 */
package com.application.xeropan.core.event;

/**
 * Posted after a login that should reload the given island.
 */
public class LoggedInAndUpdateIslandEvent extends Event {
    private int islandId;
    private LoginContext loginContext;

    public LoggedInAndUpdateIslandEvent(int islandId, LoginContext loginContext) {
        this.islandId = islandId;
        this.loginContext = loginContext;
    }

    public int getIslandId() {
        return islandId;
    }

    public LoginContext getLoginContext() {
        return loginContext;
    }

    /**
     * This LoginContext has one value, SETTINGS, so an instance holds either that value or null.
     */
    public enum LoginContext {
        SETTINGS
    }
}
