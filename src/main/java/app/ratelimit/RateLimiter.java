/*
 * Allows one call per time window: the first getResult in a window is allowed, and later calls in
 * that window get the time left until it ends. The window value also selects the mode: a negative
 * window denies every call and zero allows every call.
 */
package app.ratelimit;

import app.util.TimeUtil;

import java.util.concurrent.TimeUnit;

public final class RateLimiter implements Limiter
{
    private long windowNanos = 0;
    private long lastTime = 0;
    private boolean limited = false;
    
    private RateLimiter()
    {
    }
    
    private void refresh()
    {
        final long now = TimeUtil.now();
        // Starts a new window once the old one has passed; e.g. with lastTime 1000 and a window of
        // 500, now 1400 keeps the window and now 1500 resets lastTime to 1500.
        if (now >= lastTime + windowNanos) {
            lastTime = now;
            limited = false;
        }
    }
    
    public static Limiter create()
    {
        return new RateLimiter();
    }
    
    @Override
    public final synchronized boolean isBlocked()
    {
        return windowNanos < 0;
    }
    
    @Override
    public final synchronized LimitResult getResult()
    {
        if (isBlocked()) {
            return FixedLimitResult.deniedNow();
        }
        
        if (isUnlimited()) {
            return FixedLimitResult.allowedNow();
        }
        
        refresh();
        if (limited) {
            // Example: with a window of 1,000,000,000 ns started at t, a call at t+300,000,000 ns
            // gets a delay of 700 ms.
            return FixedLimitResult.ofDelay(TimeUnit.NANOSECONDS.toMillis(lastTime + windowNanos - TimeUtil.now()));
        }
        limited = true;
        return FixedLimitResult.allowedNow();
    }
    
    public final synchronized boolean isUnlimited()
    {
        return windowNanos == 0;
    }
    
    @Override
    public final synchronized void setWindow(final long windowNanos)
    {
        this.windowNanos = windowNanos;
        // Refreshing here lets a shortened window end at once if it has already elapsed since
        // lastTime.
        refresh();
    }
}
