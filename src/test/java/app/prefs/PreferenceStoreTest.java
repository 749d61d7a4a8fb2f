/*
 * Writes a long and a JSON value through one Prefs for the file "store", reopens that file with a
 * second instance and reads the values back. It also checks that reading a key as the wrong type
 * gives the default or null. The last assertion shows that the long sits under its plain key in
 * Android's SharedPreferences of the same name.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import app.task.manager.TaskManager;

import com.kochava.core.json.internal.e_2;
import com.kochava.core.json.internal.f_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {
    @Test
    public void keepsLongAndJsonValuesInItsFileAndFallsBackOnOtherTypes() {
        Context context = RuntimeEnvironment.getApplication();
        Prefs prefs = PreferenceStore.open(context, TaskManager.create(), "store");
        prefs.putLong("count", 42);
        f_2 json = e_2.d();
        json.a("name", "value");
        prefs.putJson("json", json);

        // A second open of the same file name shows that the values were persisted, not just held
        // in the first instance.
        Prefs reopened = PreferenceStore.open(context, TaskManager.create(), "store");
        assertEquals(Long.valueOf(42), reopened.getLong("count", 7L));
        assertEquals("{\"name\":\"value\"}", reopened.getJson("json", false).toString());

        // "json" holds JSON, so reading it as a long gives the default 7 instead of a value.
        assertEquals(Long.valueOf(7), reopened.getLong("json", 7L));
        assertNull(reopened.getJson("count", false));
        // A missing key read with true gives an empty object "{}". The mismatched read above with
        // false gives null.
        assertEquals("{}", reopened.getJson("missing", true).toString());
        // Reads the file directly through SharedPreferences, which shows that the long is stored
        // under "count" with no prefix.
        assertEquals(42L, (long)                context.getSharedPreferences("store", Context.MODE_PRIVATE).getLong("count", 0));
    }
}
