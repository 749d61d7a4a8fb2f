/*
 * Holds one flag from the chatbot JSON object, telling whether its expression test was solved. The
 * flag is false when the key is absent.
 */
package com.application.xeropan.models.dto;

import com.google.gson.annotations.SerializedName;

/**
 * The chatbot of a chatbot lesson.
 */
public class ChatBotDTO extends DTO {

    @SerializedName("teachbot_expression_test_solved")
    private boolean teachbotExpressionTestSolved;

    public boolean isTeachbotExpressionTestSolved() {
        return teachbotExpressionTestSolved;
    }
}
