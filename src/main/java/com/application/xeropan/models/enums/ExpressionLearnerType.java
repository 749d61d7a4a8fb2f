package com.application.xeropan.models.enums;

import java.util.Arrays;
import java.util.List;

/**
 * A kind of expression learner screen: the expressions it lists and its tabs, in order.
 */
public enum ExpressionLearnerType {
    ACTIVE_AND_PASSIVE_EXPRESSIONS(ExpressionType.ACTIVE_AND_PASSIVE, ExpressionLearnerTab.PASSIVE_WORDS, ExpressionLearnerTab.ACTIVE_WORDS),
    CATEGORY_EXPRESSIONS(ExpressionType.CATEGORY, ExpressionLearnerTab.UNKNOWN_WORDS, ExpressionLearnerTab.PASSIVE_WORDS, ExpressionLearnerTab.ACTIVE_WORDS),
    FAVOURITE_EXPRESSIONS(ExpressionType.FAVOURITE, ExpressionLearnerTab.UNKNOWN_WORDS, ExpressionLearnerTab.PASSIVE_WORDS, ExpressionLearnerTab.ACTIVE_WORDS);

    /**
     * The expression type as the server names it in the expression_type query.
     */
    public enum ExpressionType {
        ACTIVE_AND_PASSIVE("active_and_passive"),
        CATEGORY("category"),
        FAVOURITE("favourite");

        private final String key;

        ExpressionType(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    private final ExpressionType expressionType;
    private final List<ExpressionLearnerTab> tabs;

    ExpressionLearnerType(ExpressionType expressionType, ExpressionLearnerTab... tabs) {
        this.expressionType = expressionType;
        this.tabs = Arrays.asList(tabs);
    }

    public ExpressionType getExpressionType() {
        return expressionType;
    }

    public ExpressionLearnerTab getTabAtPosition(int position) {
        return tabs.get(position);
    }

    /**
     * -1 when the tab is not one of this type's tabs.
     */
    public int getTabPosition(ExpressionLearnerTab tab) {
        return tabs.indexOf(tab);
    }

    public int getTabsSize() {
        return tabs.size();
    }
}
