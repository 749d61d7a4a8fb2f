package com.application.xeropan.classroom.utils;

import com.application.xeropan.classroom.model.AssignmentDTO;
import com.application.xeropan.classroom.model.ClassRoomDTO;
import com.application.xeropan.models.dto.LessonDTO;

import org.androidannotations.annotations.EBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory cache of the user's classrooms, their open assignments and unread message counts, and
 * the classroom a join flow is about to join. Everything is static, so the cache is shared by all
 * screens until clear is called.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ClassRoomDataHolder {

    private static List<ClassRoomDTO> classRooms;
    private static List<AssignmentDTO> assignmentList;
    private static ClassRoomDTO classroomToJoin;
    private static final Map<String, Integer> unreadMessagesCounts = new HashMap<>();

    public static List<ClassRoomDTO> getClassRooms() {
        return classRooms;
    }

    public static void setClassRooms(List<ClassRoomDTO> classRooms) {
        ClassRoomDataHolder.classRooms = classRooms;
    }

    /**
     * The held classroom with the given id, or null.
     */
    public static ClassRoomDTO getClassRoomById(String id) {
        if (classRooms != null && id != null) {
            for (ClassRoomDTO classRoom : classRooms) {
                if (id.equals(classRoom.getId())) {
                    return classRoom;
                }
            }
        }
        return null;
    }

    public static ClassRoomDTO getClassroomToJoin() {
        return classroomToJoin;
    }

    public static void setClassroomToJoin(ClassRoomDTO classroomToJoin) {
        ClassRoomDataHolder.classroomToJoin = classroomToJoin;
    }

    public static List<AssignmentDTO> getAssignmentList() {
        return assignmentList;
    }

    public static void setAssignmentList(List<AssignmentDTO> assignmentList) {
        ClassRoomDataHolder.assignmentList = assignmentList;
    }

    /**
     * Attaches to each lesson the held open assignment given for it, or null when there is none.
     */
    public static void setAssignmentForLessonGroups(List<LessonDTO> lessons) {
        if (lessons == null) {
            return;
        }
        for (LessonDTO lesson : lessons) {
            lesson.setAssignment(getAssignmentForLesson(lesson.getId()));
        }
    }

    private static AssignmentDTO getAssignmentForLesson(int lessonId) {
        if (assignmentList != null) {
            for (AssignmentDTO assignment : assignmentList) {
                if (assignment.getLessonId() == lessonId) {
                    return assignment;
                }
            }
        }
        return null;
    }

    public static void setUnreadMessagesCountForClassroom(String classRoomId, int count) {
        unreadMessagesCounts.put(classRoomId, count);
    }

    public static int getUnreadMessagesCountForClassroom(String classRoomId) {
        Integer count = unreadMessagesCounts.get(classRoomId);
        return count != null ? count : 0;
    }

    /**
     * Forgets the classrooms, assignments and unread counts. A classroom chosen for joining is kept.
     */
    public static void clear() {
        classRooms = null;
        assignmentList = null;
        unreadMessagesCounts.clear();
    }
}
