/*
 * Ties each tab to the server's expression group and to its string and colour resources, all fixed
 * per constant through the constructor. The nested ExpressionGroup supplies the query key through
 * getKey, so getExpressionGroup().getKey() gives the value sent for a tab.
 */
package com.application.xeropan.models.enums;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;

import com.application.xeropan.R;

/**
 * A tab of the expression learner: the group of expressions it lists, its title, its practice
 * button title and its colour.
 */
public enum ExpressionLearnerTab {
    /**
     * The constants run unknown, passive, active; ExpressionLearnerType lists its tabs itself, so
     * tab positions there don't depend on this order.
     */
    UNKNOWN_WORDS(ExpressionGroup.UNKNOWN, R.string.expression_learner_tab_unknown_words, R.string.expression_learner_practice_unknown_words, R.color.expression_learner_unknown_words),
    PASSIVE_WORDS(ExpressionGroup.PASSIVE, R.string.expression_learner_tab_passive_words, R.string.expression_learner_practice_passive_words, R.color.expression_learner_passive_words),
    ACTIVE_WORDS(ExpressionGroup.ACTIVE, R.string.expression_learner_tab_active_words, R.string.expression_learner_practice_active_words, R.color.expression_learner_active_words);

    /**
     * The expression group as the server names it in the expression_group query.
     */
    public enum ExpressionGroup {
        /**
         * These lowercase keys must match the server's values; the constant names themselves are
         * never sent.
         */
        UNKNOWN("unknown"),
        PASSIVE("passive"),
        ACTIVE("active");

        private final String key;

        ExpressionGroup(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Final and set once per constant, so each tab's group and resources never change at runtime.
     */
    private final ExpressionGroup expressionGroup;
    private final @StringRes int titleRes;
    private final @StringRes int practiceButtonTitleRes;
    private final @ColorRes int colorRes;

    ExpressionLearnerTab(ExpressionGroup expressionGroup, @StringRes int titleRes, @StringRes int practiceButtonTitleRes, @ColorRes int colorRes) {
        this.expressionGroup = expressionGroup;
        this.titleRes = titleRes;
        this.practiceButtonTitleRes = practiceButtonTitleRes;
        this.colorRes = colorRes;
    }

    public int getColorRes() {
        return colorRes;
    }

    public ExpressionGroup getExpressionGroup() {
        return expressionGroup;
    }

    public int getPracticeButtonTitleRes() {
        return practiceButtonTitleRes;
    }

    public int getTitleRes() {
        return titleRes;
    }
}
