package app.task;

/**
 * Told on the main thread when a task run has finished, and whether it succeeded.
 */
public interface TaskListener
{
    void onTimerFinished(boolean success, TaskHandle taskHandle);
}
