/*
 * Runs the social sign-in screen for joining a classroom: it shows a styled title and description
 * in a text switcher, and starts a Facebook or Google login from two buttons. Provider results
 * come back through notifyLoggedIn, which stores the token and user and then picks a path.
 * Classroom or nexus members fetch their Student first (getStudent). Everyone else goes straight
 * to doAfterSuccessfulLoginWithProvider. From there the chain runs callClassroomJoin, then
 * getProfile, then refreshLocalUser, and ends in hideLoading. The @Background and @UiThread
 * methods are dispatched to their threads by the SocialLoginFragment_ subclass, so each step may
 * run on a different thread from its caller.
 */
package com.application.xeropan.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.application.xeropan.ClassRoomOnboardingActivity;
import com.application.xeropan.R;
import com.application.xeropan.classroom.model.ClassRoomDTO;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.classroom.utils.ClassRoomDataHolder;
import com.application.xeropan.classroom.utils.ClassRoomErrorHandler;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.event.UserLoggedInEvent;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.enums.ProfileScopes;
import com.application.xeropan.shop.logic.SalesFlowManager;
import com.application.xeropan.utils.CustomTypefaceSpan;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.views.UxMainButtonView;

import app.async.DelayedPoster;

import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.DeferredManager;
import org.jdeferred.DoneCallback;
import org.jdeferred.impl.DefaultDeferredManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_social_login)
public class SocialLoginFragment extends BaseLoginFragment {

    @ViewById
    TextSwitcher textSwitcher;

    @ViewById
    PercentRelativeLayout startButtonContainer;

    @ViewById
    UxMainButtonView uxFacebookLoginButton;

    @ViewById
    UxMainButtonView uxGoogleLoginButton;

    @Bean
    SalesFlowManager salesFlowManager;

    /**
     * Records which provider button was pressed last; it is only written by the two click
     * handlers.
     */
    private StartFragment.LoginState loginState;
    protected DelayedPoster weakHandler;

