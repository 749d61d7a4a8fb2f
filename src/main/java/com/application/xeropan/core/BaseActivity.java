package com.application.xeropan.core;

/**
 * Holds the retry callback that error dialogs take.
 */
public final class BaseActivity {

    /**
     * Runs when the user asks to retry the failed action.
     */
    public interface RetryCallback {
        void retry();
    }

    private BaseActivity() {
    }
}
