package com.application.xeropan.core.event;

import com.application.xeropan.models.tests.TestDTO;

/**
 * Posted when the current test has been checked, with the result of the check.
 */
public class CurrentTestCheckedEvent extends Event {
    private TestDTO test;
    private boolean correct;

    public CurrentTestCheckedEvent(TestDTO test, boolean correct) {
        this.test = test;
        this.correct = correct;
    }

    public TestDTO getTest() {
        return test;
    }

    public boolean isCorrect() {
        return correct;
    }
}
