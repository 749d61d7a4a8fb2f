/*
 * Runs the classroom-join sequence that follows a login. notifyLoggedIn stores the token and user,
 * then either fetches an existing student record for classroom or nexus members, or sends a join
 * request for the classroom held by ClassRoomOnboardingActivity. A successful join stores the
 * student on the activity and loads the profile; refreshLocalUser then refreshes the user through
 * SalesFlowManager, clears the saved invitation and classroom codes, and calls onUserRefreshed.
 * Failures go to ClassRoomErrorHandler or to an error dialog whose retry repeats the failed step.
 * Subclasses supply resetButtons and can override onJoinFailed and onUserRefreshed.
 */
package com.application.xeropan.classroom.fragment;

import android.util.Log;

import com.application.xeropan.ClassRoomOnboardingActivity;
import com.application.xeropan.classroom.model.ClassRoomDTO;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.classroom.utils.ClassRoomErrorHandler;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.event.LoginAttemptEvent;
import com.application.xeropan.core.event.UserLoggedInEvent;
import com.application.xeropan.fragments.BaseLoginFragment;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.enums.ProfileScopes;
import com.application.xeropan.shop.logic.SalesFlowManager;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;

import org.jdeferred.DeferredManager;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment
public abstract class BaseClassroomJoinFragment extends BaseLoginFragment {

    @Bean
    protected SalesFlowManager salesFlowManager;

    /**
     * Runs on a background thread and does nothing unless the host is a
     * ClassRoomOnboardingActivity holding a classroom and a user is signed in. The student is
     * stored only if the host is still that activity when the response arrives.
     */
    @Background
    void callClassroomJoin() {

        if (getXActivity() instanceof ClassRoomOnboardingActivity
                && ((ClassRoomOnboardingActivity) getXActivity()).getClassRoom() != null
                && app.getSignedInUser() != null) {
            ClassRoomDTO classRoom = ((ClassRoomOnboardingActivity) getXActivity()).getClassRoom();
            ((ClassRoomOnboardingActivity) getXActivity()).startJoinRequest(classRoom.getCode(), app.getSignedInUser(),
                    new Callback<Student>() {
                        @Override
                        public void success(Student student, Response response) {
                            if (getXActivity() instanceof ClassRoomOnboardingActivity) {
                                ((ClassRoomOnboardingActivity) getXActivity()).setStudent(student);
                                getProfile(student);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // The retry handed to the error handler reruns this whole method, so
                            // the host and signed-in user checks are repeated.
                            ClassRoomErrorHandler.handleError(error, classRoom.getTeacher().getFullName(), getXActivity(),
                                    BaseClassroomJoinFragment.this::callClassroomJoin);
                        }
                    });
        }
    }

    /**
     * Only a non-null profile that reports itself valid leads on to refreshLocalUser; any other
     * successful response ends the chain without a message. On failure the dialog shows the cause
     * text, or an empty string when the error has no cause, and the retry is skipped once the
     * activity is finishing.
     */
    @Background
    protected void getProfile(Student student) {
        this.webServerService.getProfileWithScopes(ProfileScopes.getForSimpleUser(), new Callback<ProfileDTO>() {
            @Override
            public void success(ProfileDTO profileDTO, Response response) {
                if (profileDTO != null && profileDTO.isValid()) {
                    refreshLocalUser(student);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                String message = "";
                if (error != null && error.getCause() != null) {
                    message = error.getCause().toString();
                }
                getXActivity().handleError(new DialogMessage(message,
                        DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        if (!getXActivity().isFinishing()) {
                            getProfile(student);
                        }
                    }
                }));
            }
        });
    }

    /**
     * Reads the token stored by notifyLoggedIn, so it must run after that token is set. On success
     * it stores the student, fires a SUCCESS login attempt event and applies the login settings
     * again; a retry repeats the fetch for the same user.
     */
    @Background
    void getStudent(UserDTO user) {
        ((XActivity) getXActivity()).classRoomWebServerService.getStudentById(user.getId(), app.getAccessToken(),
                new Callback<Student>() {
                    @Override
                    public void success(Student student, Response response) {
                        app.setStudent(student);
                        triggerLoginAttemptEvent(LoginAttemptEvent.State.SUCCESS);
                        setLoginSettings(user);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ClassRoomErrorHandler.handleError(error, getXActivity(), () -> getStudent(user));
                    }
                });
    }

