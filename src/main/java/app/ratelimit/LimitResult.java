/*
 * Outcome of a rate-limit check: allowed or denied, plus a delay.
 */
package app.ratelimit;

public interface LimitResult
{
    boolean isAllowed();
    
    boolean isDenied();
    
    long getDelayMillis();
}
