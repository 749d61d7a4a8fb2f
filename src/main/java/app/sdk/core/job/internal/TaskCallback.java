package app.sdk.core.job.internal;

/**
 * Told on the main thread when a job has completed, for good or after its last retry.
 */
public interface TaskCallback {
    void onComplete(Task task, boolean success);
}
