/*
 * Stand-in for Play Core's Task (the Play Core library is not served): the outcome of an
 * asynchronous call.
 */
package com.google.android.play.core.tasks;

public abstract class Task<ResultT> {
    public abstract boolean isSuccessful();

    public abstract ResultT getResult();

    /**
     * The listener runs on the main thread once the task is complete.
     */
    public abstract Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener);
}
