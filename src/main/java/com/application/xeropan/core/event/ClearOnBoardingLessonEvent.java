/*
 * Fieldless Event subclass; posting it is the entire signal sent.
 */
package com.application.xeropan.core.event;

public class ClearOnBoardingLessonEvent extends Event {
}