    @Override
    public void handleLinkCredentialError(String errorMessage) {
        // The message is ignored; the buttons are reset only while the activity exists and is not
        // finishing.
        if (getXActivity() != null && !getXActivity().isFinishing()) {
            resetButtons();
        }
    }

    @Override
    public void notifyLoggedIn(UserDTO user) {
        // A null or invalid user only resets the buttons, without storing anything.
        if (user != null && user.isValid()) {
            Log.d("LOGGED_IN-->", "success");
            // Token and user are stored first because the follow-up requests read
            // app.getAccessToken() and app.getSignedInUser().
            app.setAccessToken(user.getAccessToken());
            app.setUser(user);
            setLoginSettings(user);
            ServiceBus.triggerEvent(new UserLoggedInEvent(UserLoggedInEvent.LoginContext.CLASSROOM));

            // Members skip the join and only fetch their student record; nexus members first
            // switch the classroom service with setRestService(true).
            if (user.isClassroomOrNexusMember()) {
                if (user.isNexusMember()) {
                    ((XActivity) getXActivity()).classRoomWebServerService.setRestService(true);
                }
                getStudent(user);
            } else {
                callClassroomJoin();
            }
        } else {
            resetButtons();
        }
    }

    // Refreshes the user, then stores the student and clears the pending invitation and classroom codes
    protected void refreshLocalUser(Student student) {
        // The manager is created for each call and only wraps the promise; the callbacks below are
        // attached directly to the promise.
        DeferredManager subs = new org.jdeferred.impl.DefaultDeferredManager();
        Promise singleProfile = salesFlowManager.refreshUser();
        subs.when(singleProfile);
        // The codes are cleared and the student is stored before onUserRefreshed runs, so the
        // subclass hook sees the final state.
        singleProfile.done((DoneCallback<ProfileDTO>) profileDTO -> {
            app.getSettings().setInvitationCode(null);
            app.getSettings().setClassRoomCode(null);

            app.setStudent(student);
            onUserRefreshed();
        });
        // The retry repeats the full user refresh with the same student.
        singleProfile.fail((FailCallback<RetrofitError>) e -> {
            String message = "";
            if (e != null && e.getCause() != null) {
                message = e.getCause().toString();
            }
            getXActivity().handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                @Override
                public void onRetry() {
                    refreshLocalUser(student);
                }
            }));
        });
    }

    /**
     * Follows the same join flow as callClassroomJoin, but takes the classroom and user as
     * arguments and requires the classroom service instead of a signed-in user. On failure the
     * error goes to the handler and onJoinFailed is also called, so a subclass can restore its UI.
     */
    @Background
    protected void startJoinRequest(ClassRoomDTO classRoom, UserDTO user) {
        if (getXActivity() instanceof ClassRoomOnboardingActivity && ((XActivity) getXActivity()).classRoomWebServerService != null) {
            ((ClassRoomOnboardingActivity) getXActivity()).startJoinRequest(classRoom.getCode(), user, new Callback<Student>() {
                @Override
                public void success(Student student, Response response) {
                    if (getXActivity() instanceof ClassRoomOnboardingActivity) {
                        ((ClassRoomOnboardingActivity) getXActivity()).setStudent(student);
                        getProfile(student);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    ClassRoomErrorHandler.handleError(error, classRoom.getTeacher().getFullName(), getXActivity(),
                            () -> startJoinRequest(classRoom, user));
                    onJoinFailed();
                }
            });
        }
    }

    /**
     * Broadcasts the login attempt state on ServiceBus; getStudent sends SUCCESS.
     */
    protected void triggerLoginAttemptEvent(LoginAttemptEvent.State state) {
        ServiceBus.triggerEvent(new LoginAttemptEvent(state));
    }

    /**
     * Empty hook, posted to the UI thread, for restoring controls after a failed join.
     */
    @UiThread
    protected void onJoinFailed() {

    }

    /**
     * Empty hook, called from the refresh promise's done callback after the student has been
     * stored.
     */
    protected void onUserRefreshed() {

    }

    /**
     * Returns the login buttons to idle; it is called for a null or invalid login and for
     * credential link errors.
     */
    protected abstract void resetButtons();
}
