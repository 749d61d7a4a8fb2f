/*
 * Event carrying one State that marks the stage of a login attempt: start, success, error or
 * reset.
 */
package com.application.xeropan.core.event;

public class LoginAttemptEvent extends Event {
    private State state;

    public LoginAttemptEvent(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }

    public enum State {
        START,
        SUCCESS,
        ERROR,
        RESET
    }
}
