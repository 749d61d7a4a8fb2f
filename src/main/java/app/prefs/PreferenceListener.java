/*
 * Callback told which key changed in which Prefs store.
 */
package app.prefs;

public interface PreferenceListener
{
    void onChanged(Prefs prefs, String key);
}
