package app.task.manager;

import app.task.TaskHandle;
import app.task.TaskListener;
import app.task.ThreadType;

/**
 * Creates tasks on a thread type and posts work to the main thread.
 */
public interface TaskRunner
{
    void addExceptionHandler(ExceptionHandler handler);
    
    TaskHandle createHandle(ThreadType threadType,
                            com.kochava.core.task.action.internal.b_2 actionTask);
    
    TaskHandle createHandleWithListener(ThreadType threadType,
                                        com.kochava.core.task.action.internal.b_2 actionTask,
                                        TaskListener listener);
    
    void post(Runnable runnable);
}
