/*
 * Question and answer row that inflates its layout into itself in every constructor and shows or
 * hides the answer on each tap of the question.
 */
package com.application.xeropan.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;

/**
 * A frequently asked question of the shop. The answer opens and closes with a tap on the
 * question.
 */
public class ShopCommonQuestionView extends LinearLayout {

    private TextView question;
    private TextView answer;

    public ShopCommonQuestionView(Context context) {
        super(context);
        init();
    }

    public ShopCommonQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShopCommonQuestionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        // With this view as root, the layout's children are attached directly to the vertical
        // LinearLayout.
        inflate(getContext(), R.layout.view_shop_common_question, this);
        question = findViewById(R.id.question);
        answer = findViewById(R.id.answer);
        // Each tap flips the answer between VISIBLE and GONE, so an INVISIBLE answer from layout
        // becomes VISIBLE on the first tap. The starting state comes from the layout.
        question.setOnClickListener(v -> answer.setVisibility(answer.getVisibility() == VISIBLE ? GONE : VISIBLE));
    }

    /**
     * Only the texts change, so the answer keeps its current open or closed state across rebinds.
     */
    public void bind(String questionText, String answerText) {
        question.setText(questionText);
        answer.setText(answerText);
    }
}
