/*
 * Drives a BaseTask subclass on the UI thread type, with the main looper idled by hand to step
 * through time. Job's constructor flags decide whether it runs at all, whether a failing run asks
 * for a retry, and how many runs fail. Every run and the final completion are appended to the
 * shared events list. Each test compares that list with the expected order.
 */
package app.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.sdk.core.job.internal.BaseTask;
import app.task.ThreadType;
import app.task.manager.TaskManager;

import com.kochava.core.task.action.internal.TaskFailedException;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseTaskTest {
    /**
     * Written by each Job's doWork and by its completion callback. JUnit makes a new test instance
     * per test, so the list starts empty each time.
     */
    private final List<String> events = new ArrayList<>();

    /** Fails the first runs as told, then succeeds. */
    private class Job extends BaseTask {
        private final boolean run;
        private final boolean retry;
        private final int failures;

        Job(boolean run, boolean retry, int failures) {
            super(TaskManager.create(), ThreadType.UI,
                    (task, success) -> events.add("complete " + success));
            this.run = run;
            this.retry = retry;
            this.failures = failures;
        }

        @Override
        protected boolean shouldRun() {
            return run;
        }

        @Override
        protected long getRetryDelay() {
            return 0;
        }

        @Override
        protected void doWork() throws TaskFailedException {
            // As the expected "run 1" shows, getRetryCount is 1 on the first run.
            events.add("run " + getRetryCount());
            // With failures 2, runs 1 and 2 fail. Run 3 passes this check and returns normally,
            // which completes the task with true.
            if (getRetryCount() <= failures) {
                if (retry) {
                    retryAfter(500);
                }
                // The retry test's events show that a run calling retryAfter does not end in
                // complete false, so this call does not end the task once a retry was asked for.
                failPermanently();
            }
        }
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void aFailedRunIsRetriedAfterItsDelayUntilItSucceeds() {
        new Job(true, true, 2).start();
        idle(0);
        assertEquals(List.of("run 1"), events);
        idle(500);
        // Run 2 comes due after the first 500 ms step. Run 3 and the completion come after the
        // second step.
        idle(500);
        assertEquals(List.of("run 1", "run 2", "run 3", "complete true"), events);
    }

    @Test
    public void aPermanentFailureCompletesUnsuccessfullyAtOnce() {
        new Job(true, false, 1).start();
        // A full second of idling shows that no retry follows a permanent failure.
        idle(1000);
        assertEquals(List.of("run 1", "complete false"), events);
    }

    @Test
    public void aJobThatShouldNotRunCompletesWithoutWork() {
        new Job(false, false, 0).start();
        idle(0);
        // With shouldRun false, doWork is skipped, but the completion still reports true.
        assertEquals(List.of("complete true"), events);
    }
}
