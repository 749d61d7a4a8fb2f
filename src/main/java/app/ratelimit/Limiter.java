/*
 * Rate limiter that reports blocking and a result, and has a window length in nanoseconds.
 */
package app.ratelimit;

public interface Limiter
{
    boolean isBlocked();
    
    LimitResult getResult();
    
    void setWindow(long windowNanos);
}
