package com.application.xeropan.classroom.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An assignment of a classroom; ids are strings on the classroom service.
 */
public class AssignmentDTO implements Serializable {

    private String id;

    @SerializedName("belongs_to_class")
    private String belongsToClass;

    /**
     * The id of the lesson to solve, as the main server knows it.
     */
    @SerializedName("lesson_id")
    private int lessonId;

    @SerializedName("lesson_name")
    private String lessonName;

    /**
     * The last day to solve it, as yyyy-MM-dd.
     */
    private String deadline;

    /**
     * Set by the classroom service once the deadline has passed.
     */
    private boolean closed;

    public String getBelongsToClass() {
        return belongsToClass;
    }

    public String getId() {
        return id;
    }

    public int getLessonId() {
        return lessonId;
    }

    public String getLessonName() {
        return lessonName;
    }

    public String getDeadline() {
        return deadline;
    }

    public boolean isClosed() {
        return closed;
    }
}
