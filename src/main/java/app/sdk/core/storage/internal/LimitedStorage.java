/*
 * Keeps a size-limited set of string entries in a JSON-backed store, with every public method
 * synchronized on the instance. put and remove truncate their input to maxValueLength, and put
 * refuses new entries once maxEntries are held. Each successful change posts an added or removed
 * event to the listeners through the task runner.
 */
package app.sdk.core.storage.internal;

import com.kochava.core.json.internal.e_2;
import com.kochava.core.json.internal.f_2;

import app.task.manager.TaskRunner;
import app.sdk.core.util.internal.Strings;

import java.util.ArrayList;
import java.util.List;

public final class LimitedStorage implements Storage {

    private final int maxValueLength;
    private final int maxEntries;
    private final f_2 store = e_2.d();
    private final List<StorageListener> listeners = new ArrayList<>();
    private final TaskRunner taskRunner;

    private LimitedStorage(TaskRunner taskRunner, int maxEntries, int maxValueLength) {
        this.taskRunner = taskRunner;
        // Both limits are clamped to at least 1, so create(runner, 0, 0) keeps one entry with
        // one-character keys and values.
        this.maxEntries = Math.max(1, maxEntries);
        this.maxValueLength = Math.max(1, maxValueLength);
    }

    private void notifyListeners(final boolean isAdded) {
        // The copy lets the posted runnable loop without the lock, and a listener added after this
        // call does not get this event.
        final List<StorageListener> snapshot = new ArrayList<>(listeners);
        taskRunner.post(new Runnable() {
            @Override
            public void run() {
                for (StorageListener listener : snapshot) {
                    if (isAdded) {
                        listener.onAdded();
                    } else {
                        listener.onRemoved();
                    }
                }
            }
        });
    }



    @Override
    public final synchronized f_2 getKeys() {
        return store.b();
    }



    @Override
    public final synchronized boolean isNotEmpty() {
        return store.length() > 0;
    }

    @Override
    public final synchronized boolean isFull() {
        return store.length() >= maxEntries;
    }

    @Override
    public final synchronized boolean put(String key, String value) {
        if (Strings.isEmpty(key) || Strings.isEmpty(value)) {
            return false;
        }

        // Keys are truncated too, so with a limit of 8, "username1" and "username2" both become
        // "username" and share one entry.
        key = Strings.truncate(key, maxValueLength);
        value = Strings.truncate(value, maxValueLength);

        // When this store.a call returns true, put returns false and sends no event.
        if (store.a(key, (Object) value)) {
            return false;
        }

        // Once maxEntries entries are held, put goes on only when store.b(key) is true.
        if (store.length() >= maxEntries && !store.b(key)) {
            return false;
        }

        store.a(key, value);
        notifyListeners(true);

        return true;
    }

    @Override
    public final synchronized boolean remove(String key) {
        if (Strings.isEmpty(key)) {
            return false;
        }

        // The key is truncated the same way as in put, so a long key still finds its stored entry.
        key = Strings.truncate(key, maxValueLength);

        if (!store.remove(key)) {
            return false;
        }

        notifyListeners(false);
        return true;
    }


    @Override
    public final synchronized void addListener(StorageListener listener) {
        // Removing first keeps each listener registered once and moves a repeat registration to
        // the end.
        listeners.remove(listener);
        listeners.add(listener);
    }

    public static Storage create(TaskRunner taskRunner, int maxEntries, int maxValueLength) {
        return new LimitedStorage(taskRunner, maxEntries, maxValueLength);
    }

}
