/*
 * Stand-in for Play Core's OnCompleteListener (the Play Core library is not served).
 */
package com.google.android.play.core.tasks;

public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
