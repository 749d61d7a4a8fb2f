package com.application.xeropan.push;

import java.io.Serializable;

/**
 * A received push kept in the settings until it is handled; classroomId names the classroom chat
 * that the push belongs to.
 */
public class PushNotification implements Serializable {
    private static final long serialVersionUID = 1L;

    private int generatedId;

    public String classroomId;

    public PushNotification(int generatedId, String classroomId) {
        this.generatedId = generatedId;
        this.classroomId = classroomId;
    }

    public int getGeneratedId() {
        return generatedId;
    }
}
