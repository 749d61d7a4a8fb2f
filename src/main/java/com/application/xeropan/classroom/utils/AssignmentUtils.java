package com.application.xeropan.classroom.utils;

import com.application.xeropan.classroom.model.AssignmentDTO;
import com.application.xeropan.classroom.model.ClassRoomDTO;

import org.androidannotations.annotations.EBean;

/**
 * Reads what a lesson screen needs from an assignment that may be null. The classroom values come
 * from the classroom the assignment belongs to, as held by ClassRoomDataHolder.
 */
@EBean(scope = EBean.Scope.Singleton)
public class AssignmentUtils {

    /**
     * The assignment's id, or null without an assignment.
     */
    public static String getSafeAssignmentId(AssignmentDTO assignment) {
        return assignment != null ? assignment.getId() : null;
    }

    /**
     * Whether the assignment's classroom lets students see each other's results; false when either
     * is unknown.
     */
    public static boolean getSafeShowClassmatesResultFromAssignment(AssignmentDTO assignment) {
        ClassRoomDTO classRoom = getClassRoom(assignment);
        return classRoom != null && classRoom.getSettings() != null && classRoom.getSettings().isStudentCanSeeEachOtherResults();
    }

    /**
     * The code of the assignment's classroom, or null when either is unknown.
     */
    public static String getSafeClassCodeFromAssignment(AssignmentDTO assignment) {
        ClassRoomDTO classRoom = getClassRoom(assignment);
        return classRoom != null ? classRoom.getCode() : null;
    }

    private static ClassRoomDTO getClassRoom(AssignmentDTO assignment) {
        return assignment != null ? ClassRoomDataHolder.getClassRoomById(assignment.getBelongsToClass()) : null;
    }
}
