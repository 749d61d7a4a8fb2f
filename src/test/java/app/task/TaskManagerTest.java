/*
 * Exercises a TaskRunner from TaskManager.create() in three ways. First, a UI handle is started at
 * once, started after a delay, and cancelled before its delay ends. Second, two handles of the
 * Primary type run one at a time off the main thread while the test idles the main looper until
 * their outcomes are in. Third, runnables given to post() run on the main thread, and anything
 * they throw goes to the registered exception handlers. JUnit builds a new runner for each test.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.task.manager.TaskManager;
import app.task.manager.TaskRunner;

import com.kochava.core.task.action.internal.a;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {
    private final TaskRunner runner = TaskManager.create();

    @Test
    public void startsAtOnceOrAfterItsDelayAndACancelledTaskNeverRuns() {
        AtomicInteger runs = new AtomicInteger();
        // The same handle is started again below, so one handle can run more than once.
        TaskHandle task = runner.createHandle(ThreadType.UI, a.a(runs::incrementAndGet));
        task.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, runs.get());

        // The delay counts on the paused looper's clock: 999 ms is too early and 1000 ms runs it.
        task.startAfter(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(1, runs.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(2, runs.get());

        task.startAfter(1000);
        // After the cancel, idling well past the delay adds no run, so runs stays at 2.
        task.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(2, runs.get());
    }

    @Test
    public void aSerialTypeRunsItsQueueOneTaskAtATimeAndReportsTheOutcome() throws Exception {
        CountDownLatch firstRunning = new CountDownLatch(1);
        CountDownLatch releaseFirst = new CountDownLatch(1);
        CountDownLatch secondDone = new CountDownLatch(1);
        List<Boolean> outcomes = new ArrayList<>();
        // The first task waits on releaseFirst for up to 5 seconds, which keeps the Primary type
        // busy while the test checks the second task.
        TaskHandle first = runner.createHandleWithListener(ThreadType.Primary, a.a(() -> {
            firstRunning.countDown();
            try {
                releaseFirst.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }), (success, handle) -> outcomes.add(success));
        TaskHandle second = runner.createHandleWithListener(ThreadType.Primary, a.a(() -> {
            secondDone.countDown();
            // Throwing here makes the second outcome false.
            throw new com.kochava.core.task.action.internal.TaskFailedException("no");
        }), (success, handle) -> outcomes.add(success));

        first.start();
        second.start();
        assertTrue(firstRunning.await(5, TimeUnit.SECONDS));
        // The second is still queued while the first runs, which shows the Primary type runs one
        // task at a time.
        assertTrue("the second waits behind the first", second.isQueued());

        releaseFirst.countDown();
        // Both loops idle the main looper between short sleeps, so anything the runner posts there
        // is processed while the worker finishes.
        while (secondDone.getCount() > 0) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        while (outcomes.size() < 2) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Outcomes arrive in start order: true for the first task, false for the failing second.
        assertEquals(List.of(true, false), outcomes);
    }

    @Test
    public void postRunsOnTheMainThreadAndHandsExceptionsToTheHandlers() {
        List<Throwable> caught = new ArrayList<>();
        // The handler receives the thread and the throwable, and only the throwable is kept.
        runner.addExceptionHandler((thread, e) -> caught.add(e));
        IllegalStateException failure = new IllegalStateException("boom");
        List<Thread> ranOn = new ArrayList<>();
        runner.post(() -> ranOn.add(Thread.currentThread()));
        runner.post(() -> {
            throw failure;
        });
        // One idle runs both posts. The exception from the second goes to the handler rather than
        // failing the test.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper().getThread(), ranOn.get(0));
        // The very exception object that was thrown reaches the handler.
        assertEquals(List.of(failure), caught);
    }
}
