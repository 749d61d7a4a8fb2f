/*
 * Kinds of lesson, read from the server's lowercase type strings; a string matching no
 * SerializedName value deserializes to null rather than failing.
 */
package com.application.xeropan.models.enums;

import com.google.gson.annotations.SerializedName;

public enum LessonType {
    @SerializedName("bonus_lesson")
    BONUS_LESSON,
    @SerializedName("chat_bot")
    CHAT_BOT,
    @SerializedName("daily")
    DAILY,
    @SerializedName("exercise")
    EXERCISE,
    @SerializedName("expression_learner")
    EXPRESSION_LEARNER,
    @SerializedName("grammar")
    GRAMMAR,
    @SerializedName("lesson")
    LESSON,
    @SerializedName("onboarding_lesson")
    ONBOARDING_LESSON,
    @SerializedName("placement_test")
    PLACEMENT_TEST
}
