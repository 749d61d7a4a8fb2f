package com.application.xeropan.tests.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Shows help texts for a test or a lesson page, one text a line. Layouts name this class
 * directly, so it builds its own children.
 */
public class TestHelpContainerView extends LinearLayout {

    public TestHelpContainerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public TestHelpContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Replaces the texts shown. The type tells what kind of help the texts are.
     */
    public void bind(TestHelpContainerType type, List<String> texts) {
        removeAllViews();
        for (String text : texts) {
            TextView textView = new TextView(getContext());
            textView.setText(text);
            addView(textView);
        }
    }

    public enum TestHelpContainerType {
        METHODIC
    }
}
