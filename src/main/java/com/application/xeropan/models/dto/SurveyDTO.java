/*
 * Holds a survey as a list of SurveyOptionDTO answers under the survey_answers key. It stores
 * whatever list it is given, without copying or checking it.
 */
package com.application.xeropan.models.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SurveyDTO extends DTO {
    /**
     * Package-private, so classes in this package can reach the list directly as well as through
     * the accessors.
     */
    @SerializedName(value = "survey_answers")
    List<SurveyOptionDTO> surveyAnswers;

    public List<SurveyOptionDTO> getSurveyAnswers() {
        return surveyAnswers;
    }

    public void setSurveyAnswers(List<SurveyOptionDTO> surveyAnswers) {
        this.surveyAnswers = surveyAnswers;
    }

    public SurveyDTO() {
    }

    public SurveyDTO(List<SurveyOptionDTO> surveyAnswers) {
        this.surveyAnswers = surveyAnswers;
    }
}
