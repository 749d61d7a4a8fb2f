package com.application.xeropan.models.tests;

/**
 * The results of a solved lesson, sent for evaluation.
 */
public class LessonResult {
}
