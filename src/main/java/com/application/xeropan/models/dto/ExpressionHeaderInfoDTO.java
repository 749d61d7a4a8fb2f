/*
 * Holds three expression counts, each read from its snake_case JSON key and exposed by its own
 * getter. A key missing from the response leaves that count at 0.
 */
package com.application.xeropan.models.dto;

import com.google.gson.annotations.SerializedName;

/**
 * The numbers of unknown, passive and active expressions shown on the expression learner tabs.
 */
public class ExpressionHeaderInfoDTO extends DTO {

    @SerializedName("unknown_expression_count")
    private int unknownExpressionCount;

    @SerializedName("passive_expression_count")
    private int passiveExpressionCount;

    @SerializedName("active_expression_count")
    private int activeExpressionCount;

    public int getActiveExpressionCount() {
        return activeExpressionCount;
    }

    public int getPassiveExpressionCount() {
        return passiveExpressionCount;
    }

    public int getUnknownExpressionCount() {
        return unknownExpressionCount;
    }
}
