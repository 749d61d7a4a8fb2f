/*
 * String key-value store that lists its keys, reports whether it is empty or full, and tells
 * listeners about changes.
 */
package app.sdk.core.storage.internal;

import com.kochava.core.json.internal.f_2;

public interface Storage {
    f_2 getKeys();

    boolean isNotEmpty();

    boolean isFull();

    boolean put(String key, String value);

    boolean remove(String key);

    void addListener(StorageListener listener);
}
