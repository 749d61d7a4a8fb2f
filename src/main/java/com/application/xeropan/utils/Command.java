package com.application.xeropan.utils;

/**
 * A deferred action that can be run later, or undone when it is dropped.
 */
public interface Command {

    void execute();

    void undo();
}
