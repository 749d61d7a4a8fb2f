package com.application.xeropan.core.event;

import com.application.xeropan.classroom.model.AssignmentDTO;
import com.application.xeropan.models.viewmodel.LessonVM;

/**
 * Asks the lesson list to open a lesson; the assignment is null outside a classroom assignment.
 */
public class OpenLessonEvent extends Event {
    private LessonVM lesson;
    private AssignmentDTO assignment;

    public OpenLessonEvent(LessonVM lesson) {
        this.lesson = lesson;
    }

    public OpenLessonEvent(LessonVM lesson, AssignmentDTO assignment) {
        this.lesson = lesson;
        this.assignment = assignment;
    }

    public LessonVM getLesson() {
        return lesson;
    }

    public AssignmentDTO getAssignment() {
        return assignment;
    }
}
