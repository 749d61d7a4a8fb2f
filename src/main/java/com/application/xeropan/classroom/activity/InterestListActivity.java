/*
 * Builds a checkbox list from the interests string array, ticks those the held student already
 * has, and on save sends the texts of the ticked boxes to the classroom service. The checkbox
 * texts are the only record of which topic each box stands for, so the saved values are exactly
 * the displayed strings. The result stays RESULT_CANCELED from init until the server accepts the
 * list. A failed call hands a retry to the error handler, and the retry runs the whole save again
 * from the boxes' current state.
 */
package com.application.xeropan.classroom.activity;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.classroom.model.ClassRoomDTO;
import com.application.xeropan.classroom.model.InterestsSavedEvent;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.classroom.utils.ClassRoomErrorHandler;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The topics the student is interested in, one checkbox each, the student's current ones ticked.
 * Saving stores them on the student's record, marks the interest chooser as shown, announces
 * InterestsSavedEvent and returns RESULT_OK; leaving without saving returns RESULT_CANCELED.
 */
@EActivity(R.layout.activity_interest_list)
public class InterestListActivity extends XActivity {

    /**
     * Optional: when it is absent the classroom name label keeps its layout text, and the list
     * still works.
     */
    @Extra
    ClassRoomDTO classRoom;

    @ViewById
    TextView classRoomName;

    @ViewById
    LinearLayout interestList;

    @AfterViews
    void init() {
        // Set first so that leaving by back or any other path reports cancellation; only the
        // success callback switches it to RESULT_OK.
        setResult(RESULT_CANCELED);
        if (classRoom != null) {
            classRoomName.setText(classRoom.getName());
        }
        // Null when no student is held, and then every box starts unticked.
        List<String> chosen = app.getStudent() != null ? app.getStudent().getInterests() : null;
        for (String interest : getResources().getStringArray(R.array.classroom_interests)) {
            CheckBox item = new CheckBox(this);
            item.setText(interest);
            // Matching is by exact string equality, so a stored interest that differs from the
            // resource text in any character leaves its box unticked.
            item.setChecked(chosen != null && chosen.contains(interest));
            interestList.addView(item);
        }
    }

    @Click(R.id.saveInterestsButton)
    void saveInterestsClicked() {
        List<String> interests = new ArrayList<>();
        // Boxes are read in display order, so the list sent keeps the resource array's order;
        // ticking the second and fourth entries sends those two, second first.
        for (int i = 0; i < interestList.getChildCount(); i++) {
            CheckBox item = (CheckBox) interestList.getChildAt(i);
            if (item.isChecked()) {
                interests.add(item.getText().toString());
            }
        }
        Student student = app.getStudent();
        // Without a held student nothing is sent, and the screen stays open with its result still
        // cancelled.
        if (student == null) {
            return;
        }
        classRoomWebServerService.updateInterests((int) student.getExternalId(), interests, student.getToken(), new Callback<Student>() {
            @Override
            public void success(Student updated, Response response) {
                app.setStudent(updated);
                // Flagged only after the server accepted the list, so a failed save leaves the
                // chooser eligible to show again.
                app.getSettings().setClassroomInterestChooserShown(true);
                ServiceBus.triggerEvent(new InterestsSavedEvent());
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                // The retry calls saveInterestsClicked anew rather than resending the same list,
                // so boxes changed in the meantime are picked up.
                ClassRoomErrorHandler.handleError(error, InterestListActivity.this, () -> saveInterestsClicked());
            }
        });
    }
}
