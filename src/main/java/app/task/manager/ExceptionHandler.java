/*
 * Receives an exception that escaped a thread, along with that thread.
 */
package app.task.manager;

public interface ExceptionHandler
{
    void onUncaughtException(Thread thread, Throwable e);
}
