/*
 * Shows a collapsible panel of Facebook, Google and DKT login buttons and runs the login the user
 * picks. After the first layout the panel is measured and collapsed to zero height, and
 * animateContainer grows or shrinks it. Each login first closes the panel, then disables the
 * buttons, shows a loading screen and starts that provider's flow. Results reach notifyLoggedIn,
 * which stores the user on app and for classroom users loads the Student in the background before
 * finishing on the UI thread. LoginAttemptEvent states START, SUCCESS, ERROR and RESET are posted
 * on the ServiceBus along the way.
 */
package com.application.xeropan.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.application.xeropan.R;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.classroom.utils.ClassRoomErrorHandler;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.event.LoginAttemptEvent;
import com.application.xeropan.dkt.SessionManager;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.presentation.SimpleSuccessCallback;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.RunTask;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.UxMainButtonView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_island_login_recommendation)
public class IslandLoginRecommendationFragment extends BaseLoginFragment implements UxMainButtonView.UxMainButtonTitleLineCounterManager {
    /**
     * GOOGLE_REQUEST_CODE_RESOLVE_ERR is the code onActivityResult matches before it retries the
     * Google connection.
     */
    public static final int GOOGLE_LOGIN_REQUEST_CODE = 125;
    public static final int GOOGLE_REQUEST_CODE_RESOLVE_ERR = 9002;

    private final int REVEAL_ANIM_TIME = 300;
    /**
     * collapsedHeight is the panel's measured height with the last button hidden; buttonHeight is
     * the Facebook button's height and is added when the last button is revealed.
     */
    private int collapsedHeight = 0;
    private int buttonHeight = 0;
    /**
     * Set when a login starts and cleared by resetButtons or a DKT error; while it is true,
     * openContainer does nothing.
     */
    boolean loginInProgress;

    /**
     * True while animateContainer's animation runs; any call in that time returns at once.
     */
    private boolean animationProgress;
    /**
     * Set by animateInLastButton so that later openings size the panel to include the revealed
     * button.
     */
    private boolean openedAlready = false;

    @ViewById
    protected ConstraintLayout contentRoot;
    @ViewById
    protected ConstraintLayout loginRoot;
    @ViewById
    protected UxMainButtonView uxFacebookLoginButton;
    @ViewById
    protected UxMainButtonView uxGoogleLoginButton;
    @ViewById
    UxMainButtonView uxDktLoginButton;
    @ViewById
    TextView description;
    @ViewById
    Space bottomSpace;

    @ViewById
    protected TextView footerText;
    @Bean
    SessionManager sessionManager;

    @Click(R.id.closeContainer)
    public void onCloseClick() {
        closeContainer(null);
    }

    @AfterViews
    protected void init() {
        initPlaceInUI();
        // The last button (Google or DKT, depending on locale) is hidden before initHeight
        // measures, so collapsedHeight leaves it out until the footer link reveals it.
        getLastButton().setVisibility(View.GONE);
        uxFacebookLoginButton.bind(view -> {
            facebookLogin();
        });
        uxGoogleLoginButton.bind(view -> {
            googleLogin();
        });
        uxDktLoginButton.bind(view -> {
            dktLogin();
        });
        if (UiUtils.isTablet(getContext())) {
            uxDktLoginButton.setIconSize(R.dimen.dkt_button_icon_size_tablet);
        }
        // This must follow the visibility change above, because the measurement is taken on the
        // next global layout.
        initHeight();

        // Each button reports its title line count back to onLineCount.
        uxFacebookLoginButton.getButtonTitleLineCount(this);
        uxGoogleLoginButton.getButtonTitleLineCount(this);
        uxDktLoginButton.getButtonTitleLineCount(this);
        bindCta();
    }

