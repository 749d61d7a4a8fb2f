/*
 * Stand-in for Play Core's Tasks (the Play Core library is not served): tasks that are already
 * complete.
 */
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public final class Tasks {
    private Tasks() {
    }

    public static <ResultT> Task<ResultT> forException(Exception exception) {
        return new Task<ResultT>() {
            @Override
            public boolean isSuccessful() {
                return false;
            }

            @Override
            public ResultT getResult() {
                throw new IllegalStateException(exception);
            }

            @Override
            public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
                return this;
            }
        };
    }
}
