/*
 * Base for a job that runs doWork on a task handle and can retry after a delay. start moves the
 * job from Pending or Completed to Started and schedules the handle. The handle calls a(), which
 * runs doWork; onTimerFinished then either schedules another attempt or marks the job Completed
 * and posts onComplete to the callback. A subclass asks for another attempt by calling retryAfter
 * inside doWork, while failPermanently or any other failure ends the job. cancel returns a started
 * or completed job to Pending.
 */
package app.sdk.core.job.internal;

import com.kochava.core.task.action.internal.TaskFailedException;

import app.task.TaskHandle;
import app.task.TaskListener;
import app.task.ThreadType;
import app.task.manager.TaskRunner;

public abstract class BaseTask implements Task, com.kochava.core.task.action.internal.c_2, TaskListener {
    private final TaskHandle timer;
    private final TaskCallback listener;
    private final Object lock = new Object();

    private volatile JobState state;
    private volatile int retryCount;
    /**
     * A value of -1 means no retry was requested; a value of 0 or more, set by retryAfter, makes a
     * failed finish run again after that many milliseconds.
     */
    private volatile long retryDelayMillis;
    private volatile boolean finished;

    protected final TaskRunner taskRunner;

    public BaseTask(TaskRunner taskRunner, ThreadType initialThread, TaskCallback listener) {
        this.state = JobState.Pending;
        this.retryCount = 1;
        this.retryDelayMillis = -1;
        this.finished = false;
        this.taskRunner = taskRunner;
        this.listener = listener;

        this.timer = taskRunner.createHandleWithListener(initialThread,
            com.kochava.core.task.action.internal.a.a(this), this);
    }

    protected abstract boolean shouldRun();
    protected abstract long getRetryDelay();
    protected abstract void doWork() throws TaskFailedException;

    private void resetState() {
        state = JobState.Pending;
    }

    private void resetRetryDelay() {
        retryDelayMillis = -1;
    }

    private void cancelTimer() {
        timer.cancel();
    }

    @Override
    public final synchronized boolean startIfNotRunning() {
        // start calls this only while the job is Pending or Completed, where it reduces to
        // shouldRun.
        return !isStarted() && shouldRun();
    }

    @Override
    public final boolean isCompleted() {
        return state == JobState.Completed;
    }

    public final boolean isPending() {
        return state == JobState.Pending;
    }

    public final boolean isStarted() {
        return state == JobState.Started;
    }

    @Override
    public final synchronized void start() {
        // A Started job ignores start, so only one run is scheduled at a time.
        if (!isPending() && !isCompleted()) {
            return;
        }

        if (!startIfNotRunning()) {
            // When shouldRun returns false, the job completes as a success without doWork ever
            // being called.
            complete(true);
            return;
        }

        if (isCompleted()) {
            // A completed job is put back to Pending, with its retry count reset, before it runs
            // again.
            cancel();
        }

        scheduleStart(getRetryDelay());
    }

    private void scheduleStart(long retryDelay) {
        cancelTimer();
        this.state = JobState.Started;
        // Clearing the delay here stops a delay from an earlier attempt from causing a retry the
        // new attempt did not ask for.
        resetRetryDelay();

        // A delay of zero or less, as from retryAfter(0), runs the job at once instead of after a
        // wait.
        if (retryDelay <= 0) {
            timer.start();
        } else {
            timer.startAfter(retryDelay);
        }
    }

    public final synchronized void cancel() {
        if (isPending()) {
            return;
        }

        resetState();
        cancelTimer();
        resetRetryCount();
        this.resetRetryDelay();
    }

    protected final int getRetryCount() {
        return retryCount;
    }

    protected synchronized final void resetRetryCount() {
        retryCount = 1;
    }

    protected synchronized final void retryAfter(long delayMillis) throws TaskFailedException {
        this.retryDelayMillis = delayMillis;
        throw new TaskFailedException("Job failed and will retry after " + delayMillis + " milliseconds");
    }

    protected synchronized final void failPermanently() throws TaskFailedException {
        this.resetRetryDelay();
        throw new TaskFailedException("Job failed and will not retry");
    }


    @Override
    public final void a() throws TaskFailedException {
        // doWork runs under a separate lock rather than the task's monitor, so start and cancel
        // can proceed while it works; retryAfter still takes the monitor briefly.
        synchronized (lock) {
            doWork();
        }
    }

    @Override
    public final synchronized void onTimerFinished(final boolean success, TaskHandle taskHandle) {
        cancelTimer();

        if (finished) {
            return;
        }

        // A failure that requested a retry delay is run again after that delay
        if (!success && retryDelayMillis >= 0) {
            // For example, retryAfter(5000) inside doWork fails the run, the count goes from 1 to
            // 2, and the job runs again 5000 ms later.
            retryCount++;
            scheduleStart(retryDelayMillis);
        } else {
            complete(success);
        }
    }

    private void complete(final boolean success) {
        cancelTimer();
        state = JobState.Completed;
        // onComplete is posted through the task runner, so the callback runs after this
        // synchronized method has returned.
        taskRunner.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(BaseTask.this, success);
            }
        });
    }
}
