/*
 * Decides whether the app is in the foreground or background from activity lifecycle and
 * memory-trim callbacks, and tells registered listeners through the task runner. When the recorded
 * activity is stopped, a check is scheduled 3000 ms later; a start or resume inside that window
 * cancels it, so moving between activities sends no event. If the check fires, or the UI-hidden
 * trim level arrives first, listeners receive true, and the next start or resume sends false. The
 * callbacks and the posted listener loops all share the tracker's monitor.
 */
package app.sdk.core.activity.internal;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import app.task.TaskHandle;
import app.task.ThreadType;
import app.task.manager.TaskRunner;
import app.sdk.core.util.internal.AppState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class ActivityTracker implements LifecycleTracker, Application.ActivityLifecycleCallbacks, ComponentCallbacks2, com.kochava.core.task.action.internal.c_2 {
    /**
     * Held weakly so a stopped activity can still be collected. It is set by every start, set by
     * pause or resume only when empty, and cleared by every stop.
     */
    private WeakReference<Activity> currentActivity;
    private final TaskRunner taskRunner;

    private final List<LifecycleListener> listeners = new ArrayList<>();
    private volatile boolean inBackground;
    private final TaskHandle backgroundTask;

    private ActivityTracker(Context context, TaskRunner task) {
        this.inBackground = false;
        this.currentActivity = null;
        this.taskRunner = task;

        com.kochava.core.task.action.internal.b_2 action = com.kochava.core.task.action.internal.a.a(this);
        this.backgroundTask = task.createHandle(ThreadType.UI, action);

        // Callbacks are registered only for an Application context; any other context leaves the
        // tracker with no lifecycle events.
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(this);
            context.registerComponentCallbacks(this);
        }

        if (AppState.isInBackground(context)) {
            // The starting state is taken from AppState without telling listeners.
            inBackground = true;
        }
    }


    /**
     * Any start or resume cancels the delayed check. Listeners are told false only when the flag is
     * true, so repeated starts send one event.
     */
    private void cancelPendingBackgroundCheck() {
        backgroundTask.cancel();
        if (inBackground) {
            notifyListeners(false);
        }
    }


    /**
     * Sends true only while the flag is false, so the delayed check and the UI-hidden trim never
     * report the background twice in a row.
     */
    private void notifyBackgroundIfNeeded() {
        if (!inBackground) notifyListeners(true);
    }


    @Override
    public final synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public final synchronized void onActivityPaused(Activity activity) {
        // Fills the reference only when it is empty, so a following stop of this activity can
        // still be matched.
        if (currentActivity == null) {
            currentActivity = new WeakReference<>(activity);
        }
    }

    @Override
    public final synchronized void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public final synchronized void onActivityStarted(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        cancelPendingBackgroundCheck();
    }

    @Override
    public final synchronized void onActivityDestroyed(Activity activity) {

    }

    @Override
    public final synchronized void onActivityResumed(final Activity activity) {
        if (currentActivity == null) {
            currentActivity = new WeakReference<>(activity);
        }

        cancelPendingBackgroundCheck();

        // Listeners run on the task runner under the tracker's lock. A listener that throws ends
        // the loop for those after it, and the error is swallowed.
        taskRunner.post(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (ActivityTracker.this) {
                        for (LifecycleListener listener : listeners) {
                            listener.onActivityResumed(activity);
                        }
                    }
                } catch (Throwable e) {
                }
            }
        });
    }

    @Override
    public final synchronized void onActivityStopped(Activity activity) {
        if (!inBackground && currentActivity != null) {
            Activity onStopActivity = this.currentActivity.get();
            // Only a stop of the recorded activity schedules a check. For example, when A opens B,
            // B's start replaces the reference, so A's later stop does not match and nothing is
            // scheduled.
            if (onStopActivity != null && onStopActivity.equals(activity)) {
                backgroundTask.cancel();
                // Cancelling first restarts the 3000 ms wait rather than leaving two runs pending.
                backgroundTask.startAfter(3000);
            }
        }

        currentActivity = null;
    }

    @Override
    public final synchronized void onTrimMemory(int level) {
        // When the UI is hidden, the 3000 ms wait is skipped and true is sent now.
        if (!inBackground && level == TRIM_MEMORY_UI_HIDDEN) {
            backgroundTask.cancel();
            notifyBackgroundIfNeeded();
        }
    }


    @Override
    public final synchronized void addListener(LifecycleListener listener) {
        // Removing first moves an already registered listener to the end, so it is never called
        // twice per event.
        listeners.remove(listener);
        listeners.add(listener);
    }



    public static LifecycleTracker create(Context context, TaskRunner task) {
        return new ActivityTracker(context, task);
    }


    // Task action, run when the scheduled background check fires.
    @Override
    public final synchronized void a() {
        notifyBackgroundIfNeeded();
    }

    @Override
    public final synchronized void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public final synchronized void onLowMemory() {

    }





    private void notifyListeners(final boolean background) {
        // The flag is set here, before the posted runnable runs, so callbacks arriving in the
        // meantime already see the new state.
        this.inBackground = background;
        taskRunner.post(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (ActivityTracker.this) {
                        for (LifecycleListener listener : listeners) {
                            listener.onBackgroundChanged(background);
                        }
                    }
                } catch (Throwable e) {
                }
            }
        });
    }

}
