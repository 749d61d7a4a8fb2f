/*
 * Groups result ids for one test type into a success list and a failure list, sent alongside the
 * test_type key.
 */
package com.application.xeropan.models.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ExpressionResultByTestTypeDTO {
    protected List<Integer> failure = new ArrayList<>();
    protected List<Integer> success = new ArrayList<>();

    @SerializedName("test_type")
    protected int testType;

    public ExpressionResultByTestTypeDTO(int testType) {
        this.testType = testType;
    }

    /**
     * The lists accept duplicates, so adding the same id twice stores it twice; passing a null
     * list to addAll throws NullPointerException.
     */
    public void addFailedResult(int id) {

        failure.add(id);
    }

    public void addFailedResults(List<Integer> id) {

        failure.addAll(id);
    }
    public void addSuccessResult(int id) {

        success.add(id);
    }

    public void addSuccessResults(List<Integer> id) {

        success.addAll(id);
    }


    public List<Integer> getFailure() {
        return failure;
    }

    public List<Integer> getSuccess() {
        return success;
    }

    public int getTestType() {
        return testType;
    }

    public void setTestType(int testType) {
        this.testType = testType;
    }

    /**
     * Stores the given lists themselves, so later calls to the add methods also change the
     * caller's lists.
     */
    public ExpressionResultByTestTypeDTO(int testType, List<Integer> success, List<Integer> failure) {
        this.testType = testType;
        this.failure = failure;
        this.success = success;
    }
}
