/*
 * Message naming, by its string id, the classroom whose conversation is meant.
 */
package com.application.xeropan.classroom.model;

public class OpenClassroomConversationEvent {

    private String classRoomId;

    public OpenClassroomConversationEvent(String classRoomId) {
        this.classRoomId = classRoomId;
    }

    public String getClassRoomId() {
        return classRoomId;
    }
}
