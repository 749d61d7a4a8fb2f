/*
 * Stand-in for the attribution SDK's task action callback (the SDK is not served): the work that
 * a task action runs. Names are the ones its callers use.
 */
package com.kochava.core.task.action.internal;

public interface c_2 {
    void a() throws TaskFailedException;
}
