/*
 * Single callback told when a task has finished.
 */
package app.task.callback;

public interface TaskDoneListener
{
    void onTaskDone();
}
