/*
 * Bundles two main-looper handlers and one cached thread pool, all created with the provider. Each
 * getter returns that same instance on every call.
 */
package app.task.manager;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The main thread's handlers and the executor that background tasks run on.
 */
final class HandlerProvider
{
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool adds threads on demand and reuses idle ones, so the number of concurrent
     * background tasks has no fixed cap.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    
    Handler getUiHandler()
    {
        return uiHandler;
    }
    
    Handler getHandler()
    {
        return handler;
    }
    
    ExecutorService getExecutor()
    {
        return executor;
    }
}
