package app.sdk.core.job.internal;

/**
 * A background job that can be started, and restarted once it has completed.
 */
public interface Task {
    boolean startIfNotRunning();

    boolean isCompleted();

    void start();
}
