package com.application.xeropan.classroom.activity;

import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.classroom.model.ClassRoomDTO;
import com.application.xeropan.classroom.model.InterestsSavedEvent;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * The topics the student is interested in within a classroom. Saving announces
 * InterestsSavedEvent and returns RESULT_OK; leaving without saving returns RESULT_CANCELED.
 */
@EActivity(R.layout.activity_interest_list)
public class InterestListActivity extends XActivity {

    @Extra
    ClassRoomDTO classRoom;

    @ViewById
    TextView classRoomName;

    @AfterViews
    void init() {
        setResult(RESULT_CANCELED);
        if (classRoom != null) {
            classRoomName.setText(classRoom.getName());
        }
    }

    @Click(R.id.saveInterestsButton)
    void saveInterestsClicked() {
        ServiceBus.triggerEvent(new InterestsSavedEvent());
        setResult(RESULT_OK);
        finish();
    }
}
