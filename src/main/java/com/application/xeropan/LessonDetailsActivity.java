/*
 * Shows one lesson from its launch extras and starts it on request. init fills the title, a state
 * line and a note block, and the start button fetches the lesson through LessonManager before
 * handing it to startLesson. The button stays disabled while a fetch or a started lesson is
 * pending, and a failed fetch offers a retry that repeats the click path. The lesson is launched
 * with LESSON_REQUEST_CODE, which onActivityResult matches before passing the result on.
 */
package com.application.xeropan;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.event.DailyLessonCloseEvent;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.modules.LessonManager;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The details of a lesson with a button to start it. A locked lesson offers pro instead. When the
 * lesson closes, the screen closes too; with a parent request code the lesson's result is
 * announced as a DailyLessonCloseEvent for that code.
 */
@EActivity(R.layout.activity_lesson_details)
public class LessonDetailsActivity extends XActivity {

    /**
     * Request code handed to startLesson; only results carrying it make onActivityResult close
     * this screen.
     */
    private static final int LESSON_REQUEST_CODE = 4310;

    @Extra
    int lessonId;
    @Extra
    LessonType lessonType;
    @Extra
    String lessonName;
    @Extra
    boolean lessonCompleted;
    /**
     * Checked before lessonCompleted in init, so a lesson that is both shows only the locked
     * state.
     */
    @Extra
    boolean lessonLocked;
    /**
     * The request code of the screen that opened the details, or 0.
     */
    @Extra
    int parentRequestCode;
    @Extra
    int thematicId;
    /**
     * The classroom assignment the lesson is solved for, if any.
     */
    @Extra
    String assignmentId;
    @Extra
    String classRoomCode;
    @Extra
    boolean showClassMatesResults;
    /**
     * Zero, the default when the extra is absent, leaves out the chat bot note.
     */
    @Extra
    int expressionLearnerLessonIdForChatbot;
    @Extra
    boolean showSolvePrevLessonsPopup;

    @Bean
    LessonManager lessonManager;

    @ViewById
    TextView lessonTitle;
    @ViewById
    TextView lessonState;
    @ViewById
    TextView lessonDetails;
    @ViewById
    View startLessonButton;
    @ViewById
    FrameLayout shopContainer;

    @AfterViews
    void init() {
        lessonTitle.setText(lessonName);
        if (lessonLocked) {
            lessonState.setText(R.string.lesson_details_locked);
        } else if (lessonCompleted) {
            lessonState.setText(R.string.lesson_details_completed);
        } else {
            lessonState.setVisibility(View.GONE);
        }
        // Each note ends with a newline. With assignmentId set, showSolvePrevLessonsPopup true and
        // the chat bot id 0, two lines are built and trim drops the final newline. A null
        // classRoomCode fills the assignment text with an empty string.
        StringBuilder details = new StringBuilder();
        if (assignmentId != null) {
            details.append(getString(R.string.lesson_details_assignment, classRoomCode != null ? classRoomCode : "")).append('\n');
        }
        if (showSolvePrevLessonsPopup) {
            details.append(getString(R.string.lesson_details_solve_previous_lessons)).append('\n');
        }
        if (expressionLearnerLessonIdForChatbot != 0) {
            details.append(getString(R.string.lesson_details_chat_bot)).append('\n');
        }
        lessonDetails.setText(details.toString().trim());
        // Visibility is judged on the untrimmed builder, so no notes at all (length 0) hides the
        // view.
        lessonDetails.setVisibility(details.length() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Loads the lesson and starts it; a locked lesson shows the pro popup of its type.
     */
    @Click(R.id.startLessonButton)
    void startLessonClicked() {
        // Blocks a second getLesson while the first is in flight; both callbacks turn it back on.
        startLessonButton.setEnabled(false);
        lessonManager.getLesson(lessonId, new Callback<LessonDTO>() {
            @Override
            public void success(final LessonDTO lesson, Response response) {
                // Re-enabled first so that a locked lesson leaves the button usable; only
                // onLessonStarted disables it again until the result arrives.
                startLessonButton.setEnabled(true);
                lessonManager.startLesson(LessonDetailsActivity.this, lesson, LESSON_REQUEST_CODE, new LessonManager.LessonCallback() {
                    @Override
                    public void onLessonLocked() {
                        showProPopupOfLesson(lesson, shopContainer);
                    }

                    @Override
                    public void onLessonStarted() {
                        // The lesson runs on top: this screen waits for its result and then closes.
                        startLessonButton.setEnabled(false);
                    }
                }, assignmentId, showClassMatesResults, classRoomCode, thematicId);
            }

            @Override
            public void failure(RetrofitError error) {
                startLessonButton.setEnabled(true);
                // The dialog gets the cause's text, or an empty string when the error or its cause
                // is null.
                String debugInfo = error != null && error.getCause() != null ? error.getCause().toString() : "";
                handleError(new DialogMessage(debugInfo, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        // No new request is made once the activity is finishing.
                        if (!isFinishing()) {
                            startLessonClicked();
                        }
                    }
                }));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LESSON_REQUEST_CODE) {
            // Zero means no parent code was passed, so no event is sent.
            if (parentRequestCode != 0) {
                ServiceBus.triggerEvent(new DailyLessonCloseEvent(resultCode, parentRequestCode));
            }
            setResult(resultCode, data);
            finish();
        }
    }
}
