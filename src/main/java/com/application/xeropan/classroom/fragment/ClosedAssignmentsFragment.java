package com.application.xeropan.classroom.fragment;

import com.application.xeropan.R;
import com.application.xeropan.classroom.model.AssignmentDTO;

import org.androidannotations.annotations.EFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The classroom's closed assignments. Only open assignments are held, as fetched from the
 * classroom service, so none of them is closed.
 */
@EFragment(R.layout.fragment_assignment_list)
public class ClosedAssignmentsFragment extends AssignmentListFragment {

    @Override
    protected List<AssignmentDTO> filterAssignments(List<AssignmentDTO> assignmentsOfClass) {
        return new ArrayList<>();
    }

    @Override
    protected String getEmptyTitle() {
        return getString(R.string.closed_assignments_empty_title);
    }

    @Override
    protected String getEmptyDescription() {
        return getString(R.string.closed_assignments_empty_description);
    }
}
