package com.application.xeropan.tests;

/**
 * Settings that apply while a lesson is being solved.
 */
public interface LessonSettingsManager {

    boolean isLessonSoundsEnabled();
}
