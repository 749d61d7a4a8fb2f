/*
 * Message pairing a classroom id with a position, both stored as passed to the constructor.
 */
package com.application.xeropan.classroom.model;

public class RefreshUnreadMessagesEvent {

    private String classRoomId;
    private int position;

    public RefreshUnreadMessagesEvent(String classRoomId, int position) {
        this.classRoomId = classRoomId;
        this.position = position;
    }
}
