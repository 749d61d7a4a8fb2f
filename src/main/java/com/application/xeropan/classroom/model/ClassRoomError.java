/*
 * Gson maps the body's type string to a Type constant; an unknown or missing string leaves getType
 * null.
 */
package com.application.xeropan.classroom.model;

/**
 * Error body sent by the classroom service.
 */
public class ClassRoomError {

    public enum Type {
        STUDENT_LIMIT_EXCEEDED,
        ALREADY_MEMBER,
        WAITFOR_SERVICES,
        STUDENT_NOT_FOUND,
        STUDENT_NOT_FOUND_IN_CLASS,
        INVITATION_TOKEN_NOT_VALID
    }

    private Type type;

    public Type getType() {
        return type;
    }
}
