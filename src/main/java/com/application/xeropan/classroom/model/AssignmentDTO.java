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

    public String getBelongsToClass() {
        return belongsToClass;
    }

    public String getId() {
        return id;
    }

    public int getLessonId() {
        return lessonId;
    }
}
