/*
 * init() stacks the children vertically, inflates view_test_correction and keeps references to its
 * five child views. bindForFillTheGap() then fills those views from a test and decides which
 * optional lines show. The bound flag lets callers ask through isBound() whether the view has been
 * filled yet.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.models.tests.FillTheGapAnswer;
import com.application.xeropan.models.tests.FillTheGapItem;
import com.application.xeropan.models.tests.TestDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the right answer of a checked test: a title, the answer, its translation, an optional
 * explanation and a note when the translation is machine made.
 */
public class TestCorrectionView extends LinearLayout {

    private TextView title;
    private TextView answer;
    private TextView translation;
    private TextView explanation;
    private View googleTranslatedLabel;
    /**
     * Becomes true on the first bindForFillTheGap() call and is never set back to false.
     */
    private boolean bound;

    public TestCorrectionView(Context context) {
        super(context);
        init();
    }

    public TestCorrectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TestCorrectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Vertical orientation is set before inflating, so the inflated children stack vertically.
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.view_test_correction, this);
        title = findViewById(R.id.title);
        answer = findViewById(R.id.answer);
        translation = findViewById(R.id.translation);
        explanation = findViewById(R.id.explanation);
        googleTranslatedLabel = findViewById(R.id.googleTranslatedLabel);
    }

    /**
     * The answer lists the right answer of each gap of the test, in order. A null or empty translation or
     * explanation is left out.
     */
    public void bindForFillTheGap(TestDTO test, String correctAnswerTranslation, boolean showTranslation, String rightAnswerTitle,
                                  String explanationText, boolean isGoogleTranslated) {
        bound = true;
        title.setText(rightAnswerTitle);
        List<String> answers = new ArrayList<>();
        // The outer loop fixes the order: the test's answers in their listed order, each matched
        // by gap id against every option. Non-distractor options are added; if one gap has two of
        // them, both go in, and a gap with none adds nothing. Example: answers for g1 and g2,
        // options g1 "is", g1 "are" (a distractor) and g2 "went", give "is, went".
        for (FillTheGapAnswer fillTheGapAnswer : test.getFillTheGapAnswers()) {
            for (FillTheGapItem item : test.getFillTheGapsGraduationTestOptions()) {
                // The answer's gap id must not be null, because equals() is called on it.
                if (fillTheGapAnswer.getGapId().equals(item.getGapId()) && !item.isDistract()) {
                    answers.add(item.getAnswer());
                }
            }
        }
        answer.setText(TextUtils.join(", ", answers));
        // A translation is shown only if the caller asks for it and it has text, but its text is
        // set either way.
        boolean hasTranslation = showTranslation && !TextUtils.isEmpty(correctAnswerTranslation);
        translation.setText(correctAnswerTranslation);
        translation.setVisibility(hasTranslation ? VISIBLE : GONE);
        // The machine-translation label can appear only alongside a visible translation.
        googleTranslatedLabel.setVisibility(hasTranslation && isGoogleTranslated ? VISIBLE : GONE);
        explanation.setText(explanationText);
        // A null or empty explanation hides its line.
        explanation.setVisibility(TextUtils.isEmpty(explanationText) ? GONE : VISIBLE);
    }

    public boolean isBound() {
        return bound;
    }
}
