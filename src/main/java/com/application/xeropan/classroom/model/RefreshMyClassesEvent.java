/*
 * Message holding a list of classrooms; the reference is stored, not copied.
 */
package com.application.xeropan.classroom.model;

import java.util.List;

public class RefreshMyClassesEvent {

    private List<ClassRoomDTO> classRooms;

    public RefreshMyClassesEvent(List<ClassRoomDTO> classRooms) {
        this.classRooms = classRooms;
    }
}
