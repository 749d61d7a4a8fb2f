package com.application.xeropan.models.tests;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One option of a fill-the-gap test: the correct answer of its gap with the accepted
 * alternatives. assignedGapId is the gap the user put this option into, null when none.
 */
public class FillTheGapItem implements Serializable {

    @SerializedName("gap_id")
    private String gapId;

    private String answer;

    @SerializedName("alternative_answers")
    private List<String> alternativeAnswers = new ArrayList<>();

    @SerializedName("is_distract")
    private boolean distract;

    private Integer assignedGapId;

    public List<String> getAlternativeAnswers() {
        return alternativeAnswers;
    }

    public String getAnswer() {
        return answer;
    }

    public Integer getAssignedGapId() {
        return assignedGapId;
    }

    public String getGapId() {
        return gapId;
    }

    /**
     * A distractor belongs to no gap.
     */
    public boolean isDistract() {
        return distract;
    }

    public void setAssignedGapId(Integer assignedGapId) {
        this.assignedGapId = assignedGapId;
    }
}