    @AfterViews
    public void init() {

        weakHandler = new DelayedPoster();
        restartAfterChangeAccount = false;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Makes the two text views that the TextSwitcher alternates between.
        ViewSwitcher.ViewFactory factory = new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                // Inflating with a null parent drops the layout parameters from the XML, so
                // match-parent, centred parameters are set by hand below.
                AppCompatTextView text = (AppCompatTextView) inflater.inflate(R.layout.view_login_text_switcher, null);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT
                        , FrameLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER;
                text.setSingleLine(false);
                text.setLayoutParams(params);
                // Adds 3sp of extra line spacing, converted to pixels for this display, with a
                // spacing multiplier of 1.
                text.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 3, getResources().getDisplayMetrics()), 1);
                return text;
            }
        };
        // Must run before setTitleInTextSwitcher, because setText on a TextSwitcher needs the
        // child views this factory creates.
        textSwitcher.setFactory(factory);

        setTitleInTextSwitcher(textSwitcher, getXActivity().getResources().getString(R.string.classroom_social_login_title), getXActivity().getResources().getString(R.string.classroom_social_login_description));

        // Each click shows the loading overlay and starts the provider flow, then disables both
        // buttons so a second tap cannot start another login. They are re-enabled by
        // handleLinkCredentialError, by a failed notifyLoggedIn or by a cancelled activity result.
        if (uxFacebookLoginButton != null)
            uxFacebookLoginButton.bind(view -> {
                facebookLoginClicked();
                setSocialLoginButtonsEnabled(false);
                loginState = StartFragment.LoginState.FACEBOOK;
            });
        if (uxGoogleLoginButton != null)
            uxGoogleLoginButton.bind(view -> {
                googleLoginClicked();
                setSocialLoginButtonsEnabled(false);
                loginState = StartFragment.LoginState.GOOGLE;
            });
        startButtonContainer.setVisibility(View.GONE);
    }

    /**
     * logInWithFacebook is dispatched to a background thread by the subclass, so this returns at
     * once with the loading overlay showing.
     */
    void facebookLoginClicked() {
        Log.d("FACEBOOK LOGIN", "clicked");
        getXActivity().showXLoading();
        logInWithFacebook();
    }

    /**
     * startConnect also runs on a background thread; its outcome arrives later through
     * onActivityResult or notifyLoggedIn.
     */
    void googleLoginClicked() {
        Log.d("GOOGLE LOGIN", "clicked");
        getXActivity().showXLoading();
        startConnect();
    }

    /**
     * Builds one styled CharSequence: the title in bold at title size, a two-newline gap, then the
     * description in regular weight at subtitle size. A null or whitespace-only description, such
     * as "  ", fails the trim check, so only the styled title is set and no gap is added.
     */
    public void setTitleInTextSwitcher(TextSwitcher item, String title, String description) {

        // Both typefaces are loaded from assets on every call.
        Typeface npunBoldTypeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Bold.ttf");
        Typeface npunSemiBoldTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
        SpannableString spanString = new SpannableString(title);
        SpannableString emptyState = new SpannableString("\n\n");
        SpannableString descriptionSpannableString = null;

        if (description != null && !description.trim().isEmpty())
            descriptionSpannableString = new SpannableString(description);

        spanString.setSpan(new AbsoluteSizeSpan(Math.round(getResources().getDimension(R.dimen.new_start_title_size))), 0, spanString.length(), 0);
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ux_general_dark_text)), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new CustomTypefaceSpan("", npunBoldTypeFace), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (descriptionSpannableString != null) {

            descriptionSpannableString.setSpan(new AbsoluteSizeSpan(Math.round(getResources().getDimension(R.dimen.new_start_subtitle_size))), 0, descriptionSpannableString.length(), 0);
            descriptionSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ux_general_dark_text)), 0, descriptionSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            descriptionSpannableString.setSpan(new CustomTypefaceSpan("", npunSemiBoldTypeface), 0, descriptionSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Sizing the two newlines sets the height of the gap between title and description,
            // independent of the title and description text sizes.
            emptyState.setSpan(new AbsoluteSizeSpan(Math.round(getResources().getDimension(R.dimen.new_start_title_placeholder))), 0, emptyState.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // TextUtils.concat keeps the spans of every part, so each part keeps its own style.
            item.setText(TextUtils.concat(spanString, emptyState, descriptionSpannableString));
        } else
            item.setText(spanString);

    }

    /**
     * The argument is false when the Student was already fetched, and true otherwise. On the
     * onboarding activity with false, the flow ends by hiding the loader. In every other case it
     * tries the classroom join.
     */
    @UiThread
    void doAfterSuccessfulLoginWithProvider(boolean getUserDataFromServer) {
        if (getXActivity() instanceof ClassRoomOnboardingActivity && !getUserDataFromServer) {
            getXActivity().hideXLoading();
        } else {
            callClassroomJoin();
        }
    }

    @UiThread
    void hideLoading() {
        getXActivity().hideXLoading();
    }

    /**
     * Loads the profile with the simple-user scopes. Only a non-null, valid profile moves on to
     * refreshLocalUser. A failure shows an error dialog whose retry calls getProfile again, but
     * only while the activity is not finishing.
     */
    @Background
    public void getProfile(Student student, ClassRoomDTO classroomDTO) {
        webServerService.getProfileWithScopes(ProfileScopes.getForSimpleUser(), new Callback<ProfileDTO>() {
            @Override
            public void failure(RetrofitError error) {
                // The dialog text is the cause's toString, or an empty string when the error or
                // its cause is null.
                String stringError = error != null && error.getCause() != null ? error.getCause().toString() : "";
                getXActivity().handleError(new DialogMessage(stringError, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        if (!getXActivity().isFinishing())
                            getProfile(student, classroomDTO);
                    }
                }));
            }

            @Override
            public void success(ProfileDTO profileDTO, Response response) {
                if (profileDTO != null && profileDTO.isValid()) {
                    refreshLocalUser(student, classroomDTO);
                }
            }
        });
    }

    /**
     * Looks up the Student by user id, using the access token that notifyLoggedIn stored just
     * before. On success it keeps the Student on the application and continues with false, meaning
     * no further server data is needed. On failure the error handler gets a retry that repeats
     * this lookup.
     */
    @Background
    void getStudent(UserDTO userDTO) {

        ((XActivity) getXActivity()).classRoomWebServerService.getStudentById(userDTO.getId(), app.getAccessToken(), new Callback<Student>() {
            @Override
            public void failure(RetrofitError error) {
                ClassRoomErrorHandler.handleError(error, getXActivity(), () -> getStudent(userDTO));
            }

            @Override
            public void success(Student student, Response response) {
                app.setStudent(student);
                doAfterSuccessfulLoginWithProvider(false);
            }

        });
    }

    /**
     * Acts only when the host is ClassRoomOnboardingActivity and holds a classroom. It returns
     * silently when no user is signed in. It sends a join request with the classroom code and the
     * signed-in user.
     */
    @Background
    void callClassroomJoin() {

        if (getXActivity() instanceof ClassRoomOnboardingActivity && ((ClassRoomOnboardingActivity) getXActivity()).getClassRoom() != null) {

            if (app.getSignedInUser() == null) return;

            final ClassRoomDTO classRoom = ((ClassRoomOnboardingActivity) getXActivity()).getClassRoom();

            ((ClassRoomOnboardingActivity) getXActivity()).startJoinRequest(classRoom.getCode(), app.getSignedInUser(), new Callback<Student>() {

                    @Override
                    public void failure(RetrofitError error) {

                        // The teacher's full name is passed so the error handler can use it in its
                        // message. Retry re-runs the whole join.
                        ClassRoomErrorHandler.handleError(error,
                                classRoom.getTeacher().getFullName(),
                                getXActivity(),
                                () -> callClassroomJoin());
                    }

                    @Override
                    public void success(Student student, Response response) {

                        // The host type is checked again here, when the response arrives, before
                        // casting.
                        if (getXActivity() instanceof ClassRoomOnboardingActivity) {

                            ((ClassRoomOnboardingActivity) getXActivity()).setStudent(student);

                            // Joining alone does not finish the flow: the profile is fetched next,
                            // and refreshLocalUser then stores the Student and classroom.
                            getProfile(student, classRoom);
                        }
                    }
                }

            );
        }
    }

    @Override
    public void handleLinkCredentialError(String message) {
        // Acts only while the fragment is attached and has an activity. It undoes the click state
        // by re-enabling the buttons and hiding the loader.
        if (isAdded() && getXActivity() != null) {
            setSocialLoginButtonsEnabled(true);
            getXActivity().hideXLoading();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("LoginRecommendation", requestCode + " < " + resultCode);
        // Results with request code 456 are ignored here.
        if (requestCode == 456)
            return;
        else if (requestCode == getGoogleRequestCodeResolveErr() && resultCode == Activity.RESULT_OK) {
            try {
                // When the client is already connecting or connected, notifyLoggedIn(null) takes
                // its invalid-user branch, which re-enables the buttons and hides the loader. An
                // IllegalStateException is handled the same way.
                if (mGoogleApiClient.isConnecting() || mGoogleApiClient.isConnected())
                    notifyLoggedIn(null);
                else
                    mGoogleApiClient.connect();
            } catch (IllegalStateException e) {
                notifyLoggedIn(null);
                e.printStackTrace();
            }
        } else if (requestCode == getGoogleLoginRequestCode()) {
            handleSignInResult(com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data));
        } else if (resultCode == Activity.RESULT_CANCELED)
            resetButtons();
        else if (fbManager != null)
            fbManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does nothing unless both buttons are bound. true resets both buttons; false disables both,
     * passing false to disableButton.
     */
    public void setSocialLoginButtonsEnabled(boolean enabled) {
        if (uxFacebookLoginButton != null && uxGoogleLoginButton != null) {
            if (enabled) {
                uxFacebookLoginButton.resetButton();
                uxGoogleLoginButton.resetButton();
            } else {
                uxFacebookLoginButton.disableButton(false);
                uxGoogleLoginButton.disableButton(false);
            }
        }
    }

    /**
     * Refreshes the user through SalesFlowManager. On success it clears the stored invitation and
     * classroom codes, keeps the Student, hands the classroom to ClassRoomDataHolder and hides the
     * loader. On failure it shows an error dialog whose retry repeats the refresh.
     */
    final void refreshLocalUser(Student student, ClassRoomDTO classroomDTO) {

        DeferredManager compositeDisposable = new DefaultDeferredManager();
        Promise observable = salesFlowManager.refreshUser();
        compositeDisposable.when(observable);
        // The promise is raw, so the callbacks are cast to the value types they expect: ProfileDTO
        // on done, RetrofitError on fail.
        observable.done((DoneCallback<ProfileDTO>) profile -> {
            app.getSettings().setInvitationCode(null);
            app.getSettings().setClassRoomCode(null);
            app.setStudent(student);

            ClassRoomDataHolder.setClassroomToJoin(classroomDTO);

            // hideLoading is posted to the main thread, so this works whichever thread the promise
            // resolves on.
            hideLoading();
        });
        observable.fail((FailCallback<RetrofitError>) error -> {

            String stringError = error != null && error.getCause() != null ? error.getCause().toString() : "";
            getXActivity().handleError(new DialogMessage(stringError, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                @Override
                public void onRetry() { refreshLocalUser(student, classroomDTO); }
            }));
        });
    }

    /**
     * Unlike setSocialLoginButtonsEnabled, this does not check the buttons for null.
     */
    private void resetButtons() {
        uxFacebookLoginButton.resetButton();
        uxGoogleLoginButton.resetButton();
    }

    /**
     * A null or invalid user re-enables the buttons and hides the loader. A valid user is stored
     * and a CLASSROOM login event is fired before the flow continues.
     */
    @Override
    public void notifyLoggedIn(UserDTO userDTO) {
        if (userDTO != null && userDTO.isValid()) {
            Log.d("LOGGED_IN-->", "success");
            // The token is stored before getStudent runs, because getStudent reads it back from
            // the application.
            app.setAccessToken(userDTO.getAccessToken());
            app.setUser(userDTO);
            setLoginSettings(userDTO);
            ServiceBus.triggerEvent(new UserLoggedInEvent(UserLoggedInEvent.LoginContext.CLASSROOM));
            if (userDTO.isClassroomOrNexusMember()) {
                // Nexus members switch the classroom service with setRestService(true) before
                // their Student is fetched.
                if (userDTO.isNexusMember())
                    ((XActivity) getXActivity()).classRoomWebServerService.setRestService(true);

                getStudent(userDTO);
            } else {
                doAfterSuccessfulLoginWithProvider(true);
            }
        } else {
            setSocialLoginButtonsEnabled(true);

            if (getXActivity() != null)
                getXActivity().hideXLoading();
        }
    }
}
