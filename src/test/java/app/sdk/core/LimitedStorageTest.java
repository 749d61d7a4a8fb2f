/*
 * Fills a LimitedStorage created with limits 2 and 4 and checks which puts and removes report a
 * change. The assertions show that it holds at most two keys and cuts keys and values to four
 * characters. A listener records the added and removed notices, which are checked only after the
 * main looper has been idled.
 */
package app.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.sdk.core.storage.internal.LimitedStorage;
import app.sdk.core.storage.internal.Storage;
import app.sdk.core.storage.internal.StorageListener;
import app.task.manager.TaskManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LimitedStorageTest {
    @Test
    public void keepsAtMostItsEntriesCutToItsLengthAndTellsItsListeners() {
        List<String> events = new ArrayList<>();
        Storage storage = LimitedStorage.create(TaskManager.create(), 2, 4);
        storage.addListener(new StorageListener() {
            @Override
            public void onAdded() {
                events.add("added");
            }

            @Override
            public void onRemoved() {
                events.add("removed");
            }
        });

        // An empty key is refused.
        assertFalse(storage.put("", "value"));
        // Stored as "firs" to "long", as the key dump below shows.
        assertTrue(storage.put("first-key", "long value"));
        // "firs" and "long" are exactly what the first put stored after cutting. The put therefore
        // returns false and sends no added notice.
        assertFalse("the same value again changes nothing", storage.put("firs", "long"));
        assertTrue(storage.put("second", "v"));
        assertTrue(storage.isFull());
        assertFalse("full: a new key is refused", storage.put("third", "v"));
        // Changing the value of a key that is already stored is accepted while full, and it sends
        // a third added notice.
        assertTrue("full: a stored key can still change", storage.put("seco", "w"));
        assertEquals("{\"firs\":\"long\",\"seco\":\"w\"}", storage.getKeys().toString());

        // Removing by the uncut key works because the key is cut the same way before the lookup.
        // The second remove finds nothing.
        assertTrue(storage.remove("first-key"));
        assertFalse(storage.remove("first-key"));
        assertFalse(storage.isFull());
        shadowOf(Looper.getMainLooper()).idle();
        // Three added notices for the three accepted puts, and one removed notice.
        assertEquals(List.of("added", "added", "added", "removed"), events);
    }
}
