/*
 * Shows a collapsible login panel with Facebook, Google and DKT buttons, built on
 * BaseAuthFragment. A button click first collapses the panel to zero height, then shows
 * full-screen loading, disables the buttons and starts that provider's flow. Results come back
 * through notifyLoggedIn or onActivityResult. On success the user is stored in app, classroom or
 * Nexus members first fetch their Student in the background, and a SUCCESS LoginAttemptEvent is
 * posted; on failure the panel animates back to the height recorded at close time and the buttons
 * are reset. The animationProgress, loginInProgress and openedHeight fields tie these steps
 * together.
 */
package com.application.xeropan.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.application.xeropan.R;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.classroom.utils.ClassRoomErrorHandler;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.event.AuthFragmentClosedEvent;
import com.application.xeropan.core.event.LoginAttemptEvent;
import com.application.xeropan.dkt.AuthProviderManager;
import com.application.xeropan.interfaces.DialogCallback;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.presentation.SimpleSuccessCallback;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.RunTask;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.UxMainButtonView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_auth)
public class AuthFragment extends BaseAuthFragment implements UxMainButtonView.UxMainButtonTitleLineCounterManager {

    /**
     * Handed to the base class through the request-code getters, so onActivityResult can tell a
     * Google error-resolution result from other results.
     */
    public static final int GOOGLE_REQUEST_CODE_RESOLVE_ERR = 9002;
    public static final int GOOGLE_LOGIN_REQUEST_CODE = 125;
    /**
     * Duration in milliseconds of every open and close height animation in animateContainer.
     */
    private final int REVEAL_ANIM_TIME = 300;

    @FragmentArg
    public int paddingBottom;

    @FragmentArg
    public boolean openedByDefault = true;

    @FragmentArg
    public boolean showBorder = true;

    @FragmentArg
    public boolean closeByLoginAttempt = true;

    @FragmentArg
    public boolean withDivider = false;

    @ViewById
    protected ConstraintLayout profileLoginRoot;

    @ViewById
    protected UxMainButtonView uxFacebookLoginButton;

    @ViewById
    protected UxMainButtonView uxGoogleLoginButton;

    @ViewById
    protected UxMainButtonView uxDktLoginButton;

    @ViewById
    protected ImageView closeButton;

    @ViewById
    protected ConstraintLayout contentRoot;

    @ViewById
    protected LinearLayout buttonContainer;

    @ViewById
    protected TextView headerText;

    @ViewById
    protected TextView descriptionLabel;

    @ViewById
    protected TextView footerText;

    @ViewById
    protected FrameLayout bottomPaddingView;

    @ViewById
    protected View divider;

    @Bean
    AuthProviderManager authProviderManager;

    /**
     * True while animateContainer runs; any call made meanwhile is dropped rather than queued, and
     * the dropped call's endListener never runs.
     */
    private boolean animationProgress;

    /**
     * Set by setScreenToLoginLoadingState and cleared by resetButtons; while true, openContainer
     * does nothing.
     */
    boolean loginInProgress;
    UxMainButtonView lastButton;
    /**
     * Height measured just before the last collapse and used as the reopen target. It starts at 0,
     * so a reopen before any close animates to 0.
     */
    private int openedHeight = 0;
    /**
     * Supplied by the base class through setButtonHeight; it is the final height that
     * animateInLastButton grows the last button to.
     */
    private int buttonHeight = 0;

    public AuthFragment() {
        this.closeByLoginAttempt = true;
    }

    /**
     * Writes each animated value into the root's fixed layout height and requests layout. For
     * example, closing from 480 to 0 steps the height down over 300 ms. The endListener runs
     * before the flag is cleared, so an animateContainer call made from inside that listener is
     * ignored.
     */
    private void animateContainer(int toValue, final SimpleSuccessCallback endListener) {
        if (profileLoginRoot != null && !animationProgress) {
            animationProgress = true;
            ValueAnimator valueAnimator = ValueAnimator.ofInt(profileLoginRoot.getHeight(), toValue);
            valueAnimator.addUpdateListener(animation -> {
                // Checked again on every frame because the animation keeps running after this
                // method returns.
                if (profileLoginRoot != null) {
                    profileLoginRoot.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                    profileLoginRoot.requestLayout();
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (endListener != null)
                        endListener.success();
                    animationProgress = false;
                }
            });
            valueAnimator.setDuration(REVEAL_ANIM_TIME);
            valueAnimator.start();
        }
    }

