/*
 * Runs one action as a restartable task that moves through the states Pending, Delayed, Queued,
 * Started and Completed. startAfter moves a Pending or Completed task to Queued, or to Delayed
 * with a timer that queues it later, and Queued tasks are reported to the TaskObserver, which
 * decides when to call launch. launch marks the task Started and runs it on the given Handler for
 * UI thread types, or on the ExecutorService otherwise. run then posts a completion step to the UI
 * Handler that marks the task Completed, notifies listeners and removes it from the observer.
 * State changes are guarded by the monitor, and each step re-checks the state, so a cancel or
 * reset in between turns later steps into no-ops.
 */
package app.task;

import android.os.Handler;

import app.task.callback.TaskDoneListener;

import com.kochava.core.task.action.internal.TaskFailedException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public final class Task implements TaskHandle, Runnable
{
    /**
     * The action object itself serves as the monitor, so state changes also exclude any other code
     * that synchronizes on that same object.
     */
    private final Object monitor;
    /**
     * Kept separate from monitor so that running the action does not block cancel, reset or state
     * queries.
     */
    private final Object lock;
    private final QueueRunnable delayedStarter;
    private final CompleteRunnable completer;
    private final Handler uiHandler;
    private final Handler handler;
    private final TaskObserver observer;
    private final ExecutorService executor;
    private final com.kochava.core.task.action.internal.b_2 actionTask;
    private final ThreadType threadType;
    private final TaskListener completionListener;
    /**
     * Volatile so the unsynchronized is* checks see the latest state from any thread.
     */
    private volatile TaskState state;
    private TaskDoneListener listener;
    private Future future;
    private boolean succeeded;
    
    private Task(final Handler uiHandler,
                 final Handler handler,
                 final ExecutorService executor,
                 final ThreadType threadType,
                 final TaskObserver observer,
                 final com.kochava.core.task.action.internal.b_2 actionTask,
                 final TaskListener completionListener)
    {
        this.monitor = actionTask;
        
        lock = new Object();
        delayedStarter = new QueueRunnable();
        completer = new CompleteRunnable();
        state = TaskState.Pending;
        listener = null;
        future = null;
        succeeded = false;
        
        this.uiHandler = uiHandler;
        this.handler = handler;
        this.executor = executor;
        this.threadType = threadType;
        this.observer = observer;
        this.actionTask = actionTask;
        this.completionListener = completionListener;
    }
    
    @Override
    public final ThreadType getThreadMode()
    {
        return threadType;
    }
    
    @Override
    public final void cancel()
    {
        synchronized (monitor) {
            // A task that is already Completed is left alone. reset() sets Pending and Completed
            // then replaces it, so a later startAfter() can still restart the task.
            if (isPending() || isDelayed() || isQueued() || isStarted()) {
                reset();
                state = TaskState.Completed;
                // Removing the task from the observer frees its place, so other queued tasks can
                // launch.
                observer.removeTask(this);
            }
        }
    }
    
    public final boolean isDelayed()
    {
        return state == TaskState.Delayed;
    }
    
    public final boolean isPending()
    {
        return state == TaskState.Pending;
    }
    
    public final boolean isStarted()
    {
        return state == TaskState.Started;
    }
    
    public final boolean wasSuccessful()
    {
        synchronized (monitor) {
            return isCompleted() && succeeded;
        }
    }
    
    @Override
    public final void run()
    {
        // Guards against a run that was posted before a cancel or reset could remove it.
        if (!isStarted()) {
            return;
        }
        try {
            synchronized (lock) {
                actionTask.b();
                // If the task was cancelled or reset while the action ran, run returns without
                // posting the completer, so no completion is reported.
                if (!isStarted()) {
                    return;
                }
                succeeded = true;
            }
        } catch (final TaskFailedException ignore) {
            succeeded = false;
        } catch (final Throwable e) {
            succeeded = false;
            // TaskFailedException only marks failure, while any other throwable is also passed to
            // the observer; in both cases the completer is still posted.
            observer.onUncaughtException(Thread.currentThread(), e);
        }
        
        uiHandler.post(completer);
    }
    
    @Override
    public final void start()
    {
        startAfter(0);
    }
    
    public static TaskHandle create(final Handler uiHandler,
                                    final Handler handler,
                                    final ExecutorService executor,
                                    final ThreadType threadMode,
                                    final TaskObserver observer,
                                    final com.kochava.core.task.action.internal.b_2 actionTask)
    {
        return create(uiHandler, handler, executor, threadMode, observer, actionTask, null);
    }
    
    @Override
    public final boolean isQueued()
    {
        return state == TaskState.Queued;
    }
    
    public final void reset()
    {
        synchronized (monitor) {
            state = TaskState.Pending;
            
            succeeded = false;
            actionTask.a();
            
            uiHandler.removeCallbacks(delayedStarter);
            uiHandler.removeCallbacks(completer);
            
            // Removes a run still waiting on the handler; an executor run already in progress is
            // not interrupted, because cancel(false) is used below.
            handler.removeCallbacks(this);
            
            if (future != null) {
                future.cancel(false);
                future = null;
            }
        }
    }
    
    public final boolean isCompleted()
    {
        return state == TaskState.Completed;
    }
    
    public static TaskHandle create(final Handler uiHandler,
                                    final Handler handler,
                                    final ExecutorService executor,
                                    final ThreadType threadType,
                                    final TaskObserver observer,
                                    final com.kochava.core.task.action.internal.b_2 actionTask,
                                    final TaskListener completionListener)
    {
        return new Task(uiHandler, handler, executor, threadType, observer, actionTask,
                completionListener);
    }
    
    @Override
    public final void startAfter(final long delayMillis)
    {
        synchronized (monitor) {
            // A Queued, Delayed or Started task ignores the call, so starting twice does not queue
            // it twice. Example: startAfter(500) on a Pending task sets Delayed and queues the
            // task 500 ms later, while startAfter(0) queues it at once.
            if (isPending() || isCompleted()) {
                actionTask.a();
                if (delayMillis <= 0) {
                    state = TaskState.Queued;
                    observer.addTask(this);
                } else {
                    state = TaskState.Delayed;
                    uiHandler.postDelayed(delayedStarter, delayMillis);
                }
            }
        }
    }
    
    @Override
    public final void launch()
    {
        synchronized (monitor) {
            if (isQueued()) {
                state = TaskState.Started;
                if (threadType == ThreadType.UI) {
                    handler.post(this);
                } else {
                    future = executor.submit(this);
                }
            }
        }
    }
    
    private final class CompleteRunnable implements Runnable
    {
        @Override
        public final void run()
        {
            synchronized (monitor) {
                if (!isStarted()) {
                    return;
                }
                // Set before notifying, so wasSuccessful below sees Completed and reports the
                // outcome of run.
                state = TaskState.Completed;
                
                if (completionListener != null) {
                    completionListener.onTimerFinished(wasSuccessful(), Task.this);
                }
                
                // Notify the listener.
                if (listener != null) {
                    listener.onTaskDone();
                }
                
                observer.removeTask(Task.this);
            }
        }
    }
    
    private final class QueueRunnable implements Runnable
    {
        @Override
        public final void run()
        {
            synchronized (monitor) {
                // Only a task still Delayed is queued, so a cancel or reset during the wait leaves
                // the task alone.
                if (isDelayed()) {
                    state = TaskState.Queued;
                    observer.addTask(Task.this);
                }
            }
        }
    }
}
