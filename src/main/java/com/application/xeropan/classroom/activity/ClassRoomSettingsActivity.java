/*
 * Shows a settings screen where a classroom student switches two notifications for one class:
 * notices about new assignments and reminders before a deadline. After the views bind, init reads
 * the student from the app, sizes the notch spacer, sets up the title bar and loads the settings
 * on a worker thread; the result is bound on the UI thread and the content then fades in. Each
 * toggle change updates its own flag and sends both flags to the server together. Failed requests
 * go to ClassRoomErrorHandler with a retry of the same call, and student-not-found events show a
 * popup that closes the screen.
 */
package com.application.xeropan.classroom.activity;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.application.xeropan.R;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.classroom.model.StudentNotFoundEvent;
import com.application.xeropan.classroom.model.StudentSettings;
import com.application.xeropan.classroom.utils.ClassRoomErrorHandler;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.event.StudentNotFoundInClassEvent;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.NewSettingToggleView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_classroom_settings)
public class ClassRoomSettingsActivity extends XActivity {

    /**
     * Request code exposed for starting this screen with a result.
     */
    public static final int CLASSROOM_SETTINGS_ACTIVITY_REQUEST_CODE = 132;
    /**
     * Used as both the delay before the fade and its duration: the content starts appearing 200 ms
     * after binding and is fully visible at about 400 ms.
     */
    private final int FADE_IN_TIME = 200; // ms

    @ViewById
    FrameLayout
            notchContainer,
            settingsContentContainer,
            divider;

    @ViewById
    NewSettingToggleView
            newAssignmentsReminder,
            deadlineReminder;

    TitleBar titleBar;
    SimplePopupHelper simplePopupHelper;

    /**
     * Read once in init; every request uses its external id and token.
     */
    private Student student;

    /**
     * Local copies of both flags; each update sends both, so a toggle must keep the other flag's
     * latest value.
     */
    private boolean isNotificationAboutNewAssignments;
    private boolean isNotificationBeforeAssignmentDeadline;

    @Extra
    protected String classRoomName;

    /**
     * Identifies the class in both the fetch and the update request.
     */
    @Extra
    protected String classId;

    @Extra
    protected boolean openedFromIsland;

    @AfterViews
    void init() {
        // The student is assigned before getStudentSettings so the background call can read its id
        // and token.
        student = app.getStudent();

        initNotchIfNeeded();
        simplePopupHelper = new SimplePopupHelper();

        bindTitleBar();
        getStudentSettings();
    }

    private void bindTitleBar() {
        titleBar = (TitleBar) getSupportFragmentManager().findFragmentById(R.id.titleBar);

        if (titleBar != null) {
            titleBar.init(this, getResources().getString(R.string.classroom_settings_titlebar_title));
            titleBar.customizeToolbar(R.color.ux_general_blue, R.color.white);
            titleBar.setBackgroundColor(R.color.ux_general_blue);
            titleBar.setBackIcon(R.drawable.new_back_arrow_white);
            titleBar.setBackListener(view -> finish());
        }
    }

    @Background
    void getStudentSettings() {
        // On failure the retry calls this method again, so the retry also runs on a worker thread.
        classRoomWebServerService.getStudentSettings((int) student.getExternalId(), classId, student.getToken(), new Callback<StudentSettings>() {
            @Override
            public void success(StudentSettings studentSettings, Response response) {
                initSettings(studentSettings);
            }

            @Override
            public void failure(RetrofitError error) {
                ClassRoomErrorHandler.handleError(error, ClassRoomSettingsActivity.this, () -> getStudentSettings());
            }
        });
    }

