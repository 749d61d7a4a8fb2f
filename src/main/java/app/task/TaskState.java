/*
 * Stages of a scheduled task: pending or delayed, then queued, started and completed.
 */
package app.task;

public enum TaskState
{
    Pending,
    Delayed,
    Queued,
    Started,
    Completed
}
