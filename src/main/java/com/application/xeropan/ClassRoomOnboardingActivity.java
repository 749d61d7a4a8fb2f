/*
 * Runs the steps for joining the classroom passed in as an extra. init either shows the name
 * chooser fragment in the onboarding container or goes straight to the interest list, which is
 * started for a result under a fixed request code. onActivityResult ends the flow when that result
 * arrives: it opens the classroom pager first if the interest list returned OK and
 * showClassroomImmediately is true, then passes the result code back and finishes.
 * startJoinRequest builds the join payload from a user and picks the server call by whether an
 * invitation token is stored.
 */
package com.application.xeropan;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.application.xeropan.classroom.activity.ClassRoomPagerActivity_;
import com.application.xeropan.classroom.activity.InterestListActivity_;
import com.application.xeropan.classroom.fragment.ClassRoomNameChooserFragment_;
import com.application.xeropan.classroom.model.ClassRoomDTO;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.models.dto.UserDTO;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit.Callback;

/**
 * Joining a classroom: when needed the user first chooses the name shown to the teacher (and logs
 * in), then the interests. At the end the classroom is opened when showClassroomImmediately is
 * set.
 */
@EActivity(R.layout.activity_classroom_onboarding)
public class ClassRoomOnboardingActivity extends XActivity {

    /**
     * Shared by navigateToInterestChooser and onActivityResult; results under any other request
     * code go only to the superclass.
     */
    private static final int INTEREST_CHOOSER_REQUEST_CODE = 124;

    @Extra
    ClassRoomDTO classRoom;
    @Extra
    Student student;
    @Extra
    boolean showClassroomImmediately;
    @Extra
    boolean isNameChooserAndLoginNeeded;

    @AfterViews
    void init() {
        // The flag is also false when the extra is absent, so by default the name chooser is
        // skipped and the interest list opens at once.
        if (isNameChooserAndLoginNeeded) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.onboardingContainer, ClassRoomNameChooserFragment_.builder().classroom(classRoom).build())
                    .commit();
        } else {
            navigateToInterestChooser();
        }
    }

    public ClassRoomDTO getClassRoom() {
        return classRoom;
    }

    public void setStudent(Student student) {
        this.student = student;
    }

    public void navigateToInterestChooser() {
        InterestListActivity_.intent(this).classRoom(classRoom).startForResult(INTEREST_CHOOSER_REQUEST_CODE);
    }

    public void hideSearchKeyboard() {
        View focus = getCurrentFocus();
        // With nothing focused there is no window token to pass, so the keyboard is left as it is.
        if (focus != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Joins the user to the classroom with the given code. A stored invitation token is sent with
     * the request.
     */
    public void startJoinRequest(String code, UserDTO user, Callback<Student> callback) {
        String invitationToken = app.getSettings().getInvitationToken();
        // Pro status is sent as 1 or 0, the join time as the text of the current Date, and the
        // list starts empty. The user's state, payment and level must be non-null, or this throws
        // NullPointerException.
        Student joiningStudent = new Student(
                invitationToken,
                user.getName(),
                app.getAccessToken(),
                user.getProfileImageUrl(),
                user.getEmail(),
                user.getState().getPayment().isProStatus() ? 1 : 0,
                user.getId(),
                user.getLevel().getPoints(),
                Calendar.getInstance().getTime().toString(),
                new ArrayList<>(),
                user.getProvider() != null ? user.getProvider().getValue() : null
        );
        // Both conditions must hold: a member with no info leaves the student without any.
        if (user.isDktMember() && user.getDktInfo() != null) {
            joiningStudent.setDktInfo(user.getDktInfo());
        }
        // The stored token chooses the endpoint, so a null token always takes the call without
        // one.
        if (invitationToken != null) {
            classRoomWebServerService.joinToClassWithInvitationToken(code, joiningStudent, callback);
        } else {
            classRoomWebServerService.joinToClassWithoutInvitationToken(code, joiningStudent, callback);
        }
    }

    /**
     * The onboarding ends with the interest chooser: the classroom opens when asked for, and the
     * result goes back to the caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INTEREST_CHOOSER_REQUEST_CODE) {
            // A cancelled interest choice still reaches the lines below, so the activity closes
            // with that result code and the classroom is not opened.
            if (resultCode == RESULT_OK && showClassroomImmediately) {
                ClassRoomPagerActivity_.intent(this).classRoom(classRoom).openedFromIsland(true).start();
            }
            setResult(resultCode);
            finish();
        }
    }
}
