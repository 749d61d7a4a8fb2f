/*
 * Keeps only the assignments not flagged closed and supplies the empty-state title and description
 * for when none remain; showing the list is inherited from AssignmentListFragment.
 */
package com.application.xeropan.classroom.fragment;

import com.application.xeropan.R;
import com.application.xeropan.classroom.model.AssignmentDTO;

import org.androidannotations.annotations.EFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The classroom's open assignments, the ones the student can still solve before their deadline.
 */
@EFragment(R.layout.fragment_assignment_list)
public class OpenAssignmentsFragment extends AssignmentListFragment {

    @Override
    protected List<AssignmentDTO> filterAssignments(List<AssignmentDTO> assignmentsOfClass) {
        // Builds a fresh list in input order. Together with the closed filter, every assignment
        // lands in exactly one of the two lists; an empty input gives an empty list.
        List<AssignmentDTO> assignments = new ArrayList<>();
        for (AssignmentDTO assignment : assignmentsOfClass) {
            if (!assignment.isClosed()) {
                assignments.add(assignment);
            }
        }
        return assignments;
    }

    @Override
    protected String getEmptyTitle() {
        return getString(R.string.open_assignments_empty_title);
    }

    @Override
    protected String getEmptyDescription() {
        return getString(R.string.open_assignments_empty_description);
    }
}
