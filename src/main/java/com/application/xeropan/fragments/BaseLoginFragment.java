/*
 * Signs a user in through Google, Facebook or an OpenID Connect identity provider and hands every
 * outcome to the subclass's notifyLoggedIn. initBase runs after the views are bound and creates
 * the Facebook manager, the popup helpers and the Google API client that the later flows depend
 * on. Google and identity-provider sign-in launch activities, and their results come back through
 * onActivityResult, which routes them by request code. Each provider token is sent to the web
 * service: a valid user is passed on, and an invalid one can lead to the link-credential popup or
 * the DKT handling. Some of these paths replace the signed-in user and restart the whole app
 * process.
 */
package com.application.xeropan.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.application.xeropan.R;
import com.application.xeropan.SplashActivity_;
import com.application.xeropan.android.FacebookManager;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.dkt.DktRedirectManager;
import com.application.xeropan.interfaces.DialogCallback;
import com.application.xeropan.models.XError;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.net.WebServerService;
import com.application.xeropan.shop.logic.SubscriptionComponent;
import com.application.xeropan.utils.GoogleApiManager;
import com.application.xeropan.utils.GoogleContactsManager;
import com.application.xeropan.utils.InputPopupHelper;
import com.application.xeropan.utils.RunTask;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.utils.UXDialogManager;
import com.application.xeropan.utils.UserActionManager;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.TokenRequest;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Abstract base class for the login screens. Subclasses supply notifyLoggedIn and
 * handleLinkCredentialError, and can override the request-code getters, the isTutorialSuccess
 * value and the popup-close hook.
 */
