/*
 * Creates tasks bound to shared UI and worker Handlers and an executor, tracks active tasks per
 * thread type, and decides which queued tasks to launch. Tasks call addTask when queued and
 * removeTask when completed or cancelled, and each of these calls rescans the lists through
 * runQueued. Serial thread types run one task at a time in list order, while other types launch
 * every queued task at once. Exceptions from tasks and from posted runnables are forwarded to
 * every registered ExceptionHandler.
 */
package app.task.manager;

import app.task.Task;
import app.task.TaskHandle;
import app.task.TaskListener;
import app.task.TaskObserver;
import app.task.ThreadType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TaskManager implements TaskRunner, TaskObserver
{
    private final HandlerProvider handlerProvider;
    /**
     * Filled with an empty list for every ThreadType in the constructor, so a lookup for any
     * thread type finds a list.
     */
    private final Map<ThreadType, List<TaskHandle>> tasksByThread = new HashMap<ThreadType, List<TaskHandle>>();
    private final List<ExceptionHandler> exceptionHandlers = new ArrayList<ExceptionHandler>();
    
    private TaskManager()
    {
        synchronized (this) {
            handlerProvider = new HandlerProvider();
            for (final ThreadType threadType : ThreadType.values()) {
                tasksByThread.put(threadType, new ArrayList<TaskHandle>());
            }
        }
    }
    
    private Runnable wrapSafely(final Runnable runnable)
    {
        // Catches anything the runnable throws, so it reaches the exception handlers rather than
        // escaping on the UI thread.
        return new Runnable()
        {
            @Override
            public final void run()
            {
                try {
                    runnable.run();
                } catch (final Throwable e) {
                    onUncaughtException(Thread.currentThread(), e);
                }
            }
        };
    }
    
    @Override
    public final synchronized void addExceptionHandler(final ExceptionHandler handler)
    {
        // Removing first keeps each handler registered only once; adding it again moves it to the
        // end of the call order.
        exceptionHandlers.remove(handler);
        exceptionHandlers.add(handler);
    }
    
    public static TaskRunner create()
    {
        return new TaskManager();
    }
    
    @Override
    public final synchronized TaskHandle createHandle(final ThreadType threadType,
                                                    final com.kochava.core.task.action.internal.b_2 actionTask)
    {
        return Task.create(handlerProvider.getUiHandler(), handlerProvider.getHandler(), handlerProvider.getExecutor(),
                threadType, this, actionTask);
    }
    
    @Override
    public final synchronized void removeTask(final TaskHandle task)
    {
        final List<TaskHandle> tasks = tasksByThread.get(task.getThreadMode());
        if (tasks != null) {
            // Dropping the task lets the following rescan start the next task of a serial type.
            tasks.remove(task);
        }
        runQueued();
    }
    
    @Override
    public final synchronized TaskHandle createHandleWithListener(final ThreadType threadType,
                                                    final com.kochava.core.task.action.internal.b_2 actionTask,
                                                    final TaskListener listener)
    {
        return Task.create(handlerProvider.getUiHandler(), handlerProvider.getHandler(), handlerProvider.getExecutor(),
                threadType, this, actionTask, listener);
    }
    
    @Override
    public final synchronized void addTask(final TaskHandle task)
    {
        final List<TaskHandle> tasks = tasksByThread.get(task.getThreadMode());
        if (tasks != null) {
            tasks.add(task);
        }
        runQueued();
    }
    
    @Override
    public final synchronized void onUncaughtException(final Thread thread, final Throwable e)
    {
        for (final ExceptionHandler handler : exceptionHandlers) {
            handler.onUncaughtException(thread, e);
        }
    }
    
    @Override
    public final synchronized void post(final Runnable runnable)
    {
        handlerProvider.getUiHandler().post(wrapSafely(runnable));
    }
    
    private void runQueued()
    {
        final List<TaskHandle> startingTasks = new ArrayList<TaskHandle>();
        
        // Make a copy of currently queued tasks.
        for (final Map.Entry<ThreadType, List<TaskHandle>> entries : tasksByThread.entrySet()) {
            // For a serial type only the head of the list is examined: with [A Started, B Queued]
            // nothing launches until removeTask drops A, after which B is the head and is
            // launched.
            final boolean singleThread = entries.getKey().serial;
            for (final TaskHandle task : entries.getValue()) {
                if (task.isQueued()) {
                    startingTasks.add(task);
                }
                // Serial thread types only look at their first task.
                if (singleThread) {
                    break;
                }
            }
        }
        
        // launch acts only on Queued tasks, so rescanning after every add or remove never starts a
        // task twice.
        for (final TaskHandle task : startingTasks) {
            task.launch();
        }
    }
}
