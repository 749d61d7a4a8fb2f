package com.application.xeropan.models.responses;

import com.application.xeropan.models.dto.DTO;
import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to an evaluated lesson: the stars it earned (0 to 3), the points added, the
 * user's points after it, whether a level-up test was passed and, for a placement test, the
 * level it recommends.
 */
public class LessonResultResponse extends DTO {

    private int result;

    @SerializedName("success_tests_count")
    private int successTests;

    @SerializedName("tests_number")
    private int testsNumber;

    private int points;

    @SerializedName("total_points")
    private int totalPoints;

    private boolean passed;

    @SerializedName("recommended_level")
    private int recommendedLevel;

    public int getResult() {
        return result;
    }

    public int getSuccessTests() {
        return successTests;
    }

    public int getTestsNumber() {
        return testsNumber;
    }

    public int getPoints() {
        return points;
    }

    public int getTotalPoints() {
        return totalPoints;
    }

    public boolean isPassed() {
        return passed;
    }

    public int getRecommendedLevel() {
        return recommendedLevel;
    }
}