    private void bindCta() {
        String ctaText = getResources().getString(R.string.auth_screen_expand_cta_text);
        SpannableString content = new SpannableString(ctaText);
        content.setSpan(new UnderlineSpan(), 0, ctaText.length(), 0);

        footerText.setText(content);
        footerText.setGravity(Gravity.CENTER_HORIZONTAL);
        footerText.setOnClickListener(view -> {
            animateInLastButton();
        });
    }

    // Constraint sides: 0 = parent, 3 = top, 4 = bottom, 6 = start, 7 = end
    private void initPlaceInUI() {
        // Hungarian and English locales keep the layout's own constraints. Otherwise Google moves
        // to the end side under the description, DKT moves to the start side under Facebook with a
        // _9sdp gap, and the footer and bottom space hang from DKT.
        if (!sessionManager.isHungarianOrEnglishLocale()) {
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(contentRoot);
            constraintSet.clear(uxGoogleLoginButton.getId(), 6);
            constraintSet.clear(uxGoogleLoginButton.getId(), 3);

            constraintSet.clear(uxDktLoginButton.getId(), 7);
            constraintSet.clear(uxDktLoginButton.getId(), 3);

            constraintSet.clear(footerText.getId(), 3);
            constraintSet.clear(bottomSpace.getId(), 3);

            constraintSet.connect(uxGoogleLoginButton.getId(), 7, 0, 7);
            constraintSet.connect(uxGoogleLoginButton.getId(), 3, description.getId(), 4);

            constraintSet.connect(uxDktLoginButton.getId(), 6, 0, 6);
            constraintSet.connect(uxDktLoginButton.getId(), 3, uxFacebookLoginButton.getId(), 4, Math.round(getResources().getDimension(R.dimen._9sdp)));

            constraintSet.connect(footerText.getId(), 3, uxDktLoginButton.getId(), 4);
            constraintSet.connect(bottomSpace.getId(), 3, uxDktLoginButton.getId(), 4);
            constraintSet.applyTo(contentRoot);
            // Google now sits directly under the description, so its top margin is cleared; Google
            // gets _5sdp start and _12sdp end padding, and DKT the reverse.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) uxGoogleLoginButton.getLayoutParams();
            params.topMargin = 0;
            uxGoogleLoginButton.setPadding(Math.round(getResources().getDimension(R.dimen._5sdp)), uxGoogleLoginButton.getPaddingTop(), Math.round(getResources().getDimension(R.dimen._12sdp)), uxGoogleLoginButton.getPaddingBottom());
            uxDktLoginButton.setPadding(Math.round(getResources().getDimension(R.dimen._12sdp)), uxDktLoginButton.getPaddingTop(), Math.round(getResources().getDimension(R.dimen._5sdp)), uxDktLoginButton.getPaddingBottom());

        }
    }

