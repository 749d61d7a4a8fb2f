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

    public String getBelongsToClass() {
        return belongsToClass;
    }

    public String getId() {
        return id;
    }
}
