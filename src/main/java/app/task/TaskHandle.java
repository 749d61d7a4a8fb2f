package app.task;

/**
 * A task that a TaskRunner created: started at once or after a delay, cancelled, and launched by
 * its observer when its thread type has room.
 */
public interface TaskHandle
{
    ThreadType getThreadMode();
    
    void start();
    
    void startAfter(long delayMillis);
    
    void cancel();
    
    boolean isQueued();
    
    void launch();
}
