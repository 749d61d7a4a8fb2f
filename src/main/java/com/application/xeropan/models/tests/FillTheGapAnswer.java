package com.application.xeropan.models.tests;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The user's answer for one gap of a fill-the-gap test, and whether it is correct.
 */
public class FillTheGapAnswer implements Serializable {

    @SerializedName("gap_id")
    private String gapId;

    private String answer;

    private boolean correct;

    public String getAnswer() {
        return answer;
    }

    public String getGapId() {
        return gapId;
    }

    public boolean isCorrect() {
        return correct;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }
}
