package com.application.xeropan.models.tests;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The results of a solved lesson, sent for evaluation: one entry a test, whether it was answered
 * right and the answer given for each gap.
 */
public class LessonResult {

    @SerializedName("test_results")
    private List<TestResult> testResults = new ArrayList<>();

    public void add(int testId, boolean correct, List<FillTheGapAnswer> answers) {
        testResults.add(new TestResult(testId, correct, answers));
    }

    public List<TestResult> getTestResults() {
        return testResults;
    }

    public static class TestResult {
        @SerializedName("test_id")
        private int testId;

        private boolean correct;

        private List<FillTheGapAnswer> answers;

        TestResult(int testId, boolean correct, List<FillTheGapAnswer> answers) {
            this.testId = testId;
            this.correct = correct;
            this.answers = answers;
        }

        public boolean isCorrect() {
            return correct;
        }
    }
}
