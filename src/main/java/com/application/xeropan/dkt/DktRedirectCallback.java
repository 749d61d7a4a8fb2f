package com.application.xeropan.dkt;

import com.application.xeropan.classroom.model.ClassRoomDTO;
import com.application.xeropan.models.dto.LessonDTO;

/**
 * Where a DKT redirect takes the user once the login is done.
 */
public interface DktRedirectCallback {

    void onRedirectToIsland();

    void onRedirectToOnboarding();

    /**
     * A registered user goes straight to the assigned lesson.
     */
    void onRedirectToLessonWithoutOnboarding(LessonDTO lesson, ClassRoomDTO classRoom, String assignmentId);

    /**
     * A new user goes through onboarding before the assigned lesson.
     */
    void onRedirectToLessonWithOnboarding(LessonDTO lesson, ClassRoomDTO classRoom, String assignmentId);

    void onError(DktRedirectError error);
}
