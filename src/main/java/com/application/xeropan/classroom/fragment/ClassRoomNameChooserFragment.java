/*
 * Lets a new user enter a display name, or log in to an existing account, before joining the
 * classroom passed as a fragment argument. The continue button stays disabled until the name has
 * non-blank text. Pressing it saves the name through updateUserName and passes the returned user
 * to the inherited join request. The login link opens an auth bottom sheet whose Facebook, Google
 * and DKT buttons start the inherited login flows, which end in notifyLoggedIn. After the join and
 * user refresh succeed, the classroom is handed to ClassRoomDataHolder and the activity moves to
 * the interest chooser; a failed join ends the loading state and resets the buttons.
 */
package com.application.xeropan.classroom.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.application.xeropan.ClassRoomOnboardingActivity;
import com.application.xeropan.R;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.classroom.model.ClassRoomDTO;
import com.application.xeropan.classroom.net.ClassRoomWebServerService;
import com.application.xeropan.classroom.utils.ClassRoomDataHolder;
import com.application.xeropan.classroom.view.OutlinedInput;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.event.LoginAttemptEvent;
import com.application.xeropan.fragments.AuthBottomSheet;
import com.application.xeropan.interfaces.DialogCallback;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.KeyboardManager;
import com.application.xeropan.utils.StringUtils;
import com.application.xeropan.views.UxMainButtonView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_classroom_name_chooser)
public class ClassRoomNameChooserFragment extends BaseClassroomJoinFragment {

    @ViewById
    OutlinedInput nameInput;
    @ViewById
    UxMainButtonView continueButton;
    @ViewById
    protected UxMainButtonView uxFacebookLoginButton;
    @ViewById
    protected UxMainButtonView uxGoogleLoginButton;
    @ViewById
    protected UxMainButtonView uxDktLoginButton;
    @ViewById
    AuthBottomSheet authDialog;
    @ViewById
    View bottomSheetBackground;
    @ViewById
    View statusBarBackground;
    /**
     * Classroom to join: its code is saved to settings in init, and the object is passed to the
     * join request and to ClassRoomDataHolder.
     */
    @FragmentArg
    ClassRoomDTO classroom;
    @Bean
    public ClassRoomWebServerService classRoomWebServerService;
    @ViewById
    TextView loginButton;


    /**
     * Whitespace-only names are rejected; for example, "  " trims to empty and is invalid, while "
     * Ann " is valid.
     */
    private boolean isNameValid(String name) {
        return !name.trim().isEmpty();
    }

