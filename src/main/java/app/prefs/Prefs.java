package app.prefs;

import com.kochava.core.json.internal.f_2;

/**
 * Long and JSON values kept in one preference file.
 */
public interface Prefs
{
    Long getLong(String key, Long defaultValue);
    
    void putLong(String key, long value);
    
    f_2 getJson(String key, boolean isString);
    
    void putJson(String key, f_2 value);
}
