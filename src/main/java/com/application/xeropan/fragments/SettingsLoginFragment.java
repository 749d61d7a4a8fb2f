/*
 * Settings screen that shows the signed-in user's payment status and lets them link Google,
 * Facebook or the DKT provider to their account. A login button click shows a full-screen loading
 * overlay, disables the three login buttons and passes control to the flow in BaseAuthFragment.
 * The result comes back through notifyLoggedIn, which stores the user and token, may fetch
 * classroom student data in the background, and then fires the login event, rebinds the buttons
 * and notifies the listener. Failures, the DKT dialog being cancelled and non-OK activity results
 * reset the buttons and hide the overlay.
 */
package com.application.xeropan.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.application.xeropan.R;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.classroom.utils.ClassRoomErrorHandler;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.event.LoggedInAndUpdateIslandEvent;
import com.application.xeropan.dkt.AuthProviderManager;
import com.application.xeropan.dkt.SessionManager;
import com.application.xeropan.interfaces.DialogCallback;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.shop.logic.SalesFlowManager;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.GoogleApiManager;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.UxMainButtonView;

import app.async.DelayedPoster;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_settings_login)
public class SettingsLoginFragment extends BaseAuthFragment implements UxMainButtonView.UxMainButtonTitleLineCounterManager {

    /**
     * Optional observer told only after a login fully succeeds; setLoginListener sets it and
     * destroy clears it, so a null value is allowed and checked.
     */
    private SettingsLoginListener loginListener;
    /**
     * Built lazily by getDktRedirectCallback and then reused for every DKT button click, so all
     * clicks share one callback instance.
     */
    private DialogCallback dialogCallback;

    /**
     * Injected by matching the field name to a view id; these stay null until the views are bound,
     * which is why the button methods null-check them.
     */
    @ViewById
    protected LinearLayout buttonContainer;
    @ViewById
    protected ImageView closeButton;
    @ViewById
    protected TextView descriptionLabel;
    @ViewById
    protected UxMainButtonView uxGoogleLoginButton;
    @ViewById
    protected UxMainButtonView uxFacebookLoginButton;
    @ViewById
    protected UxMainButtonView uxDktLoginButton;
    @ViewById
    protected UxMainButtonView renewSubscriptionButton;
    @ViewById
    protected TextView footerText;
    @ViewById
    protected TextView proStatusLabel;

    @ViewById
    protected TextView subscriptionPlanLabel;

    @ViewById
    protected TextView renewalLabel;

    @ViewById
    protected TextView extraDayForInvitationLabel;

    @ViewById
    TextView headerText;
    @ViewById
    ConstraintLayout contentRoot;

    @Bean
    AuthProviderManager authProviderManager;
    @Bean
    SessionManager sessionManager;
    @Bean
    protected AnalyticsManager analyticsManager;
    @Bean
    protected SalesFlowManager salesFlowManager;

    /**
     * Created in init, so it is null before the views exist; onActivityResult uses it only to hide
     * the overlay after a cancelled result.
     */
    protected DelayedPoster weakHandler;

    /**
     * Fills the labels and buttons first, then hides the login container for DKT members, and only
     * then runs the base setup so that it sees the configured views.
     */
    @AfterViews
    protected void init() {

        weakHandler = new DelayedPoster();

        initLabelValues();
        initButtons();

        // getView() can be null, and then the container stays visible.
        if (sessionManager.isDktMember() && getView() != null) {
            View view = getView().findViewById(R.id.loginContainer);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }

        super.initBaseAuthFragment();
    }

