/*
 * Stand-in for the attribution SDK's JSON object (the SDK is not served). Names are the ones its
 * callers use.
 */
package com.kochava.core.json.internal;

public interface f_2 {
    /** A copy of this object. */
    f_2 b();

    int length();

    /** Whether key holds a value equal to value. */
    boolean a(String key, Object value);

    /** Whether key is present. */
    boolean b(String key);

    /** Sets key to value; false where value is null. */
    boolean a(String key, String value);

    /** Removes key; false where it was absent. */
    boolean remove(String key);
}
