package com.application.xeropan.models.tests;

/**
 * Envelope of a lesson result sent to the encrypted evaluation endpoint.
 */
public class LessonResultWrapper {
}
