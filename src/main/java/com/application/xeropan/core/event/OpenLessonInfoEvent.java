/*
 * Event asking to show information for a lesson, optionally tied to a classroom assignment.
 */
package com.application.xeropan.core.event;

import com.application.xeropan.classroom.model.AssignmentDTO;
import com.application.xeropan.models.viewmodel.LessonVM;

public class OpenLessonInfoEvent extends Event {
    private LessonVM lesson;

    public AssignmentDTO getAssignment() {
        return assignment;
    }

    private AssignmentDTO assignment;

    public LessonVM getLesson() {
        return lesson;
    }

    public void setLesson(LessonVM lesson) {
        this.lesson = lesson;
    }

    /**
     * Leaves assignment null, so getAssignment returns null for events built this way.
     */
    public OpenLessonInfoEvent(LessonVM lesson){
        this.lesson = lesson;
    }
    public OpenLessonInfoEvent(LessonVM lesson, AssignmentDTO assignment){
        this.lesson = lesson;
        this.assignment = assignment;
    }
}
