/*
 * Holds two small checks. The first reads a RateLimiter's answers as its window changes. A fresh
 * limiter allows every call. After a window is set, the first call is allowed and the next gets a
 * delay within that window. A negative window blocks and denies. The second check runs a
 * DelayedPoster's runnables on the paused main looper.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.async.DelayedPoster;
import app.ratelimit.LimitResult;
import app.ratelimit.Limiter;
import app.ratelimit.RateLimiter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RateLimiterAndPosterTest {
    @Test
    public void theLimiterAllowsOneCallAWindowDelaysTheRestAndBlocksOnANegativeWindow() {
        Limiter limiter = RateLimiter.create();
        LimitResult unlimited = limiter.getResult();
        assertTrue(unlimited.isAllowed());
        assertFalse(unlimited.isDenied());

        // 60_000_000_000 is 60 seconds in nanoseconds, which matches the 60_000 ms ceiling on the
        // delay asserted below.
        limiter.setWindow(60_000_000_000L);
        LimitResult first = limiter.getResult();
        assertTrue(first.isAllowed());
        assertFalse(first.isDenied());
        LimitResult second = limiter.getResult();
        assertFalse(second.isDenied());
        // The second call inside the window is not denied. It is told to wait for part of the
        // window, between 0 and 60 seconds.
        assertTrue(second.getDelayMillis() > 0 && second.getDelayMillis() <= 60_000);

        // A negative window puts the limiter into a blocked state, and the next result is denied.
        limiter.setWindow(-1);
        LimitResult blocked = limiter.getResult();
        assertTrue(limiter.isBlocked());
        assertTrue(blocked.isDenied());
        assertFalse(blocked.isAllowed());
    }

    @Test
    public void thePosterRunsDelayedPostsUnlessRemoved() {
        List<String> ran = new ArrayList<>();
        DelayedPoster poster = new DelayedPoster();
        Runnable kept = () -> ran.add("kept");
        Runnable removed = () -> ran.add("removed");
        assertTrue(poster.postDelayed(kept, 100));
        assertTrue(poster.postDelayed(removed, 100));
        // Only the removed runnable is dropped, because removal goes by the runnable instance.
        poster.removeCallbacks(removed);
        // 99 ms is just short of the 100 ms delay, so nothing has run yet. The next millisecond
        // runs only the kept runnable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(99));
        assertEquals(List.of(), ran);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(List.of("kept"), ran);
    }
}
