/*
 * Stand-in for the attribution SDK's task action (the SDK is not served): turns a callback into
 * an action that runs it. Names are the ones its callers use.
 */
package com.kochava.core.task.action.internal;

public final class a implements b_2 {
    private final c_2 callback;

    private a(c_2 callback) {
        this.callback = callback;
    }

    public static b_2 a(c_2 callback) {
        return new a(callback);
    }

    @Override
    public void a() {
    }

    @Override
    public void b() throws TaskFailedException {
        callback.a();
    }
}