    private TextWatcher getWatcherForName() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Runs after every edit, so the button follows the current text: typing "A" enables it
            // and deleting the "A" disables it again.
            @Override
            public void afterTextChanged(Editable editable) {
                if (isNameValid(editable.toString())) {
                    enableContinueButton();
                } else {
                    disableContinueButton();
                }
            }
        };
    }

    private void enableContinueButton() {
        continueButton.enableButton();
    }

    private void disableContinueButton() {
        // Both the disabled state and the disabled look are applied, so the button also looks
        // inactive.
        continueButton.disableButton(false);
        continueButton.setDisabledStyle();
    }

    private View.OnClickListener getActionForContinueButton() {
        return (v) -> doOnContinueButton();
    }

    private View.OnClickListener getActionForLoginButton() {
        // The keyboard is hidden first and the sheet opens 400 ms later. The animation runs only
        // if the fragment is still attached and the activity is not finishing, since either may
        // have changed during the delay.
        return (v) -> {
            ((ClassRoomOnboardingActivity) getXActivity()).hideSearchKeyboard();
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (isAdded()) {
                    if (!getXActivity().isFinishing()) {
                        authDialog.animateIn();
                    }
                }
            }, 400);
        };
    }

    /**
     * Posted to the UI thread, so the base class can call it from network callbacks.
     */
    @Override
    @UiThread
    protected void resetButtons() {
        uxDktLoginButton.resetButton();
        uxGoogleLoginButton.resetButton();
        uxFacebookLoginButton.resetButton();
    }

    /**
     * Runs after the views are injected. Continue starts disabled because the input is empty. The
     * classroom code is saved to settings here so it is present during login, and refreshLocalUser
     * clears it after a successful join.
     */
    @AfterViews
    public void init() {
        loginButton.setPaintFlags(loginButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        loginButton.setOnClickListener(getActionForLoginButton());
        continueButton.bind(getXActivity().getResources().getString(R.string.classroom_username_chooser_fragment_continue_button_label), getActionForContinueButton());
        disableContinueButton();
        nameInput.bind(getXActivity().getResources().getString(R.string.classroom_username_input_hint));
        nameInput.getEditTextReference().addTextChangedListener(getWatcherForName());
        authDialog.bind(false, statusBarBackground, bottomSheetBackground, () -> {
        });
        authDialog.hideDescription();
        authDialog.setFooterText(R.string.settings_login_footer);
        setCloseAuthDialogWhenTapOutside();

        uxFacebookLoginButton.bind(view -> facebookLogin());
        uxGoogleLoginButton.bind(view -> googleLogin());
        // The DKT flow takes a dialog callback: accepting the dialog disables the login buttons
        // and cancelling it resets them.
        uxDktLoginButton.bind(view -> dktLogin(new DialogCallback() {
            @Override
            public void onDialogAccepted(SimplePopupHelper simplePopupHelper) {
                disableButtons();
            }

            @Override
            public void onDialogCanceled() {
                resetButtons();
            }
        }));

        app.getSettings().setClassRoomCode(classroom.getCode());
    }

    public void disableButtons() {
        // If any of the three buttons is missing, none of them is disabled.
        if (uxFacebookLoginButton != null && uxGoogleLoginButton != null && uxDktLoginButton != null) {
            uxFacebookLoginButton.setEnabled(false);
            uxGoogleLoginButton.setEnabled(false);
            uxDktLoginButton.setEnabled(false);
        }
    }

    private void setCloseAuthDialogWhenTapOutside() {
        // Tapping outside the sheet dismisses it; the listeners are set only when both background
        // views exist.
        if (bottomSheetBackground != null && statusBarBackground != null) {
            bottomSheetBackground.setOnClickListener((v) -> dismissAuthDialog());
            statusBarBackground.setOnClickListener((v) -> dismissAuthDialog());
        }
    }

    private void dismissAuthDialog() {
        authDialog.dismiss();
    }

    /**
     * Hides the keyboard, shows the button's loading state and sends a name request built from the
     * raw input text. On failure the dialog shows the cause text and loading ends; a retry repeats
     * the whole step and reads the text again.
     */
    private void doOnContinueButton() {
        KeyboardManager.hideKeyboard(getXActivity(), nameInput.getEditTextReference());
        continueButton.setForLoading();
        ((XActivity) getXActivity()).webServerService.updateUserName(StringUtils.getNameRequestFromString(nameInput.getEditTextReference().getText().toString()),
                new Callback<ProfileDTO>() {
                    @Override
                    public void success(ProfileDTO profileDTO, Response response) {
                        // The user returned by the profile update is the one used for the join
                        // request.
                        if (getXActivity() instanceof ClassRoomOnboardingActivity && profileDTO.getUser() != null) {
                            startJoinRequest(classroom, profileDTO.getUser());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        String message = "";
                        if (error != null && error.getCause() != null) {
                            message = error.getCause().toString();
                        }
                        getXActivity().handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR,
                                new DialogErrorMessageAdapter() {
                                    @Override
                                    public void onRetry() {
                                        doOnContinueButton();
                                    }
                                }));
                        continueButton.finishButtonLoading(null);
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Sets the resize input mode before the view is created, so the layout shrinks above the
        // keyboard instead of being covered by it.
        getXActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Each login entry point ignores clicks while the fragment is detached; otherwise it fires
     * START and disables the login buttons before starting its provider flow.
     */
    public void facebookLogin() {
        Log.d("FACEBOOK LOGIN", "clicked");
        if (isAdded()) {
            setScreenToLoginLoadingState();
            logInWithFacebook();
        }
    }

    public void googleLogin() {
        Log.d("GOOGLE LOGIN", "clicked");
        if (isAdded()) {
            setScreenToLoginLoadingState();
            startConnect();
        }
    }

    public void dktLogin(DialogCallback callback) {
        Log.d("DKT LOGIN", "clicked");
        if (isAdded()) {
            setScreenToLoginLoadingState();
            startIdpAuthenticationFlow(callback);
        }
    }

    /**
     * Shared by all three providers, so every login attempt starts with the same event and button
     * state.
     */
    private void setScreenToLoginLoadingState() {
        triggerLoginAttemptEvent(LoginAttemptEvent.State.START);
        disableButtons();
    }

    @Override
    protected void onUserRefreshed() {
        super.onUserRefreshed();
        resetButtons();
        ClassRoomDataHolder.setClassroomToJoin(classroom);
        ((ClassRoomOnboardingActivity) getXActivity()).navigateToInterestChooser();
    }

    @Override
    protected void onJoinFailed() {
        super.onJoinFailed();
        continueButton.finishButtonLoading(null);
        resetButtons();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == getGoogleRequestCodeResolveErr() && resultCode == Activity.RESULT_OK) {
            // Reconnect the Google client after its error was resolved, unless it is already connected or connecting
            try {
                if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.connect();
                } else {
                    // Passing null takes the invalid-user branch in notifyLoggedIn, which only
                    // resets the buttons; an IllegalStateException from the client takes the same
                    // route.
                    notifyLoggedIn(null);
                }
            } catch (IllegalStateException e) {
                notifyLoggedIn(null);
                e.printStackTrace();
            }

        } else if (resultCode == Activity.RESULT_CANCELED && getXActivity() != null && !getXActivity().isFinishing()) {
            resetButtons();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
