/*
 * Closes the soft keyboard through InputMethodManager; hideKeyboardFromActivity chooses the view
 * whose window token is used and hands it to hideKeyboard.
 */
package com.application.xeropan.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.androidannotations.annotations.EBean;

/**
 * Hides the soft keyboard.
 */
@EBean(scope = EBean.Scope.Singleton)
public class KeyboardManager {

    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flags 0 puts no condition on hiding, so the keyboard closes however it was opened.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Hides the keyboard of the activity's focused view, if any.
     */
    public static void hideKeyboardFromActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        View focused = activity.getCurrentFocus();
        // With nothing focused, the decor view still carries the activity window's token, so the
        // keyboard is hidden anyway.
        if (focused == null) {
            focused = activity.getWindow().getDecorView();
        }
        hideKeyboard(activity, focused);
    }
}
