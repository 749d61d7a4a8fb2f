/*
 * Told when an entry is added to or removed from a storage.
 */
package app.sdk.core.storage.internal;

public interface StorageListener {
    void onAdded();

    void onRemoved();
}
