/*
 * Wraps a private-mode Android SharedPreferences file, reading and writing long and JSON values by
 * key and relaying change events to registered PreferenceListener objects. The static open()
 * method creates the store and registers it as the SharedPreferences change listener, so every
 * write arrives in onSharedPreferenceChanged, including this store's own putLong and putJson
 * calls. That callback snapshots the listener list and hands delivery to the TaskRunner, so
 * listeners run wherever that runner executes posted work rather than on the writing thread. The
 * closed flag gates both writes and notifications.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.task.manager.TaskRunner;
import app.util.ObjectUtil;

import com.kochava.core.json.internal.f_2;

import java.util.ArrayList;
import java.util.List;

public final class PreferenceStore implements Prefs, SharedPreferences.OnSharedPreferenceChangeListener
{
    private final SharedPreferences preferences;
    private final TaskRunner dispatcher;
    private final List<PreferenceListener> listeners = new ArrayList<PreferenceListener>();
    /**
     * Checked both before posting and inside the posted runnable, so a store closed in between
     * delivers nothing.
     */
    private boolean closed = false;
    
    private PreferenceStore(final SharedPreferences prefs, final TaskRunner taskRunner)
    {
        preferences = prefs;
        dispatcher = taskRunner;
    }
    
    @Override
    public final void onSharedPreferenceChanged(final SharedPreferences prefs, final String key)
    {
        // If the preferences were closed, stop.
        if (closed) {
            return;
        }
        
        // If there are no listeners, stop.
        final List<PreferenceListener> listeners = copyListeners();
        if (listeners.isEmpty()) {
            return;
        }
        
        // Broadcast to the listeners.
        dispatcher.post(
                new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        // If the preferences were closed, stop.
                        if (closed) {
                            return;
                        }
                        
                        for (final PreferenceListener listener : listeners) {
                            // Passes this store itself, so the listener can read the new value
                            // through the same getters.
                            listener.onChanged(PreferenceStore.this, key);
                        }
                    }
                });
    }
    
    public static Prefs open(final Context context, final TaskRunner taskRunner, final String name)
    {
        final SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        final PreferenceStore store = new PreferenceStore(prefs, taskRunner);
        prefs.registerOnSharedPreferenceChangeListener(store);
        return store;
    }
    
    private synchronized List<PreferenceListener> copyListeners()
    {
        // We want to unpack the list so it doesn't allow the outer class to be modified.
        // We also want to only broadcast objects that will still be valid if it is instantly modified by the listener.
        return new ArrayList<PreferenceListener>(listeners);
    }
    
    @Override
    public final synchronized Long getLong(final String key, final Long defaultValue)
    {
        // Reads through getAll() rather than getLong(), so a key stored with another type reaches
        // ObjectUtil.optLong instead of throwing ClassCastException; handling that value or
        // falling back to defaultValue is left to that helper.
        final Object obj = preferences.getAll().get(key);
        return ObjectUtil.optLong(obj, defaultValue);
    }
    
    @Override
    public final synchronized void putJson(final String key, final f_2 value)
    {
        if (closed) {
            return;
        }
        final String compiledValue = value.toString();
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // following getJson on this store sees the value immediately.
        preferences.edit().putString(key, compiledValue).apply();
    }
    
    @Override
    public final synchronized f_2 getJson(final String key, final boolean isString)
    {
        final Object obj = preferences.getAll().get(key);
        // A missing key or a non-string value yields null here, which is then passed to optJson
        // along with isString.
        final String value = ObjectUtil.optString(obj, null);
        return ObjectUtil.optJson(value, isString);
    }
    
    @Override
    public final synchronized void putLong(final String key, final long value)
    {
        if (closed) {
            return;
        }
        
        preferences.edit().putLong(key, value).apply();
    }
}
