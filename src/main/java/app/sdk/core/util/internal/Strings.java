/*
 * Static string helpers: an emptiness test that treats null as empty, and truncation to a maximum
 * length.
 */
package app.sdk.core.util.internal;

public final class Strings {
    private Strings() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * value cut to at most maxLength characters.
     */
    public static String truncate(String value, int maxLength) {
        // For example, "chatroom" with 4 gives "chat"; value must not be null.
        return value.length() > maxLength ? value.substring(0, maxLength) : value;
    }
}
