package app.util;

import com.kochava.core.json.internal.e_2;
import com.kochava.core.json.internal.f_2;

/**
 * Reads loosely typed values, falling back to a default where a value is missing or of another
 * type.
 */
public final class ObjectUtil
{
    private ObjectUtil()
    {
    }
    
    public static Long optLong(final Object value, final Long defaultValue)
    {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong((String) value);
            } catch (final NumberFormatException ignored) {
                return defaultValue;
            }
        }
        return defaultValue;
    }
    
    public static String optString(final Object value, final String defaultValue)
    {
        return value instanceof String ? (String) value : defaultValue;
    }
    
    /**
     * The JSON object that json holds; where it holds none, an empty object if emptyIfInvalid,
     * else null.
     */
    public static f_2 optJson(final String json, final boolean emptyIfInvalid)
    {
        final f_2 parsed = json == null ? null : e_2.a(json);
        if (parsed == null && emptyIfInvalid) {
            return e_2.d();
        }
        return parsed;
    }
}
