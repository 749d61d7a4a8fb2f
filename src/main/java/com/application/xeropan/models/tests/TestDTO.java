package com.application.xeropan.models.tests;

import com.application.xeropan.models.dto.DTO;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One test of a lesson.
 */
public class TestDTO extends DTO {

    private String description;

    private TestAssetDTO audio;

    /**
     * The translation of the correct answer.
     */
    private String translation;

    @SerializedName("is_google_translated")
    private boolean googleTranslated;

    @SerializedName("fill_the_gap_answers")
    private List<FillTheGapAnswer> fillTheGapAnswers = new ArrayList<>();

    @SerializedName("fill_the_gaps_graduation_test_options")
    private List<FillTheGapItem> fillTheGapsGraduationTestOptions = new ArrayList<>();

    /**
     * Which test page shows it: 20 to 28 (TestType20 to TestType28).
     */
    @SerializedName("test_type")
    private int testType;

    /**
     * The test's text; each gap is written as {gap id}.
     */
    private String text;

    public int getTestType() {
        return testType;
    }

    public String getText() {
        return text;
    }

    public TestAssetDTO getAudio() {
        return audio;
    }

    public String getDescription() {
        return description;
    }

    public List<FillTheGapAnswer> getFillTheGapAnswers() {
        return fillTheGapAnswers;
    }

    public List<FillTheGapItem> getFillTheGapsGraduationTestOptions() {
        return fillTheGapsGraduationTestOptions;
    }

    public String getTranslation() {
        return translation;
    }

    public boolean isGoogleTranslated() {
        return googleTranslated;
    }
}
