/*
 * Stages of a background job: pending, started and completed.
 */
package app.sdk.core.job.internal;

public enum JobState {
    Pending,
    Started,
    Completed
}
