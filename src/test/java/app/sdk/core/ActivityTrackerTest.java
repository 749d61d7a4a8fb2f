/*
 * Registers a listener on an ActivityTracker for the application and drives one activity through
 * Robolectric's lifecycle. The paused main looper is stepped by hand to control time. After the
 * activity stops, going to the background is reported only once 3000 ms have passed. On coming
 * back, the foreground change is reported before the resumed activity.
 */
package app.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.sdk.core.activity.internal.ActivityTracker;
import app.sdk.core.activity.internal.LifecycleListener;
import app.task.manager.TaskManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityTrackerTest {
    @Test
    public void tellsOfEachResumedActivityAndOfLeavingForTheBackgroundAndComingBack() {
        List<String> events = new ArrayList<>();
        ActivityTracker.create(RuntimeEnvironment.getApplication(), TaskManager.create())
                .addListener(new LifecycleListener() {
                    @Override
                    public void onBackgroundChanged(boolean background) {
                        events.add("background " + background);
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        events.add("resumed");
                    }
                });
        // setup() creates, starts and resumes the activity, so the tracker sees an app in the
        // foreground.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling and then clearing drops the events from the start-up, so only the later changes
        // are compared.
        events.clear();

        controller.pause().stop();
        // 2999 ms after stop nothing has been reported yet. The extra 1 ms below reaches the 3000
        // ms point and sends "background true".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertEquals(List.of(), events);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(List.of("background true"), events);

        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // background false is expected before resumed, so the foreground change is reported first.
        assertEquals(List.of("background true", "background false", "resumed"), events);
    }
}
