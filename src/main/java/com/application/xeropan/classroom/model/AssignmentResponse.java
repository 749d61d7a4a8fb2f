/*
 * Gson target for an assignments list; null when the key is absent.
 */
package com.application.xeropan.classroom.model;

import java.util.List;

public class AssignmentResponse {

    private List<AssignmentDTO> assignments;

    public List<AssignmentDTO> getAssignments() {
        return assignments;
    }
}