@EFragment
public abstract class BaseLoginFragment extends Fragment implements
        GoogleApiClient.OnConnectionFailedListener {

    // PROPERTIES
    @App
    public XeropanApplication app;
    /**
     * Created in initBase. Until that has run, it stays null.
     */
    protected InputPopupHelper inputPopupHelper;
    /**
     * Created in initBase and used to show and close the link-credential popup, so that popup
     * needs initBase to have run first.
     */
    protected SimplePopupHelper simplePopupHelper;
    /**
     * Stays null if the FacebookManager constructor threw in initBase. logInWithFacebook and
     * onActivityResult both check for that.
     */
    protected FacebookManager fbManager;

    /**
     * Request code for the Google sign-in activity. It is reached through
     * getGoogleLoginRequestCode so that a subclass can substitute its own.
     */
    public static final int GOOGLE_LOGIN_REQUEST_CODE = 1432;

    /**
     * Request code passed to startResolutionForResult when the Google connection fails with a
     * resolvable error.
     */
    public static final int GOOGLE_REQUEST_CODE_RESOLVE_ERR = 9000;

    /**
     * Request code for the identity-provider authorization activity. onActivityResult compares
     * against this constant directly, not through an overridable getter.
     */
    public static final int IDP_REQUEST_CODE = 6451;

    /**
     * Request code for the GET_ACCOUNTS runtime permission. It is read through
     * getPermissionGetAccounts.
     */
    private static final int PERMISSION_GET_ACCOUNTS = 2000;

    /**
     * Obtained from googleApiManager in initBase. startGoogleConnect builds its sign-in intent
     * from it, so it must be set before any Google sign-in starts.
     */
    protected GoogleApiClient mGoogleApiClient;

    /**
     * Set back to true every time the link-credential popup is shown, and can also be set from
     * outside through its setter.
     */
    protected boolean restartAfterChangeAccount = true;

    /**
     * When true, a successful identity-provider response goes to handleDktUserForSchoolYearChange
     * instead of the normal DKT handling.
     */
    protected boolean forSchoolYearChange;

    /**
     * Sent with every Google and Facebook login request. It is null unless a subclass assigns it.
     */
    protected Integer recommendedLevel;

    /**
     * Boxed, so it stays null until it is set. It is sent with every Google and Facebook login,
     * and accepting the link-credential popup sets it to true before the login is retried.
     */
    protected Boolean changeAccount;

    @FragmentArg
    public boolean skipTutorial = false;

    /**
     * Created anew for each OAuth flow in startOAuth2Authentication. The previous instance is
     * disposed before it is replaced, and again in onDestroy.
     */
    private net.openid.appauth.AuthorizationService authService;

    @Bean
    protected UserActionManager userActionManager;

    @Bean
    protected GoogleApiManager googleApiManager;

    @Bean
    protected GoogleContactsManager googleContactsManager;

    @Bean
    protected WebServerService webServerService;

    @Bean
    protected DktRedirectManager dktRedirectManager;

    /**
     * Chooses which sign-in flow the link-credential popup restarts when the user accepts it.
     */
    public enum Provider {
        FACEBOOK("Facebook"),
        GOOGLE("Google");

        String value;
        Provider(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    // METHODS
    @Background
    public void idpAuthentication(String authToken) {
        // Runs on a background thread. Any transport failure is reported as a null user, and a
        // successful response is routed by forSchoolYearChange and by whether someone is already
        // signed in.
        webServerService.idpAuthentication(authToken, app.getCurrentLocale(), app.getSettings().getFcmToken(), getXActivity().getDeviceName(), new Callback<UserDTO>() {
            @Override
            public void failure(RetrofitError error) {
                notifyLoggedIn(null);
            }

            @Override
            public void success(UserDTO user, Response response) {
                if (forSchoolYearChange) {
                    handleDktUserForSchoolYearChange(user);
                    return;
                }
                // An already signed-in user with a valid DKT result sees the informational popup
                // first, and handleDktUser runs when it closes. Invalid or null results skip the
                // popup.
                if (app.getSignedInUser() != null && user != null && user.isValid()) {
                    dktRedirectManager.showDktGoodToKnowPopup(getXActivity(), () -> handleDktUser(user));
                } else {
                    handleDktUser(user);
                }
            }
        });
    }

    private void handleDktUser(UserDTO user) {
        // An invalid result with error code 618 goes to the illegal parent join popup, but only
        // while a context exists. Any other invalid or null result reaches notifyLoggedIn
        // unchanged.
        if (user == null || !user.isValid()) {
            if (getContext() != null && dktRedirectManager != null && user != null && !user.isValid()
                    && user.getErrorCode() == 618) {
                dktRedirectManager.showIllegalParentJoinRequest(requireContext(), user, this::notifyLoggedIn);
            } else {
                notifyLoggedIn(user);
            }
        } else {
            // A valid DKT user is handled in three ways. A signed-in pro user who is not a DKT
            // member is asked whether to cancel their subscription: accepting cancels it, and
            // declining overwrites the current user. Any other signed-in user is overwritten
            // directly, and with nobody signed in the login is simply reported.
            if (app.getSignedInUser() != null && app.getSignedInUser().isPro() && !app.getSignedInUser().isDktMember()) {
                dktRedirectManager.showDktCancelSubscriptionRecommendationPopUp(getXActivity(), new DialogCallback() {
                    @Override
                    public void onDialogAccepted(SimplePopupHelper simplePopupHelper) {
                        dktRedirectManager.cancelSubscriptionForDkt(user, getXActivity(), simplePopupHelper);
                    }

                    @Override
                    public void onDialogCanceled() {
                        overWriteCurrentUserWithDktUser(user);
                    }
                });
            } else if (app.getSignedInUser() != null) {
                overWriteCurrentUserWithDktUser(user);
            } else {
                notifyLoggedIn(user);
            }
        }
    }

    private void handleDktUserForSchoolYearChange(UserDTO user) {
        // Invalid results get the same 618 handling as in handleDktUser.
        if (user == null || !user.isValid()) {
            if (getContext() != null && dktRedirectManager != null && user != null && !user.isValid()
                    && user.getErrorCode() == 618) {
                dktRedirectManager.showIllegalParentJoinRequest(requireContext(), user, this::notifyLoggedIn);
            } else {
                notifyLoggedIn(user);
            }
        } else {
            // If the returned user's invitation code equals the signed-in user's code, the login
            // is reported without a restart. For example, "ABC" and "ABC" report the login. Any
            // mismatch, or a signed-in user with a null code, overwrites the account and restarts.
            if (app.getSignedInUser() != null && app.getSignedInUser().getInvitationCode() != null
                    && app.getSignedInUser().getInvitationCode().equals(user.getInvitationCode())) {
                notifyLoggedIn(user);
            } else {
                overWriteCurrentUserWithDktUser(user);
            }
        }
    }

    private void overWriteCurrentUserWithDktUser(UserDTO user) {
        // notifyLoggedInAndRestartApp later sets the content language again, from the learned
        // language code, for any valid user.
        app.setContentLanguage(user.getLanguageCode());
        app.getSettings().setInvitationCode(null);
        notifyLoggedInAndRestartApp(user);
    }

    /**
     * Receives null for transport, SDK or token failures, and a UserDTO carrying errors for
     * rejected or synthetic outcomes such as code 722. Otherwise it receives the valid user.
     */
    @UiThread
    public abstract void notifyLoggedIn(UserDTO user);

    public void clearDefaultAccountAndReconnect() {
        // The call is skipped if the client was never created or is not connected at the moment.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.clearDefaultAccountAndReconnect();
        }
    }

    /**
     * Computes a SHA digest of each signing certificate of the package and logs it in Base64 under
     * the "KeyHash:" tag. If the package or the algorithm is missing, nothing is logged.
     */
    protected void showKeyHash() {
        try {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(
                    "com.application.xeropan", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    public XActivity getXActivity() {
        // The cast assumes the host activity is an XActivity. It returns null while the fragment
        // is detached.
        return (XActivity) getActivity();
    }

    @UiThread
    public abstract void handleLinkCredentialError(String message);

    protected void showLinkCredentialErrorPopUp(Provider provider, String message) {
        // The method returns immediately if the fragment is detached, because it needs resources
        // and the host activity.
        if (!isAdded()) {
            return;
        }

        restartAfterChangeAccount = true;
        // The accept button's label depends on whether the signed-in user has pro payment status,
        // so a signed-in user is required here.
        String okButton = app.getSignedInUser().getState().getPayment().isProStatus() ?
                getResources().getString(R.string.link_credentail_error_button_pro) :
                getResources().getString(R.string.link_credential_error_popup_ok_button);

        UXDialogManager linkCredentialErrorPopUp = new UXDialogManager.Builder()
                .setTitle(getString(R.string.link_credential_error_popup_title))
                .setTitleBottomPadding(Math.round(getResources().getDimension(R.dimen.Can_not_find_language_popUp_titleBottomPadding)))
                .setMessage(message)
                .setNextButtonText(okButton)
                .setNextButtonTopMargin(Math.round(getResources().getDimension(R.dimen.Can_not_find_language_popUp_nextButtonTopMargin)))
                .setNextButtonListener(dialog -> {
                    // Accepting sets changeAccount so the retried login sends it, reruns the
                    // chosen provider's sign-in, and flags that the user must join a class after
                    // the restart.
                    changeAccount = true;
                    if (getXActivity() != null) {
                        getXActivity().showFullScreenLoading(200, 0.5F);
                    }

                    if (provider.equals(Provider.FACEBOOK)) {
                        logInWithFacebook();
                    } else {
                        startConnect();
                    }
                    simplePopupHelper.closeDialogs();
                    app.getSettings().setNeedsToJoinClassAfterRestart(true);
                })
                .setCancelButtonText(getString(R.string.link_credential_error_popup_cancel_button))
                .setCancelCallback(() -> {
                    // Cancelling closes the dialogs and then calls the overridable hook so a
                    // subclass can react.
                    simplePopupHelper.closeDialogs();
                    onCloseLinkCredentialErrorPopup();
                })
                .showAlertIcon()
                .build();
        simplePopupHelper.showUXDialog(getActivity(), linkCredentialErrorPopUp, false);

        // The loading overlay is hidden once the popup is on screen.
        getXActivity().hideXLoading();
    }

    /**
     * Hook that does nothing by default and runs after the link-credential popup is cancelled.
     */
    protected void onCloseLinkCredentialErrorPopup(){

    }

    @Override
    public void onDestroy() {
        if (authService != null) {
            // Disposing the authorization service that the last OAuth flow created releases its
            // resources along with the fragment.
            authService.dispose();
        }
        super.onDestroy();
    }

    //region GOOGLE CONNECT ----------------------------------------------------------------------------------------------------------
    @AfterViews
    protected void initBase() {
        // The FCM token is requested first, so later login calls can read it from the settings. If
        // it has not arrived yet, they send whatever value the settings hold at that point.
        registerFCM();
        try {
            // If the FacebookManager constructor fails, the stack trace is printed and fbManager
            // stays null. Facebook login then reports a null user.
            fbManager = new FacebookManager(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }

        inputPopupHelper = new InputPopupHelper();
        simplePopupHelper = new SimplePopupHelper();

        mGoogleApiClient = googleApiManager.getApiClient(getXActivity(), this);
    }

    /**
     * Runs on a background thread and only launches the Google sign-in intent.
     */
    @Background
    public void startConnect() {
        startGoogleConnect();
    }

    @Background
    protected void logInWithFacebook() {
        if (fbManager != null) {
            // The access token from the Facebook query is sent as a "facebook" login. The
            // remaining arguments are the same ones the Google path sends.
            fbManager.runQuery(accessToken -> {
                webServerService.login("facebook", accessToken.getToken(), app.getSettings().getFcmToken(), app.getAndroidId(), getXActivity().getDeviceName(), app.getCurrentLocale(),
                         isTutorialSuccess(), app.getSettings().getUserOptionInSystem(), app.getSettings().getUserOptionInMarketing(), changeAccount,
                         app.getSettings().getInvitationCode(), recommendedLevel, SubscriptionComponent.isHasPlayUserConsumedTrialAlready(), new Callback<UserDTO>() {
                            @Override
                            public void failure(RetrofitError error) {
                                try {
                                    notifyLoggedIn(null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void success(@NonNull UserDTO user, Response response) {

                                // An invalid user from the server goes to the link-credential
                                // error flow, while a valid user is reported as logged in.
                                if (!user.isValid()) {
                                    handleLinkCredentialError(user.getFirstErrorMessage());
                                } else {
                                    notifyLoggedIn(user);
                                }
                            }
                        });

            }, new FacebookManager.FacebookErrorCallback() {
                @Override
                public void onCancel() {
                    // A cancelled Facebook dialog is reported as a synthetic user holding one
                    // error with code 722, so the subclass can tell a cancel apart from a failure,
                    // which is reported as null.
                    UserDTO error = new UserDTO();
                    XError xError = new XError();
                    xError.setCode(722);
                    List<XError> errors = new ArrayList<>();
                    errors.add(xError);
                    error.setErrors(errors);
                    notifyLoggedIn(error);
                }

                @Override
                public void onError() {
                    notifyLoggedIn(null);
                }
            });
        } else {
            // Without a FacebookManager, the login is reported as failed straight away.
            notifyLoggedIn(null);
        }
    }

    protected boolean isTutorialSuccess() {
        // Sent as the tutorial flag with every login. Subclasses can override it.
        return true;
    }

    protected int getGoogleLoginRequestCode() {
        return GOOGLE_LOGIN_REQUEST_CODE;
    }

    protected int getGoogleRequestCodeResolveErr() {
        return GOOGLE_REQUEST_CODE_RESOLVE_ERR;
    }

    protected void handleSignInResult(GoogleSignInResult result) {
        // A null or unsuccessful Google result returns without calling notifyLoggedIn, so the
        // subclass is not told about it.
        if ( result != null) {
            if (result.isSuccess()) {
                Log.d("LOGIN", "Google auth is successful: " + result.isSuccess());

                // The token fetch and login run off the calling thread. On IOException or
                // GoogleAuthException the stack trace is printed and a plain failure is reported.
                AsyncTask.execute(() -> {
                    try {
                        Log.d("LOGIN", "Google auth token received, start webservice call");
                        // GoogleAuthUtil.getToken is a blocking network call, which is why it runs
                        // inside AsyncTask.execute.
                        String scopes = "oauth2:email profile";
                        String token = GoogleAuthUtil.getToken(getContext(), result.getSignInAccount().getAccount(), scopes, new Bundle());

                        // The same login call as the Facebook path, but with provider "google" and
                        // the token obtained for the email and profile scopes.
                        webServerService.login("google", token, app.getSettings().getFcmToken(), app.getAndroidId(), getXActivity().getDeviceName(), app.getCurrentLocale(),
                                isTutorialSuccess(), app.getSettings().getUserOptionInSystem(), app.getSettings().getUserOptionInMarketing(), changeAccount,
                                app.getSettings().getInvitationCode(), recommendedLevel, SubscriptionComponent.isHasPlayUserConsumedTrialAlready(), new Callback<UserDTO>() {
                                    @Override
                                    public void failure(RetrofitError error) {
                                        try {
                                            notifyLoggedIn(null);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void success(@NonNull UserDTO user, Response response) {

                                        if (!user.isValid()) {
                                            handleLinkCredentialError(user.getFirstErrorMessage());
                                        } else {
                                            notifyLoggedIn(user);
                                        }
                                    }
                                });
                    } catch (IOException | GoogleAuthException e) {
                        e.printStackTrace();
                        notifyLoggedIn(null);
                    }
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are routed by request code. The Google code is checked first, then Facebook's
        // range, then the identity-provider code, then 5554.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == getGoogleLoginRequestCode()) {
            GoogleSignInResult result = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else if (com.facebook.FacebookSdk.isFacebookRequestCode(requestCode)){
            if (fbManager != null) {
                fbManager.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == BaseLoginFragment.IDP_REQUEST_CODE) {
            // On RESULT_OK the authorization data goes to the token exchange. Any other result
            // code is reported as error 722, the same code the Facebook cancel uses.
            if (resultCode == Activity.RESULT_OK) {
                requestIdpAccessTokenChange(data);
            } else {
                handleIdpAuthError(722);
            }

        } else if (requestCode == 5554 && dktRedirectManager != null) {
            // Continue with the cached user.
            dktRedirectManager.notifyLoggedInAndRestartAppWithCachedUser(getXActivity());
        }
    }



    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Could not connect to Google Play Services.  The user needs to select an account,
        // grant permissions or resolve an error in order to sign in.

        if (connectionResult.hasResolution()) {
            try {
                // The resolution activity answers with getGoogleRequestCodeResolveErr, which
                // onActivityResult does not route.
                connectionResult.startResolutionForResult(getActivity(), getGoogleRequestCodeResolveErr());
            } catch (IntentSender.SendIntentException e) {
                // There was an error with the resolution intent. Try again.
                mGoogleApiClient.connect();
            } catch (Exception e) {
                // Any other failure to start the resolution is reported as a null user, and the
                // social login buttons are re-enabled when the fragment is a StartFragment.
                e.printStackTrace();
                notifyLoggedIn(null);

                if (this instanceof StartFragment) {
                    ((StartFragment) this).setSocialLoginButtonsEnabled(true);
                }
            }
        } else {
            // Show the signed-out UI
            notifyLoggedIn(null);

            // With no resolution available, the buttons are re-enabled in the same way as in the
            // failure case above.
            if (this instanceof StartFragment) {
                ((StartFragment) this).setSocialLoginButtonsEnabled(true);
            }
        }
    }

    /**
     * Overridable, so a subclass can use its own permission request code.
     */
    protected int getPermissionGetAccounts() {
        return PERMISSION_GET_ACCOUNTS;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == getPermissionGetAccounts()) {
            // Only the first result is checked. An empty array, which is what a cancelled request
            // returns, is treated as a denial: the loading overlay is hidden and no login is
            // reported.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startGoogleConnect();
            } else {
                Log.d("BaseLoginFragment", "Get accounts Permission denied");
                getXActivity().hideXLoading();
            }
        }
    }
    //endregion GOOGLE CONNECT ----------------------------------------------------------------------------------------------------------

    @Background
    protected void registerFCM() {

        // On failure, notifications are marked disabled and no token is stored. On success, the
        // token is saved for later login calls and notifications are marked enabled.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                app.getSettings().setNotificationsEnabled(false);
                Log.w("FCM", "getInstanceId failed", task.getException());
                return;
            }

            String token = task.getResult();
            app.getSettings().setFcmToken(token);
            app.getSettings().setNotificationsEnabled(true);
            Log.d("FCM", token);
        });
    }

    public void requestAccountsPermission() {
        // On API levels below 23, or when the permission is already granted, Google sign-in starts
        // directly. Otherwise the permission is requested, and onRequestPermissionsResult
        // continues the flow.
        if ((Build.VERSION.SDK_INT >= 23) && (androidx.core.content.ContextCompat.checkSelfPermission(getXActivity(),
                Manifest.permission.GET_ACCOUNTS
        ) != PackageManager.PERMISSION_GRANTED)) {

            requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS},
                    getPermissionGetAccounts());
        } else {
            Log.d("BaseLoginFragment", "Get accounts permission granted");
            startGoogleConnect();
        }
    }

    public void setChangeAccount(Boolean changeAccount) {
        this.changeAccount = changeAccount;
    }

    public void setRestartAfterChangeAccount(boolean restartAfterChangeAccount) {
        this.restartAfterChangeAccount = restartAfterChangeAccount;
    }

    public void startGoogleConnect() {
        // This depends on mGoogleApiClient from initBase. The result comes back under
        // getGoogleLoginRequestCode.
        startActivityForResult(com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient), getGoogleLoginRequestCode());
    }

    @UiThread
    public void notifyLoggedInAndRestartApp(UserDTO user) {
        // A null or invalid user is ignored, so nothing is stored and nothing restarts.
        if(user != null && user.isValid()) {
            app.setUser(user);
            // The user, the locale, the last island, the content language and the login settings
            // are all stored before the restart, so the new process finds them.
            app.setAccountSwitchInProgress(true);

            app.changeLocale(user.getLanguageCode());
            app.setLastVisitedIsland(user.getCurrentIsland());
            app.setContentLanguage(user.getLearnedLanguageCode());
            setLoginSettings(user);

            // After 500 ms the splash activity is started with flags that clear the existing task,
            // and the process exits with status 0 right after.
            RunTask.statTask(500, () -> {
                // restart main view
                SplashActivity_.intent(app.getBaseContext()).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
                Runtime.getRuntime().exit(0);
            });
        }
    }

    //region IDP METHODS

    @Background
    public void requestIdpAccessTokenChange(Intent data) {
        // A detached fragment or missing result data returns silently, without calling
        // notifyLoggedIn.
        if (!isAdded() || data == null) {
            return ;
        }
        // Unreadable response data is reported through handleIdpAuthError with no code, so the
        // subclass receives a null user.
        AuthorizationResponse authResponse = AuthorizationResponse.fromIntent(data);

        if (authResponse == null) {
            handleIdpAuthError();
        } else {
            TokenRequest tokenRequest = authResponse.createTokenExchangeRequest();

            // Only a response that carries an access token moves on to idpAuthentication. Any
            // exception or empty response is reported as a null user. authService here is the
            // instance created by the last startOAuth2Authentication call.
            authService.performTokenRequest(tokenRequest, (tokenResponse, ex) -> {
                if (tokenResponse != null && tokenResponse.accessToken != null) {
                    String accessToken = tokenResponse.accessToken;
                    idpAuthentication(accessToken);
                    return;
                }

                handleIdpAuthError();
            });
        }
    }

    @UiThread
    protected void handleIdpAuthError() {
        // Reports a failure that has no error code.
        handleIdpAuthError(null);
    }

    @UiThread
    protected void handleIdpAuthError(Integer errorCode) {
        // With a code, the subclass receives a synthetic user holding a single error. For example,
        // 722 yields one XError with code 722. Without a code, it receives null.
        getXActivity().hideXLoading(null, false);

        UserDTO user = null;
        if (errorCode != null) {
            user = new UserDTO();
            XError xError = new XError();
            xError.setCode(errorCode);
            List<XError> errors = new ArrayList<>();
            errors.add(xError);
            user.setErrors(errors);
        }

        notifyLoggedIn(user);
    }

    public void startIdpAuthenticationFlow(DialogCallback dktPopupCallback) {
        // Nothing happens when the fragment is detached. When a callback is given, only the DKT
        // popup is shown and the callback decides what follows, so OAuth does not start here.
        if (isAdded()) {
            if (dktPopupCallback != null) {
                dktRedirectManager.showDktLinkCredentialErrorPopUp(getXActivity(), dktPopupCallback);
            } else {
                startOAuth2Authentication();
            }
        }
    }

    public void startOAuth2Authentication() {
        // Fetches the provider's discovery configuration from IDP_ADDRESS. The callback discards
        // the result if the fragment has been detached in the meantime.
        net.openid.appauth.AuthorizationServiceConfiguration.fetchFromIssuer(
                Uri.parse(XeropanApplication.IDP_ADDRESS),
                (serviceConfig, ex) -> {
                    if (!isAdded() || getContext() == null) {
                        return;
                    }

                    // A failed or empty discovery is reported as a null user.
                    if (ex != null || serviceConfig == null) {
                        handleIdpAuthError();
                    } else {

                        // Builds an authorization-code request from the client id and redirect URI
                        // in the string resources.
                        net.openid.appauth.AuthorizationRequest.Builder authRequestBuilder = new net.openid.appauth.AuthorizationRequest.Builder(serviceConfig,
                                getResources().getString(R.string.idp_mobile_client), "code",
                                Uri.parse(getResources().getString(R.string.idp_mobile_redirect_uri)));


                        authRequestBuilder.setScope(getResources().getString(R.string.idp_mobile_scope));
                        // The "login" prompt asks the provider to show its login screen rather
                        // than reuse an existing session.
                        authRequestBuilder.setPrompt("login");
                        net.openid.appauth.AuthorizationRequest authRequest = authRequestBuilder.build();

                        // The previous service is disposed before the new one replaces it, so only
                        // one instance is alive at a time.
                        if (authService != null) {
                            authService.dispose();
                        }
                        authService = new net.openid.appauth.AuthorizationService(getContext(), XeropanApplication.IDP_CONFIGURATION);

                        Intent authIntent = authService.getAuthorizationRequestIntent(authRequest);
                        // The request is launched from the hosting activity with IDP_REQUEST_CODE.
                        getXActivity().startActivityForResult(authIntent, BaseLoginFragment.IDP_REQUEST_CODE);
                    }
                }, XeropanApplication.IDP_CONFIGURATION.getConnectionBuilder()
        );

    }
    //endregion IDP METHODS

    //region USERACTION
    @UiThread
    public void setLoginSettings(UserDTO user) {
        // set chosen level to user level
        app.getSettings().setChosenLevel(user.getUserLevel() != null ? user.getUserLevel() : 0);
        // A null level or goal is stored as 0.
        app.getSettings().setChosenGoal(user.getGoal() != null ? user.getGoal() : 0);
        // A content language that was already chosen is kept. Only an empty one is filled in from
        // the learned language code.
        if (app.getContentLanguage().equals("")) {
            // if no content language is selected we will set it to dashboard language for skipping
            app.setContentLanguage(user.getLearnedLanguageCode());
        }
        // Local settings are updated only when the server response includes user settings.
        if(user.getUserSettings() != null) {
            userActionManager.updateLocalSettings(user);
        }
    }
    //endregion USERACTION

}
