/*
 * Message with no fields; its type alone signals the event.
 */
package com.application.xeropan.classroom.model;

public class ClassroomServiceTimeoutEvent {
}
