/*
 * Stand-in for the attribution SDK's JSON object (the SDK is not served), over Android's
 * org.json. Names are the ones its callers use.
 */
package com.kochava.core.json.internal;

import org.json.JSONException;
import org.json.JSONObject;

public final class e_2 implements f_2 {
    private final JSONObject json;

    private e_2(JSONObject json) {
        this.json = json;
    }

    /** A new empty object. */
    public static f_2 d() {
        return new e_2(new JSONObject());
    }

    /** The object that text holds, or null where it holds none. */
    public static f_2 a(String text) {
        try {
            return new e_2(new JSONObject(text));
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public synchronized f_2 b() {
        return a(json.toString());
    }

    @Override
    public synchronized int length() {
        return json.length();
    }

    @Override
    public synchronized boolean a(String key, Object value) {
        Object current = json.opt(key);
        return current != null && current.equals(value);
    }

    @Override
    public synchronized boolean b(String key) {
        return json.has(key);
    }

    @Override
    public synchronized boolean a(String key, String value) {
        if (value == null) {
            return false;
        }
        try {
            json.put(key, value);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public synchronized boolean remove(String key) {
        return json.remove(key) != null;
    }

    @Override
    public synchronized String toString() {
        return json.toString();
    }
}
