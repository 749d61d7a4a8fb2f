/*
 * Immutable result of a rate-limit check, built only through three factories: denied, allowed now,
 * or allowed after a delay.
 */
package app.ratelimit;

public final class FixedLimitResult implements LimitResult
{
    private final boolean denied;
    private final boolean allowed;
    private final long delayMillis;
    
    private FixedLimitResult(final boolean denied,
                             final boolean allowed,
                             final long delayMillis)
    {
        this.denied = denied;
        this.allowed = allowed;
        this.delayMillis = delayMillis;
    }
    
    
    public static LimitResult ofDelay(final long delayMillis)
    {
        // A delayed result still reports allowed; a negative delay is clamped, so ofDelay(-3)
        // gives a delay of 0.
        return new FixedLimitResult(false, true, Math.max(0, delayMillis));
    }
    
    public static LimitResult allowedNow()
    {
        return new FixedLimitResult(false, true, 0);
    }
    
    public static LimitResult deniedNow()
    {
        
        // The only factory that sets denied, and it also clears allowed.
        return new FixedLimitResult(true, false, 0);
    }
    
    @Override
    public final boolean isAllowed()
    {
        return allowed;
    }
    
    @Override
    public final long getDelayMillis()
    {
        return delayMillis;
    }
    
    @Override
    public final boolean isDenied()
    {
        return denied;
    }
}
