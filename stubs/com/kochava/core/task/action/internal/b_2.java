/*
 * Stand-in for the attribution SDK's task action (the SDK is not served): the unit of work a task
 * runs. Names are the ones its callers use.
 */
package com.kochava.core.task.action.internal;

public interface b_2 {
    /** Makes the action ready for a new run. */
    void a();

    /** Runs the action; TaskFailedException marks the run as failed. */
    void b() throws TaskFailedException;
}
