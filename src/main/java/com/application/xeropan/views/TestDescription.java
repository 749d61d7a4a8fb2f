package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.tests.TestDTO;

/**
 * The task text above a test.
 */
public class TestDescription extends AppCompatTextView {

    public TestDescription(Context context) {
        super(context);
    }

    public TestDescription(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TestDescription(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the test's description. The text does not depend on the lesson.
     */
    public void setText(TestDTO test, LessonDTO lesson) {
        setText(test.getDescription());
    }
}
