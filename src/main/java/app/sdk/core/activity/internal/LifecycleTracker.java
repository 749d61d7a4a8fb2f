/*
 * Registers listeners that receive the app's lifecycle changes.
 */
package app.sdk.core.activity.internal;

public interface LifecycleTracker {
    void addListener(LifecycleListener listener);
}
