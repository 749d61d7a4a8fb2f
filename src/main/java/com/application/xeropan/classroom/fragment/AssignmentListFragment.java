/*
 * Subclasses choose which of a classroom's assignments a page shows and what its empty view says;
 * this base class fetches, narrows to the classroom and renders them. All pages read one shared
 * store, ClassRoomDataHolder. A fetch writes the signed-in user's open assignments there, and
 * refreshUi reads it, keeps those whose belongsToClass equals the host ClassRoomPagerActivity's
 * class id, passes them through filterAssignments and rebuilds the rows. A host that has already
 * filled the store calls setInitialized before the views are bound, so the page renders without
 * another request.
 */
package com.application.xeropan.classroom.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.LessonDetailsActivity_;
import com.application.xeropan.R;
import com.application.xeropan.classroom.activity.ClassRoomPagerActivity;
import com.application.xeropan.classroom.model.AssignmentDTO;
import com.application.xeropan.classroom.model.AssignmentResponse;
import com.application.xeropan.classroom.utils.AssignmentUtils;
import com.application.xeropan.classroom.utils.ClassRoomDataHolder;
import com.application.xeropan.classroom.view.AssignmentListEmptyView;
import com.application.xeropan.core.XFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * An assignment page of the classroom screen: the assignments of the classroom, or an empty view
 * when there is none. The open assignments are fetched when the page is first shown, unless the
 * host marked the page initialized because it has just fetched them.
 */
@EFragment(R.layout.fragment_assignment_list)
public abstract class AssignmentListFragment extends XFragment {

    @ViewById
    LinearLayout assignmentList;
    @ViewById
    AssignmentListEmptyView emptyView;

    /**
     * True after a successful fetch or after setInitialized; it decides, at view binding, whether
     * to render the held data or request it first. It stays false after a failed fetch, so the
     * next binding fetches again.
     */
    private boolean initialized;

    /**
     * The assignments this page lists out of the held assignments of the classroom.
     */
    protected abstract List<AssignmentDTO> filterAssignments(List<AssignmentDTO> assignmentsOfClass);

    protected abstract String getEmptyTitle();

    protected abstract String getEmptyDescription();

    /**
     * Runs every time the views are bound, for example when a pager recreates the page's view.
     */
    @AfterViews
    protected void initAssignmentList() {
        if (initialized) {
            refreshUi();
        } else {
            fetchAssignments();
        }
    }

    public void setInitialized() {
        initialized = true;
    }

    /**
     * Shows the held assignments of the classroom again.
     */
    public void refreshUi() {
        // Callbacks can arrive after the fragment was detached or before its views exist;
        // rendering is skipped in those cases.
        if (!isAdded() || assignmentList == null) {
            return;
        }
        List<AssignmentDTO> assignments = filterAssignments(getAssignmentsOfClass());
        // Cleared first, so repeated refreshes replace the rows rather than appending duplicates.
        assignmentList.removeAllViews();
        for (AssignmentDTO assignment : assignments) {
            TextView item = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.view_assignment_list_item, assignmentList, false);
            item.setText(getString(R.string.assignment_list_item_title, assignment.getLessonName(), assignment.getDeadline()));
            item.setOnClickListener(view -> openAssignment(assignment));
            assignmentList.addView(item);
        }
        // The empty view is bound on every refresh but shown only when the filter left no
        // assignment.
        emptyView.bind(getEmptyTitle(), getEmptyDescription());
        emptyView.setVisibility(assignments.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The assignment's lesson, with the assignment's id and the classroom's code and result
     * setting, as a lesson opened from a lesson list gets them.
     */
    private void openAssignment(AssignmentDTO assignment) {
        LessonDetailsActivity_.intent(getActivity())
                .lessonId(assignment.getLessonId())
                .lessonName(assignment.getLessonName())
                .assignmentId(AssignmentUtils.getSafeAssignmentId(assignment))
                .classRoomCode(AssignmentUtils.getSafeClassCodeFromAssignment(assignment))
                .showClassMatesResults(AssignmentUtils.getSafeShowClassmatesResultFromAssignment(assignment))
                .start();
    }

    private void fetchAssignments() {
        // With no host activity or no signed-in user, nothing is requested and the list is not
        // rendered at all.
        if (getXActivity() == null || app.getSignedInUser() == null) {
            return;
        }
        getXActivity().classRoomWebServerService.getOpenAssignments(app.getSignedInUser().getId(), new Callback<AssignmentResponse>() {
            @Override
            public void success(AssignmentResponse assignmentResponse, Response response) {
                initialized = true;
                // A null body keeps whatever list the store already held, and that list is then
                // shown.
                if (assignmentResponse != null) {
                    ClassRoomDataHolder.setAssignmentList(assignmentResponse.getAssignments());
                }
                refreshUi();
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the page shows what the store already holds, which may be data from
                // an earlier fetch.
                refreshUi();
            }
        });
    }

    private List<AssignmentDTO> getAssignmentsOfClass() {
        List<AssignmentDTO> assignmentsOfClass = new ArrayList<>();
        // Only a ClassRoomPagerActivity host supplies a class id; any other host, or a null id,
        // yields an empty list.
        String classId = getActivity() instanceof ClassRoomPagerActivity ? ((ClassRoomPagerActivity) getActivity()).getClassId() : null;
        if (ClassRoomDataHolder.getAssignmentList() != null && classId != null) {
            for (AssignmentDTO assignment : ClassRoomDataHolder.getAssignmentList()) {
                // For example, with class id "A" and held assignments belonging to "A", "B" and
                // "A", the first and third are kept, in that order.
                if (classId.equals(assignment.getBelongsToClass())) {
                    assignmentsOfClass.add(assignment);
                }
            }
        }
        return assignmentsOfClass;
    }
}
