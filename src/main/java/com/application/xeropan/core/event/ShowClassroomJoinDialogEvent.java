/*
 * Event carrying one classroom id string, set at construction and returned unchanged by
 * getClassroomId.
 */
package com.application.xeropan.core.event;

public class ShowClassroomJoinDialogEvent extends Event {
    private String classroomId;

    public ShowClassroomJoinDialogEvent(String classroomId) {
        this.classroomId = classroomId;
    }

    public String getClassroomId() {
        return classroomId;
    }
}
