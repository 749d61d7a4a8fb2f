package app.task;

/**
 * Where a task runs. UI tasks run on the main thread; the others on the executor. A serial type
 * runs one task at a time, in the order they were queued.
 */
public enum ThreadType
{
    UI(true),
    Primary(true),
    Worker(false);
    
    public final boolean serial;
    
    ThreadType(final boolean serial)
    {
        this.serial = serial;
    }
}