    /**
     * Grows the last button from 0 to buttonHeight over 200 ms. Once the container's height is
     * fixed by animateContainer, it no longer follows its content; swapping its layout params to
     * WRAP_CONTENT at the start lets the root grow with the revealed button.
     */
    private void animateInLastButton() {
        if (getLastButton() != null) {
            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, buttonHeight);
            valueAnimator.addUpdateListener(animation -> {
                getLastButton().getLayoutParams().height = (Integer) animation.getAnimatedValue();
                getLastButton().requestLayout();
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    footerText.setAlpha(0f);
                    getLastButton().setAlpha(0f);

                    footerText.setGravity(Gravity.START);
                    footerText.setText(R.string.settings_login_footer);

                    AnimationHelper.alphaFadeInAnimation(footerText, 200);
                    // The new params class must match the parent's type: LinearLayout params when
                    // the parent is a LinearLayout, FrameLayout params otherwise.
                    if (profileLoginRoot.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        profileLoginRoot.setLayoutParams(params);
                    } else {
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        profileLoginRoot.setLayoutParams(params);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Removing the listener makes the reveal a one-time action; a second tap would
                    // restart the animation from height 0.
                    footerText.setOnClickListener(null);
                    profileLoginRoot.requestLayout();
                    AnimationHelper.alphaFadeInAnimation(getLastButton(), 200);
                }
            });
            valueAnimator.setDuration(200);
            valueAnimator.start();
        }
    }

    private void setOnCloseButtonClickedListener() {
        if (closeButton != null) {
            closeButton.setOnClickListener(view -> {
                // The close button only collapses the panel, so its callback is empty.
                closeContainer(() -> {
                });
            });
        }
    }

    private void setScreenToLoginLoadingState() {
        // The flag is set before the START event, so openContainer calls made while the login runs
        // cannot reopen the panel.
        loginInProgress = true;
        triggerLoginAttemptEvent(LoginAttemptEvent.State.START);
        getXActivity().showFullScreenLoading(200, 0.5f);
        disableButtons();
    }

    private void triggerLoginAttemptEvent(LoginAttemptEvent.State state) {
        ServiceBus.triggerEvent(new LoginAttemptEvent(state));
    }

    /**
     * Collapses the panel and then runs the callback. The callback only runs after the animation
     * finishes, and it is lost if another animation is already running.
     */
    public void closeContainer(SimpleSuccessCallback simpleSuccessCallback) {

        // AuthFragmentClosedEvent is posted only for the instance added with this tag, whichever
        // branch follows.
        if(getTag() != null && getTag().equals("notifications_login_fragment")) {
            ServiceBus.triggerEvent(new AuthFragmentClosedEvent());
        }
        if ((this.closeByLoginAttempt)) {
            // Taken before collapsing so that a later failure can animate back to this exact
            // height.
            openedHeight = profileLoginRoot.getMeasuredHeight();
            animateContainer(0, simpleSuccessCallback);
        } else {
            if (simpleSuccessCallback != null) {
                simpleSuccessCallback.success();
            }
        }
    }

    public void disableButtons() {
        // The buttons are only changed when all three views are bound; otherwise none of them are.
        if (uxFacebookLoginButton != null && uxGoogleLoginButton != null && uxDktLoginButton != null) {

            uxFacebookLoginButton.setEnabled(false);
            uxGoogleLoginButton.setEnabled(false);
            uxDktLoginButton.setEnabled(false);
        }
    }

    @Override
    public void dktLogin(DialogCallback dialogCallback) {
        Log.d("DKT LOGIN", "clicked");
        // The DKT flow starts only after the collapse ends. isAdded is checked because the
        // fragment may be detached during the 300 ms animation.
        closeContainer(() -> {
            if (isAdded()) {
                setScreenToLoginLoadingState();
                super.dktLogin(dialogCallback);
            }
        });
    }

    @Override
    public void facebookLogin() {
        Log.d("FACEBOOK LOGIN", "clicked");
        // Same collapse-then-start order as dktLogin, here starting the base Facebook login.
        closeContainer(() -> {
            if (isAdded()) {
                setScreenToLoginLoadingState();
                logInWithFacebook();
            }
        });
    }

    @Override
    protected AuthProviderManager getAuthProviderManager() {
        return authProviderManager;
    }

    @Override
    protected LinearLayout getButtonContainer() {
        return buttonContainer;
    }

    @Override
    protected ImageView getCloseButton() {
        return closeButton;
    }

    @Override
    protected ConstraintLayout getContentRoot() {
        return contentRoot;
    }

    @Override
    protected String getDescription() {
        return null;
    }

    @Override
    protected TextView getDescriptionLabel() {
        return descriptionLabel;
    }

    @Override
    protected int getGoogleLoginRequestCode() {
        return GOOGLE_LOGIN_REQUEST_CODE;
    }

    @Override
    protected int getGoogleRequestCodeResolveErr() {
        return GOOGLE_REQUEST_CODE_RESOLVE_ERR;
    }

    @Override
    protected TextView getFooterText() {
        return footerText;
    }

    @Override
    protected String getHeader() {
        return getResources().getString(R.string.island_login_recommendation_title);
    }

    @Override
    protected int getHeaderTextSize() {
        // Returns a dimension resource id, not a pixel size.
        return R.dimen._14ssp;
    }

    @Override
    protected TextView getHeaderLabel() {
        return headerText;
    }

    @Override
    protected UxMainButtonView getLastButton() {
        return lastButton;
    }

    @Override
    protected boolean getOpenedByDefault() {
        return openedByDefault;
    }

    /**
     * Runs on a background thread. On success the Student is stored before the SUCCESS event is
     * posted, so listeners can read it. A failure goes to ClassRoomErrorHandler with a retry that
     * calls this method again with the same user.
     */
    @Background
    void getStudent(UserDTO user) {
        Callback<Student> callback = new Callback<Student>() {
            @Override
            public void failure(RetrofitError error) {
                ClassRoomErrorHandler.handleError(error, getXActivity(), () -> getStudent(user));
            }

            @Override
            public void success(Student student, Response response) {
                app.setStudent(student);
                triggerLoginAttemptEvent(LoginAttemptEvent.State.SUCCESS);
                setLoginSettings(user);
            }
        };
        ((XActivity) getXActivity()).classRoomWebServerService.getStudentById(user.getId(), app.getAccessToken(), callback);
    }

    @Override
    public void googleLogin() {
        Log.d("GOOGLE LOGIN", "clicked");
        // Same collapse-then-start order, here connecting the Google client from the base class.
        closeContainer(() -> {
            if (isAdded()) {
                setScreenToLoginLoadingState();
                startConnect();
            }
        });
    }

    @Override
    public void handleLinkCredentialError(String s) {
        // Both steps are skipped once the activity is finishing, leaving loading shown and buttons
        // disabled.
        if (getXActivity() != null && !getXActivity().isFinishing()) {

            getXActivity().hideFullScreenLoading(null, false);
            resetButtons();
        }
    }

    @AfterViews
    protected void init() {
        setOnCloseButtonClickedListener();

        uxFacebookLoginButton.bind((view) -> facebookLogin());
        uxGoogleLoginButton.bind((view) -> googleLogin());
        uxDktLoginButton.bind((view) -> dktLogin(new DialogCallback() {
            @Override
            public void onDialogAccepted(SimplePopupHelper simplePopupHelper) {
                startOAuth2Authentication();
            }

            @Override
            public void onDialogCanceled() {
                notifyLoggedIn(null);
            }
        }));
        if (UiUtils.isTablet(getContext())) {
            uxDktLoginButton.setIconSize(R.dimen.dkt_button_icon_size_tablet);
        }
        if (withDivider) {
            divider.setVisibility(View.VISIBLE);
        }

        // Each result arrives in onLineCount; if either title wraps, both buttons get the smaller
        // text size so they stay alike.
        uxFacebookLoginButton.getButtonTitleLineCount(this);

        uxGoogleLoginButton.getButtonTitleLineCount(this);
        super.initBaseAuthFragment();

        // A value of 0 leaves the layout's own padding in place.
        if (paddingBottom != 0) {
            setPaddingBottom(paddingBottom);
        }
    }

    @Override
    public void notifyLoggedIn(UserDTO userDTO) {
        if (getXActivity() != null && getXActivity().isFinishing() == false) {
            getXActivity().hideFullScreenLoading(null, false);
            if (userDTO != null && userDTO.isValid()) {
                app.setAccessToken(userDTO.getAccessToken());
                app.setUser(userDTO);
                app.setLastVisitedIsland(userDTO.getCurrentIsland());

                if (userDTO.isClassroomOrNexusMember()) {
                    if (userDTO.isNexusMember()) {
                        ((XActivity) getXActivity()).classRoomWebServerService.setRestService(true);
                    }
                    getStudent(userDTO);

                } else {
                    triggerLoginAttemptEvent(LoginAttemptEvent.State.SUCCESS);
                    setLoginSettings(userDTO);
                }

            } else {
                animateContainer(openedHeight, null);

                resetButtons();
                // Since && binds tighter than ||, the dialog shows when userDTO is null or its
                // code is neither 618 nor 722. For example, code 722 resets the panel silently.
                // Retry calls this method again with the same userDTO.
                if (userDTO == null || userDTO.getErrorCode() != (618) && userDTO.getErrorCode() != (722)) {
                    String errorMessage;
                    errorMessage = getResources().getString(R.string.loginAuthError);
                    getXActivity().handleError(new DialogMessage(errorMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                        @Override
                        public void onRetry() {
                            if (isAdded())
                                notifyLoggedIn(userDTO);
                        }
                    }));
                }
                // resetButtons has already cleared loginInProgress. This call still does nothing
                // while the reopen animation above is running, or if the root is not at zero
                // height.
                openContainer();

            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("LoginRecommendation", requestCode + " < " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 456) {
            return;
        }

        if (getXActivity() != null) {
            getXActivity().showFullScreenLoading(200, 0.5f);
        }

        if (requestCode == getGoogleRequestCodeResolveErr() && resultCode == Activity.RESULT_OK) {
            try {
                if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.connect();
                } else {
                    notifyLoggedIn(null);
                }
            } catch (IllegalStateException e) {
                notifyLoggedIn(null);
                e.printStackTrace();
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (getXActivity() != null) {

                RunTask.statTask(200, () -> {
                    if (getXActivity() != null && getXActivity().isFinishing() == false)
                        getXActivity().hideFullScreenLoading(null, false);
                });
            }
        }
        if (resultCode != Activity.RESULT_OK) {
            resetButtons();
            openContainer();
            triggerLoginAttemptEvent(LoginAttemptEvent.State.ERROR);
        }
        getXActivity().hideFullScreenLoading(null, false);
    }

    @Override
    protected void onCloseLinkCredentialErrorPopup() {
        openContainer();
    }

    @Override
    public void onLineCount(int lineCount) {
        if (lineCount > 1) {
            if (uxGoogleLoginButton != null && uxFacebookLoginButton != null) {
                uxGoogleLoginButton.setTextSize(getResources().getDimension(R.dimen.ux_profile_login_button_smaller_text_size));
                uxFacebookLoginButton.setTextSize(getResources().getDimension(R.dimen.ux_profile_login_button_smaller_text_size));
            }
        }
    }

    public void openContainer() {
        // Reopens only a panel that is fully collapsed and has no login running, so repeated calls
        // are harmless.
        if (profileLoginRoot != null && profileLoginRoot.getMeasuredHeight() == 0 && !loginInProgress) {
            animateContainer(openedHeight, null);
        }
    }

    public void resetButtons() {
        // The RESET event and clearing loginInProgress happen only when all three views are bound;
        // otherwise the flag stays set.
        if (uxFacebookLoginButton != null && uxGoogleLoginButton != null && uxDktLoginButton != null) {
            triggerLoginAttemptEvent(LoginAttemptEvent.State.RESET);
            loginInProgress = false;
            uxFacebookLoginButton.resetButton();
            uxGoogleLoginButton.resetButton();
            uxDktLoginButton.resetButton();
        }
    }

    @Override
    protected void setButtonHeight(int buttonHeight) {
        this.buttonHeight = buttonHeight;
    }

    @Override
    protected void setLastButton(UxMainButtonView lastButton) {
        this.lastButton = lastButton;
    }

    @Override
    protected void setOnClickListenerForFooterText() {
        if (footerText != null) {
            footerText.setOnClickListener(view -> {
                animateInLastButton();
            });
        }
    }

    public void setPaddingBottom(final int bottom) {
        // The value is applied as top padding of the bottom spacer view, which adds empty space
        // below the content.
        bottomPaddingView.setPadding(0, bottom, 0, 0);
    }

    @Override
    protected Boolean showCloseButton() {
        return true;
    }

}