    /**
     * Each label is a localized prefix joined directly to a text from the signed-in user's payment
     * state; isAdded guards getString, which needs an attached context.
     */
    private void initLabelValues() {
        if (isAdded() && proStatusLabel != null) {
            String descriptionTextRight = getString(R.string.settings_pro_status_label) + app.getSignedInUser().getState().getPayment().getStatusText();
            String subscriptionTextRight = getString(R.string.settings_subscription_plan_label) + app.getSignedInUser().getState().getPayment().getPlanText();
            initRenewalLabelValue();

            proStatusLabel.setText(descriptionTextRight);
            subscriptionPlanLabel.setText(subscriptionTextRight);

            // The invitation bonus line is shown only to users who are not DKT members and is
            // hidden otherwise.
            if (!this.sessionManager.isDktMember()) {
                String extraDayForInvitationLabelText = getString(R.string.extra_day_for_invitation_label) + app.getSignedInUser().getState().getPayment().getExtraDayForInvitationText();
                extraDayForInvitationLabel.setText(extraDayForInvitationLabelText);
                extraDayForInvitationLabel.setVisibility(View.VISIBLE);
            } else {
                extraDayForInvitationLabel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Cancelled subscriptions get the renewal date formatted into the cancellation message, plus a
     * visible renew button. Otherwise the date is appended to the plain renewal label and the
     * button is hidden.
     */
    private void initRenewalLabelValue() {
        String renewalLabelTextRight;

        if(salesFlowManager.isSubscriptionCanceled()) {
            renewalLabelTextRight = getString(R.string.subscription_canceled_status_message, app.getSignedInUser().getState().getPayment().getRenewalDateText());
            renewSubscriptionButton.setVisibility(View.VISIBLE);
            renewSubscriptionButton.setIncludeFontPadding(false);
            // A click opens the store's subscription page instead of starting a purchase in the
            // app.
            renewSubscriptionButton.bind(v -> openSubscriptionDetailsPage());

        } else {
            renewalLabelTextRight = getString(R.string.settings_renewal_date_label) + app.getSignedInUser().getState().getPayment().getRenewalDateText();
            renewSubscriptionButton.setVisibility(View.GONE);
        }

        renewalLabel.setText(renewalLabelTextRight);
    }

    /**
     * Does nothing without a purchased subscription id. An id of "monthly" gives the URL ending in
     * sku=monthly&package= followed by this app's package name.
     */
    private void openSubscriptionDetailsPage() {
        if (isAdded() && getContext() != null && this.salesFlowManager.getPurchasedSubscriptionId() != null) {
            String packageName = getContext().getPackageName();
            String subscriptionId = this.salesFlowManager.getPurchasedSubscriptionId();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + subscriptionId + "&package=" + packageName)));
            } catch (Exception e) {
                Toast.makeText(getContext(), getString(R.string.open_subscription_details_in_store_error), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops the listener and disposes the Google API manager inherited from the base class,
     * clearing its client so later result handling cannot reuse it.
     */
    public void destroy() {
        loginListener = null;

        if (googleApiManager != null) {
            googleApiManager.dispose();
            mGoogleApiClient = null;
        }
    }

    /**
     * All three buttons must exist; if any is missing, none is disabled.
     */
    public void disableButtons() {
        if (uxFacebookLoginButton != null && uxGoogleLoginButton != null && uxDktLoginButton != null) {
            uxFacebookLoginButton.setEnabled(false);
            uxGoogleLoginButton.setEnabled(false);
            uxDktLoginButton.setEnabled(false);
        }
    }

    /**
     * Adds the overlay and disables the buttons before the base DKT flow runs, so the user cannot
     * start a second provider while one is pending.
     */
    @Override
    protected void dktLogin(DialogCallback dialogCallback) {
        Log.d("DKT LOGIN", "clicked");

        getXActivity().showFullScreenLoading(200, 0.5f);

        disableButtons();

        super.dktLogin(dialogCallback);
    }

    /**
     * Runs on the UI thread because it can be reached from the background student request.
     * initButtons then shows the newly linked provider as checked.
     */
    @UiThread
    void doAfterSuccessfulLogin() {
        ServiceBus.triggerEvent(new LoggedInAndUpdateIslandEvent(app.getCurrentIsland(), LoggedInAndUpdateIslandEvent.LoginContext.SETTINGS));
        initButtons();

        if (loginListener != null) {
            loginListener.onLoggedIn();
        }
    }

    @Override
    public void facebookLogin() {

        Log.d("FACEBOOK LOGIN", "clicked");

        getXActivity().showFullScreenLoading(200, 0.5f);
        disableButtons();
        logInWithFacebook();
    }

    /**
     * These overrides supply this fragment's views and texts to the shared layout logic in
     * BaseAuthFragment.
     */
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
    protected TextView getDescriptionLabel() {
        return descriptionLabel;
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
    protected TextView getHeaderLabel() {
        return headerText;
    }

    /**
     * Runs off the UI thread. On failure the error handler gets a retry action that repeats the
     * request with the same id. On success the student is stored before the login completes, so
     * observers of the event can read it.
     */
    @Background
    void getStudent(final int id) {
        ((XActivity) getXActivity()).classRoomWebServerService.getStudentById(id, app.getAccessToken(), new Callback<Student>() {
            @Override
            public void failure(RetrofitError retrofitError) {
                ClassRoomErrorHandler.handleError(retrofitError, getXActivity(), () -> getStudent(id));
            }

            @Override
            public void success(Student student, Response response) {
                app.setStudent(student);
                doAfterSuccessfulLogin();
            }
        });
    }

    /**
     * Same sequence as the other providers: the overlay and disabled buttons first, then the
     * Google connection.
     */
    @Override
    public void googleLogin() {
        Log.d("GOOGLE LOGIN", "clicked");

        getXActivity().showFullScreenLoading(200, 0.5f);
        disableButtons();
        startConnect();
    }

    /**
     * The message is not shown; the method only clears the overlay and re-enables the buttons.
     */
    @Override
    public void handleLinkCredentialError(String message) {
        getXActivity().hideFullScreenLoading(null,false);
        resetButtons();
    }

    /**
     * For each provider, an already linked account (a non-empty id, or DKT membership) shows the
     * button as checked, and otherwise a click handler is bound. The guard checks only the Google
     * and Facebook buttons.
     */
    public void initButtons() {

        if (uxGoogleLoginButton != null && uxFacebookLoginButton != null) {
            if (app.getSignedInUser().getFacebookId() != null && !app.getSignedInUser().getFacebookId().isEmpty()) {
                uxFacebookLoginButton.setButtonChecked();
            } else {
                uxFacebookLoginButton.bind(view -> facebookLogin());
            }

            if (app.getSignedInUser().getGooglePlusId() != null && !app.getSignedInUser().getGooglePlusId().isEmpty()) {
                uxGoogleLoginButton.setButtonChecked();
            } else {
                uxGoogleLoginButton.bind(view -> googleLogin());
            }

            if (app.getSignedInUser().isDktMember()) {
                uxDktLoginButton.setButtonChecked();
            } else {
                uxDktLoginButton.bind(view -> {
                    dktLogin(getDktRedirectCallback());
                });
            }

            // Only DKT's icon has a tablet-specific size.
            if (UiUtils.isTablet(getContext())) {
                uxDktLoginButton.setIconSize(R.dimen.dkt_button_icon_size_tablet);
            }
        }
    }

    /**
     * Asks both buttons to measure their titles; each reports back through onLineCount on this
     * fragment.
     */
    public void initLineCounterManager() {
        if (uxFacebookLoginButton != null) {
            uxFacebookLoginButton.getButtonTitleLineCount(this);
            uxGoogleLoginButton.getButtonTitleLineCount(this);
        }
    }

    /**
     * These overrides set base-class choices: no close button, no description, opened by default
     * and a fixed header text size.
     */
    @Override
    protected Boolean showCloseButton() {
        return false;
    }

    /**
     * The overlay is hidden first on every path. A valid user is stored (token, user, last island,
     * login settings) before anything else reads app state.
     */
    @Override
    public void notifyLoggedIn(final UserDTO user) {
        getXActivity().hideFullScreenLoading(null,false);

        if (user != null && user.isValid()) {
            app.setAccessToken(user.getAccessToken());
            app.setUser(user);

            app.setLastVisitedIsland(user.getCurrentIsland());
            setLoginSettings(user);

            // Classroom or Nexus members must have their student record loaded before the success
            // step, so that step is deferred to the getStudent callback.
            if (user.isClassroomOrNexusMember()) {

                // Nexus members also switch the classroom service with setRestService(true) before
                // the lookup.
                if (user.isNexusMember()) {
                    ((XActivity) getXActivity()).classRoomWebServerService.setRestService(true);
                }

                getStudent(user.getId());
            } else {
                doAfterSuccessfulLogin();
            }
        } else {
            // Covers both a null user and one that fails isValid.
            resetButtons();

            // Error codes 618 and 722 are not shown to the user
            if (user == null || user.getErrorCode() != 618 && user.getErrorCode() != 722) {
                // A null user or missing message gives an empty dialog text.
                final String errorMessage = user == null || user.getErrorMessage() == null ? "" : user.getErrorMessage();

                getXActivity().handleError(new DialogMessage(errorMessage, DialogMessage.DialogType.ERROR,
                        new DialogErrorMessageAdapter() {
                            // Retry re-runs notifyLoggedIn with the same user object, and only
                            // while the fragment is still attached.
                            @Override
                            public void onRetry() {
                                if (isAdded()) {
                                    notifyLoggedIn(user);
                                }
                            }
                        }));
            }
        }
    }

    /**
     * Request code 456 returns early, before the overlay is shown. Other results show the overlay,
     * which later steps or the pending login must hide.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("LoginRecommendation", requestCode + " < " + resultCode);

        if (requestCode == 456) {
            return;
        }

        if (getXActivity() != null) {
            getXActivity().showFullScreenLoading(200, 0.5f);
        }

        // After a successful Google resolution, only an idle client is connected. An already
        // connecting or connected client, or an IllegalStateException, is reported as a failed
        // login through notifyLoggedIn(null).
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
        } else if (resultCode == Activity.RESULT_CANCELED && getXActivity() != null)
            if (weakHandler != null) {
                // A cancellation also schedules a second hide 200 ms later, on top of the
                // immediate hide below.
                weakHandler.postDelayed(() -> getXActivity().hideFullScreenLoading(null, false), 200);
            }

        // Results other than RESULT_OK end with the buttons reset and the overlay hidden. A
        // successful result leaves them to the pending login.
        if (resultCode != Activity.RESULT_OK) {
            resetButtons();
            getXActivity().hideFullScreenLoading(null,false);
        }
    }

    /**
     * If either title wraps beyond one line, for example lineCount 2, both Google and Facebook
     * buttons get the smaller text size so they stay alike.
     */
    @Override
    public void onLineCount(final int lineCount) {

        if (lineCount > 1) {
            if (uxGoogleLoginButton != null && uxFacebookLoginButton != null) {
                uxGoogleLoginButton.setTextSize((getResources().getDimension(R.dimen.ux_profile_login_button_smaller_text_size)));
                uxFacebookLoginButton.setTextSize((getResources().getDimension(R.dimen.ux_profile_login_button_smaller_text_size)));
            }
        }
    }

    /**
     * Already linked Facebook or Google buttons keep their checked state; the DKT button is reset
     * every time.
     */
    public void resetButtons() {

        if (uxFacebookLoginButton != null && uxGoogleLoginButton != null && uxDktLoginButton != null) {

            if (app.getSignedInUser().getFacebookId() == null || app.getSignedInUser().getFacebookId().isEmpty()) {
                uxFacebookLoginButton.resetButton();
            }

            if (app.getSignedInUser().getGooglePlusId() == null || app.getSignedInUser().getGooglePlusId().isEmpty()) {
                uxGoogleLoginButton.resetButton();
            }

            uxDktLoginButton.resetButton();
        }
    }

    public void setLoginListener(SettingsLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    @Override
    protected String getDescription() {
        return null;
    }

    @Override
    protected boolean getOpenedByDefault() {
        return true;
    }

    @Override
    protected int getHeaderTextSize() {
        return R.dimen._14ssp;
    }

    /**
     * These base-class hooks are deliberately left as no-ops here, and getLastButton reports no
     * last button.
     */
    @Override
    protected void setButtonHeight(int buttonHeight) {

    }

    @Override
    protected UxMainButtonView getLastButton() {
        return null;
    }

    @Override
    protected void setLastButton(UxMainButtonView uxMainButtonView) {

    }

    @Override
    protected void setOnClickListenerForFooterText() {

    }

    /**
     * Accepting the DKT dialog starts the OAuth2 flow. Cancelling undoes the click's effects: it
     * hides the overlay, re-enables the buttons and stops the DKT button's loading state.
     */
    private DialogCallback getDktRedirectCallback() {
        if (dialogCallback == null) {
            dialogCallback = new DialogCallback() {
                @Override
                public void onDialogAccepted(SimplePopupHelper simplePopupHelper) {
                    startOAuth2Authentication();
                }

                @Override
                public void onDialogCanceled() {
                    getXActivity().hideFullScreenLoading(null, false);
                    resetButtons();
                    uxDktLoginButton.finishButtonLoading(null);
                }
            };
        }

        return dialogCallback;
    }

    /**
     * Implemented by the host to react once linking has fully finished, including any student
     * fetch.
     */
    public interface SettingsLoginListener {
        void onLoggedIn();
    }

}
