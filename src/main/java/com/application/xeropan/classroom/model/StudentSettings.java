/*
 * Two notification switches of a student in one classroom, read from and written to JSON by Gson
 * under snake_case keys.
 */
package com.application.xeropan.classroom.model;

import com.google.gson.annotations.SerializedName;

/**
 * A student's notification settings in one classroom.
 */
public class StudentSettings {

    /**
     * Gson uses this key rather than the field name, so renaming the field leaves the JSON
     * unchanged.
     */
    @SerializedName("notification_about_new_assignments")
    private boolean notificationAboutNewAssignments;

    @SerializedName("notification_before_assignment_deadline")
    private boolean notificationBeforeAssignmentDeadline;

    /**
     * There are no setters, so changing a switch means building a new instance with both values.
     */
    public StudentSettings(boolean notificationAboutNewAssignments, boolean notificationBeforeAssignmentDeadline) {
        this.notificationAboutNewAssignments = notificationAboutNewAssignments;
        this.notificationBeforeAssignmentDeadline = notificationBeforeAssignmentDeadline;
    }

    public boolean isNotificationAboutNewAssignments() {
        return notificationAboutNewAssignments;
    }

    public boolean isNotificationBeforeAssignmentDeadline() {
        return notificationBeforeAssignmentDeadline;
    }
}
