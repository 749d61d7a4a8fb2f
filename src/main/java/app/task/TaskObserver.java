package app.task;

/**
 * Tracks queued tasks and decides when each is launched.
 */
public interface TaskObserver
{
    void addTask(TaskHandle task);
    
    void removeTask(TaskHandle task);
    
    void onUncaughtException(Thread thread, Throwable e);
}
