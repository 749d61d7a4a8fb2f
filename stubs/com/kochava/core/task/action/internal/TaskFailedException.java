/*
 * Stand-in for the attribution SDK's task failure (the SDK is not served).
 */
package com.kochava.core.task.action.internal;

public final class TaskFailedException extends Exception {
    public TaskFailedException(String message) {
        super(message);
    }
}
