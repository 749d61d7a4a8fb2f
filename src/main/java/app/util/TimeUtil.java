package app.util;

public final class TimeUtil
{
    private TimeUtil()
    {
    }
    
    /**
     * A monotonic clock in nanoseconds.
     */
    public static long now()
    {
        return System.nanoTime();
    }
}