    private void initHeight() {
        loginRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so the measurement happens only once, and the null
                // check covers a destroyed view.
                if (loginRoot != null) {
                    loginRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    collapsedHeight = loginRoot.getMeasuredHeight();
                    buttonHeight = uxFacebookLoginButton.getMeasuredHeight();

                    // Setting the height to 0 right after measuring makes the panel start closed
                    // until openContainer animates it open.
                    loginRoot.getLayoutParams().height = 0;
                    loginRoot.requestLayout();
                }
            }
        });
    }

    public void disableButtons() {
        // Does nothing unless all three button views are bound.
        if (uxFacebookLoginButton != null && uxGoogleLoginButton != null && uxDktLoginButton != null) {
            uxFacebookLoginButton.setEnabled(false);
            uxGoogleLoginButton.setEnabled(false);
            uxDktLoginButton.setEnabled(false);
        }
    }

    public void resetButtons() {
        if (uxFacebookLoginButton != null && uxGoogleLoginButton != null && uxDktLoginButton != null) {
            // RESET is posted and loginInProgress cleared, so openContainer can run again
            // afterwards.
            triggerLoginAttemptEvent(LoginAttemptEvent.State.RESET);
            loginInProgress = false;
            uxFacebookLoginButton.resetButton();
            uxGoogleLoginButton.resetButton();
            uxDktLoginButton.resetButton();
        }
    }

    /**
     * This is reached from getStudent's Retrofit callback as well as from notifyLoggedIn, so the
     * work is posted to the UI thread.
     */
    @UiThread
    void doAfterSuccessfulLogin(UserDTO user) {
        triggerLoginAttemptEvent(LoginAttemptEvent.State.SUCCESS);
        setLoginSettings(user);
    }

    public void facebookLogin() {
        Log.d("FACEBOOK LOGIN", "clicked");
        // The login starts only after the panel has finished closing; isAdded is checked because
        // the fragment may have been detached during the 300 ms animation.
        closeContainer(() -> {
            if(!isAdded()) return;
            loginInProgress = true;
            triggerLoginAttemptEvent(LoginAttemptEvent.State.START);
            getXActivity().showFullScreenLoading(200, 0.5f);
            disableButtons();
            logInWithFacebook();
        });
    }

    public void googleLogin() {
        Log.d("GOOGLE LOGIN", "clicked");

        closeContainer(() -> {
            if(!isAdded()) return;
            loginInProgress = true;
            triggerLoginAttemptEvent(LoginAttemptEvent.State.START);
            getXActivity().showFullScreenLoading(200, 0.5f);
            disableButtons();
            startConnect();
        });
    }

    private void dktLogin() {
        Log.d("DKT LOGIN", "clicked");
        closeContainer(() -> {
            if (!isAdded()) return;
            loginInProgress = true;
            triggerLoginAttemptEvent(LoginAttemptEvent.State.START);
            getXActivity().showFullScreenLoading(200, 0.5f);
            disableButtons();
            // onError undoes the START: it hides the loading screen, posts ERROR, resets the
            // buttons and reopens the panel. onSuccess wraps the email and token in a UserDTO for
            // notifyLoggedIn.
            startIdpAuthenticationFlow(new LoginCallback() {
                @Override
                public void onDialogAccepted(SimplePopupHelper simplePopupHelper) {
                    startOAuth2Authentication();
                }

                @Override
                public void onError() {
                    if (!IslandLoginRecommendationFragment.this.isAdded()) return;
                    loginInProgress = false;
                    getXActivity().hideFullScreenLoading(() -> {
                        triggerLoginAttemptEvent(LoginAttemptEvent.State.ERROR);
                        resetButtons();
                        openContainer();
                    }, false);
                }

                @Override
                public void onSuccess(String email, String token) {
                    if (!IslandLoginRecommendationFragment.this.isAdded()) return;
                    UserDTO userDTO = new UserDTO();
                    userDTO.setEmail(email);
                    userDTO.setAccessToken(token);
                    notifyLoggedIn(userDTO);
                }
            });
        });
    }

    @Override
    public void notifyLoggedIn(UserDTO user) {
        // The loading screen is hidden first on both branches.
        getXActivity().hideFullScreenLoading(null, false);

        // A null or invalid user counts as a failure: the buttons are reset and the panel reopened
        // before any dialog. Error codes 618 and 722 show no dialog.
        if (user == null || !user.isValid()) {
            resetButtons();
            openContainer();

            // no error dialog for these error codes
            if (user != null && (user.getErrorCode() == 618 || user.getErrorCode() == 722)) {
                return;
            }

            // The server's message is preferred; loginAuthError is used when the user is null or
            // carries no message.
            String errorMessage = (user != null && user.getErrorMessage() != null) ? user.getErrorMessage() : getResources().getString(R.string.loginAuthError);
            getXActivity().handleError(new DialogMessage(errorMessage, DialogMessage.DialogType.ERROR,
                    new DialogErrorMessageAdapter() {
                        @Override
                        public void onRetry() {
                            if (!isAdded()) return;
                            // Retry runs this method again with the same user object.
                            notifyLoggedIn(user);
                        }
                    }));
        } else {
            // The token is stored before getStudent, which reads it back through
            // app.getAccessToken().
            app.setAccessToken(user.getAccessToken());
            app.setUser(user);
            app.setLastVisitedIsland(user.getCurrentIsland());

            // Classroom or Nexus members have their Student loaded before the login completes; for
            // Nexus members the classroom service's REST flag is switched on first.
            if (user.isClassroomOrNexusMember()) {
                if (user.isNexusMember()) {
                    ((XActivity) getXActivity()).classRoomWebServerService.setRestService(true);
                }
                getStudent(user);
            } else {
                doAfterSuccessfulLogin(user);
            }
        }
    }

    /**
     * Runs off the UI thread. On failure ClassRoomErrorHandler is given a retry that calls
     * getStudent again; on success the Student is stored before doAfterSuccessfulLogin.
     */
    @Background
    void getStudent(final UserDTO user) {
        ((XActivity) getXActivity()).classRoomWebServerService
                .getStudentById(user.getId(), app.getAccessToken(),
                new Callback<Student>() {

                    @Override
                    public void failure(RetrofitError error) {
                        ClassRoomErrorHandler.handleError(error, getXActivity(), () -> {
                            getStudent(user);
                        });
                    }

                    @Override
                    public void success(Student student, Response response) {
                        app.setStudent(student);
                        doAfterSuccessfulLogin(user);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("LoginRecommendation", requestCode + " < " + resultCode);
        // Request code 456 is ignored: the loading screen and the buttons are left untouched.
        if (requestCode == 456) {
            return;
        }
        if (getXActivity() != null) {
            getXActivity().showFullScreenLoading(200, 0.5f);
        }
        // After a successful resolution, connect() is called unless the client is connecting or
        // connected. That case, or an IllegalStateException, is reported as a failed login.
        if (requestCode == getGoogleRequestCodeResolveErr()
                && resultCode == Activity.RESULT_OK) {
            try {
                if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.connect();
                } else {
                    notifyLoggedIn(null);
                }
            } catch (java.lang.IllegalStateException e) {
                notifyLoggedIn(null);
                e.printStackTrace();
            }
        } else if (resultCode == Activity.RESULT_CANCELED && getXActivity() != null) {
            // A cancelled result schedules the loading screen to hide after 200 ms.
            RunTask.statTask(200, () -> getXActivity().hideFullScreenLoading(null, false));
        }
        // Any result other than RESULT_OK resets the buttons, reopens the panel and reports ERROR.
        // A successful result leaves them to the pending login.
        if (resultCode != Activity.RESULT_OK) {
            resetButtons();
            openContainer();
            triggerLoginAttemptEvent(LoginAttemptEvent.State.ERROR);
        }
        // This runs for every result that gets here, including RESULT_OK.
        getXActivity().hideFullScreenLoading(null, false);
    }

    public void openContainer() {
        // Example: with collapsedHeight 600 and buttonHeight 120, the target is 600 before the
        // footer link is used and 720 after it.
        int height = collapsedHeight;
        if (openedAlready) {
            height += buttonHeight;
        }
        // Only a fully collapsed panel is opened, and never while a login is running, so repeated
        // calls don't animate an open panel again.
        if (loginRoot != null && loginRoot.getMeasuredHeight() == 0 && !loginInProgress) {
            animateContainer(height, null);
        }
    }

    /**
     * The panel collapses to height 0, and endListener runs after the height animation ends.
     */
    public void closeContainer(SimpleSuccessCallback endListener) {
        animateContainer(0, endListener);
    }

    private void animateContainer(int height, SimpleSuccessCallback endListener) {

        // When loginRoot is null or an animation is running, this returns without animating and
        // endListener is never called.
        if (loginRoot == null || animationProgress) {
            return;
        }
        animationProgress = true;

        AnimatorSet set = new AnimatorSet();
        // A target of 0 fades alpha from 1 to 0; any other target fades from 0 to 1. The fade
        // lasts 500 ms while the height changes over 300 ms.
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(loginRoot, View.ALPHA, height == 0 ? 1 : 0, height == 0 ? 0 : 1);
        fadeAnimator.setDuration(500);

        // create animator for a desired animation, this supports chaining as well
        ValueAnimator animator = ValueAnimator.ofInt(loginRoot.getHeight(), height);

        // set up an update listener to see the values being change with a running animation
        animator.addUpdateListener(animation -> {
            // Writing layoutParams.height each frame and requesting layout is what resizes the
            // panel.
            if (loginRoot != null) {
                loginRoot.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                loginRoot.requestLayout();
            }
        });

        // now attach a listener to the animator
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // animationProgress is cleared only after endListener returns, so an
                // animateContainer call made from inside the listener is ignored.
                if (endListener != null) {
                    endListener.success();
                }
                animationProgress = false;
            }
        });
        // now set a duration and chain animators if needed, or other properties like listeners etc
        animator.setDuration(REVEAL_ANIM_TIME);

        set.play(animator).with(fadeAnimator);
        set.start();
    }

    private void animateInLastButton() {
        View button = getLastButton();
        if (button != null) {
            // openedAlready is set before the animation, so any later openContainer includes
            // buttonHeight.
            openedAlready = true;
            // The panel grows from collapsedHeight to collapsedHeight + buttonHeight, e.g. 600 to
            // 720, over 200 ms.
            ValueAnimator animator = ValueAnimator.ofInt(collapsedHeight, collapsedHeight + buttonHeight);
            animator.addUpdateListener(animation -> {
                loginRoot.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                loginRoot.requestLayout();
            });

            // now attach a listener to the animator
            animator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    View button = getLastButton();
                    // The button turns transparent and the footer link fades out as the panel
                    // grows; the button fades in once the full height is reached.
                    button.setAlpha(0);
                    AnimationHelper.alphaFadeOutAnimation(footerText, 200);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    AnimationHelper.alphaFadeInAnimation(getLastButton(), 200);

                }

            });
            // now set a duration and chain animators if needed, or other properties like listeners etc
            animator.setDuration(200);
            animator.start();
        }
    }


    public void onLineCount(int lineCount) {
        // If any title wraps past one line, the Google and Facebook text shrinks to the smaller
        // size; the DKT button keeps its size.
        if (lineCount > 1 && uxGoogleLoginButton != null && uxFacebookLoginButton != null) {
            uxGoogleLoginButton.setTextSize(getResources().getDimension(R.dimen.ux_profile_login_button_smaller_text_size));
            uxFacebookLoginButton.setTextSize(getResources().getDimension(R.dimen.ux_profile_login_button_smaller_text_size));
        }
    }

    @Override
    protected void onCloseLinkCredentialErrorPopup() {
        // Closing the credential-linking popup brings the panel back, subject to openContainer's
        // conditions.
        openContainer();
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
    public void handleLinkCredentialError(String credentialId) {
        // The loading screen is hidden and the buttons reset, but the panel is not reopened here.
        getXActivity().hideFullScreenLoading(null, false);
        resetButtons();
    }


    private View getLastButton() {
        View result;
        // Google is the last button in Hungarian or English locales; otherwise DKT is, matching
        // the rearrangement done in initPlaceInUI.
        if (sessionManager.isHungarianOrEnglishLocale()) {
            result = uxGoogleLoginButton;
        } else {
            result = uxDktLoginButton;
        }
        return result;
    }

    private void triggerLoginAttemptEvent(LoginAttemptEvent.State state) {
        // Each call posts a new event that carries only the state.
        LoginAttemptEvent attemptEvent = new LoginAttemptEvent(state);
        ServiceBus.triggerEvent(attemptEvent);
    }
}