    @UiThread
    void initSettings(StudentSettings settings) {
        // Seeded from the server before the toggles are bound, so the first change sends the other
        // flag's server value rather than the default false.
        isNotificationAboutNewAssignments = settings.isNotificationAboutNewAssignments();
        isNotificationBeforeAssignmentDeadline = settings.isNotificationBeforeAssignmentDeadline();

        newAssignmentsReminder.bindToggle(getResourcesForString().getString(R.string.notification_new_assignments), settings.isNotificationAboutNewAssignments(), getOnCheckedChangeListenerForNewAssignments());
        deadlineReminder.bindToggle(getResourcesForString().getString(R.string.notification_assignment_deadline), settings.isNotificationBeforeAssignmentDeadline(), getOnCheckedChangeListenerForAssignmentsDeadline());

        // Posted to the main looper with a delay so the fade starts after the toggles are bound.
        new Handler(Looper.getMainLooper()).postDelayed(() ->
                AnimationHelper.alphaFadeInAnimation(settingsContentContainer, FADE_IN_TIME), FADE_IN_TIME);
    }

    private CompoundButton.OnCheckedChangeListener getOnCheckedChangeListenerForNewAssignments() {
        // hasToNotify is the toggle's new checked state; it is stored before the update so the
        // request carries it.
        return (compoundButton, hasToNotify) -> {
            isNotificationAboutNewAssignments = hasToNotify;
            updateStudentSettings();
        };
    }

    private CompoundButton.OnCheckedChangeListener getOnCheckedChangeListenerForAssignmentsDeadline() {
        return (compoundButton, hasToNotify) -> {
            isNotificationBeforeAssignmentDeadline = hasToNotify;
            updateStudentSettings();
        };
    }

    @Background
    void updateStudentSettings() {
        // Settings are built from the current fields each run, so a retry after a failure sends
        // whatever the flags are at retry time, not the values that failed.
        StudentSettings settings = new StudentSettings(isNotificationAboutNewAssignments, isNotificationBeforeAssignmentDeadline);
        classRoomWebServerService.updateStudentSettings((int) student.getExternalId(), classId, settings, student.getToken(), new Callback<StudentSettings>() {
            @Override
            public void success(StudentSettings studentSettings, Response response) { }

            @Override
            public void failure(RetrofitError error) {
                ClassRoomErrorHandler.handleError(error, ClassRoomSettingsActivity.this, () -> ClassRoomSettingsActivity.this.updateStudentSettings());
            }
        });
    }

    /**
     * Both not-found events lead to the same popup.
     */
    @Subscribe
    public void onStudentNotFoundInClassEvent(StudentNotFoundInClassEvent event) {
        showStudentNotFoundPopup();
    }

    @Subscribe
    @Override
    public void onStudentNotFoundEvent(StudentNotFoundEvent event) {
        showStudentNotFoundPopup();
    }

    @UiThread
    void showStudentNotFoundPopup() {
        // The popup is shown only while started is true; otherwise the event is dropped and the
        // screen stays open.
        if (started) {
            simplePopupHelper.showWordInfoDialog(ClassRoomSettingsActivity.this, getResources().getString(R.string.popup_classroom_service_timeout_title), getResources().getString(R.string.popup_classroom_service_timeout_description),
                    getResources().getString(R.string.popup_classroom_service_timeout_button_label), null, 0, v -> {
                        // Confirming closes the dialog and finishes the screen, so the user cannot
                        // stay on settings for a class they are not in.
                        simplePopupHelper.closeDialogs();
                        finish();
                    }, null, false);
        }
    }

    private void initNotchIfNeeded() {
        // The listener removes itself on the first layout pass, so the notch is measured only
        // once.
        notchContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (notchContainer != null) {
                    notchContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // With a notch the spacer takes the notch height; without one it is set to
                    // GONE so it takes no space.
                    if (UiUtils.hasNotch(ClassRoomSettingsActivity.this)) {
                        notchContainer.getLayoutParams().height = UiUtils.getNotchHeight(ClassRoomSettingsActivity.this);
                        notchContainer.requestLayout();
                    } else {
                        notchContainer.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public Resources getResourcesForString() {
        // String lookups use the application's base resources when app is set, and fall back to
        // this activity's resources otherwise.
        return app != null ? app.getBaseContext().getResources() : super.getResources();
    }

}
