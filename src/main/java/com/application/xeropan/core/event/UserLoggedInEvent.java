/*
 * Event carrying the context of a login, fixed at construction.
 */
package com.application.xeropan.core.event;

public class UserLoggedInEvent extends Event {
    private LoginContext loginContext;

    public UserLoggedInEvent(LoginContext loginContext) {
        this.loginContext = loginContext;
    }

    public LoginContext getLoginContext() {
        return loginContext;
    }

    /**
     * This is separate from LoggedInAndUpdateIslandEvent's LoginContext. Its only value is
     * CLASSROOM.
     */
    public enum LoginContext {
        CLASSROOM
    }
}
