/*
 * Signs a user in through an OAuth2 identity provider and routes them to the right screen
 * afterwards. startOAuth2Authentication sends the provider's authorization intent with request
 * code IDP_AUTHORIZE_CODE. requestIdpAccessTokenChange turns the returned code into an access
 * token, and exchangeTokenWithServer trades that token for a UserDTO. notifyLoggedIn then stores
 * the user and reports the outcome through the DktRedirectCallback given to bind; in the
 * assignment state it first fetches lesson, class and student in parallel with jdeferred. A
 * different account that is already signed in goes through popups, an optional subscription cancel
 * flow and a full process restart instead. The ids, the state, the callback, authService and the
 * cached cancel result are instance state shared by these steps, so bind must run first and
 * requestIdpAccessTokenChange must run on the same instance that started authorization.
 */
package com.application.xeropan.dkt;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.application.xeropan.R;
import com.application.xeropan.SimpleWebViewActivity_;
import com.application.xeropan.SplashActivity_;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.classroom.model.AssignmentDTO;
import com.application.xeropan.classroom.model.ClassRoomDTO;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.classroom.net.ClassRoomWebServerService;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.dkt.model.DktStateParam;
import com.application.xeropan.error.RecordableError;
import com.application.xeropan.error.RecordableErrorFactory;
import com.application.xeropan.interfaces.DialogCallback;
import com.application.xeropan.models.ClickableTextDelegate;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.responses.SubscriptionCancelResponse;
import com.application.xeropan.modules.LessonManager;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.net.WebServerService;
import com.application.xeropan.presentation.SimpleSuccessCallback;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.RunTask;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.utils.UXDialogManager;
import com.application.xeropan.utils.UserActionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.jdeferred.multiple.OneReject;

import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.TokenRequest;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * AndroidAnnotations creates a new instance of a Default-scope bean at each injection point, so
 * every field below belongs to the holder of that injected instance and is not shared across the
 * app.
 */
@EBean(scope = EBean.Scope.Default)
public class DktRedirectManager {

    /**
     * Application object that holds the signed-in user, access token, student, settings and
     * locale; nearly every step reads or replaces state on it.
     */
    @App
    protected XeropanApplication app;
    @Bean
    protected LessonManager lessonManager;
    @Bean
    protected ClassRoomWebServerService classRoomWebServerService;
    @Bean
    public UserActionManager userActionManager;
    @Bean
    protected WebServerService webServerService;
    @Bean
    protected AnalyticsManager analyticsManager;

    /**
     * Request code passed with the authorization intent to startActivityForResult; the activity's
     * result for this code carries the Intent that requestIdpAccessTokenChange expects.
     */
    public static final int IDP_AUTHORIZE_CODE = 6452;
    /**
     * Compared with SubscriptionCancelResponse.getErrorCode() in showCancelSubscriptionSteps and
     * notifyLoggedInAndRestartAppWithCachedUser to choose texts and the URL for the manual cancel
     * steps.
     */
    public static final int SUBSCRIPTION_STARTED_FROM_IOS = 619;
    public static final int SUBSCRIPTION_CANCEL_FAILED = 620;
    /**
     * Set only when the server answers a cancel request with isSuccess() false; while it is null,
     * notifyLoggedInAndRestartAppWithCachedUser shows nothing.
     */
    private UserDTO cachedUser;
    /**
     * Starts at 0, which matches neither error constant, so until a failed cancel stores a code
     * both switches on it fall through and leave their strings empty.
     */
    private int cachedSubscriptionCancelFailedErrorCode;

    /**
     * Optional hook for showIllegalParentJoinRequest; when the caller passes null, the OK button
     * falls back to notifyLoggedIn with the same user.
     */
    public interface IllegalParentJoinRequestCallback{
        void onSuccess(UserDTO user);
    }

    /**
     * Chooses the routing in notifyLoggedIn and restartApp, and its name() goes into every error
     * log, so bind must never be given a null state or logging and the switch would throw
     * NullPointerException.
     */
    private DktStateParam dktStateParam = DktStateParam.DKT_REDIRECT;
    /**
     * Class id from the redirect; executeGetClassAndAssignmentForDktRedirect overwrites it with
     * the class that the assignment belongs to.
     */
    private String dktClassId;
    private String dktAssignmentId;
    /**
     * Kept as a string and converted with Integer.parseInt, so a non-empty value must be a decimal
     * integer.
     */
    private String dktLessonId;

    /**
     * Set from AssignmentDTO.getId() only when the assignment lookup runs; if the class is fetched
     * directly it stays empty and is passed to the lesson callbacks as it is.
     */
    private String classroomAssignmentId = "";
    /**
     * Created in startOAuth2Authentication and reused in requestIdpAccessTokenChange for the token
     * exchange, so the two calls must happen on the same instance and in that order.
     */
    private AuthorizationService authService;

    /**
     * Stores the redirect inputs that the later asynchronous steps and every error log read; call
     * it before authorizeIdpToken, because a callback left unset silently drops every result.
     */
    public void bind(String classId, String lessonId, String assignmentId, DktStateParam dktStateParam, DktRedirectCallback dktRedirectCallback) {
        this.dktClassId = classId;
        this.dktLessonId = lessonId;
        this.dktAssignmentId = assignmentId;
        this.dktStateParam = dktStateParam;
        this.dktRedirectCallback = dktRedirectCallback;
    }

    /**
     * Drops only the callback; the ids and state stay, and any request still running finishes
     * without notifying anyone because every notification checks for null.
     */
    public void clear() {
        this.dktRedirectCallback = null;
    }

    /**
     * Loads the provider's discovery document asynchronously and, once it arrives, launches the
     * authorization code flow; with a null activity nothing happens and no callback fires.
     */
    protected void startOAuth2Authentication(String idAccessToken, XActivity activity) {
        if(activity != null){
            AuthorizationServiceConfiguration.fetchFromIssuer(
                    Uri.parse(XeropanApplication.IDP_ADDRESS),
                    (serviceConfiguration, ex) -> {
                        net.openid.appauth.AuthorizationRequest authRequest;
                        // An exception or a missing configuration ends sign-in; each exception
                        // field is read only when ex is non-null, and an empty string takes its
                        // place otherwise.
                        if (ex != null || serviceConfiguration == null) {
                            String invitationCode = app.getSignedInUser() != null ? app.getSignedInUser().getInvitationCode() : "";
                            logCustomDktError(
                                    RecordableErrorFactory.createDktOAuthError(
                                            "Something wrong with service configuration!",
                                            ex != null ? ex.errorDescription : "",
                                            ex != null ? ex.error : "",
                                            ex != null ? ex.toString() : "",
                                            invitationCode,
                                            dktAssignmentId,
                                            dktClassId,
                                            dktLessonId,
                                            dktStateParam.name()
                                    )
                            );
                            // A null user makes notifyLoggedIn report AUTH_ERROR to the callback,
                            // so the caller sees a failure instead of waiting.
                            notifyLoggedIn(null);
                        } else {
                            // Response type "code" requests an authorization code; the client id
                            // and redirect URI come from string resources and must match what the
                            // provider has registered.
                            net.openid.appauth.AuthorizationRequest.Builder builder = new net.openid.appauth.AuthorizationRequest.Builder(
                                    serviceConfiguration,
                                    activity.getResources().getString(R.string.idp_mobile_client),
                                    "code",
                                    Uri.parse(activity.getResources().getString(R.string.idp_mobile_redirect_uri))
                            );
                            // The incoming id token travels to the provider as an extra "id_token"
                            // parameter on the authorization request.
                            Map<String, String> additionalParameters = new HashMap<>();
                            additionalParameters.put("id_token",idAccessToken);
                            builder.setScope(activity.getResources().getString(R.string.idp_mobile_scope));
                            // Prompt "login" asks the provider to show its login step again
                            // instead of reusing an existing session silently.
                            builder.setPrompt("login");
                            builder.setAdditionalParameters(additionalParameters);
                            authRequest = builder.build();
                            // AppAuth's AuthorizationService holds resources such as a browser
                            // connection, so the earlier instance is disposed before the field is
                            // replaced.
                            if (authService != null) {
                                authService.dispose();
                            }
                            authService = new AuthorizationService(activity, XeropanApplication.IDP_CONFIGURATION);
                            Intent intent = authService.getAuthorizationRequestIntent(authRequest);

                            // The result comes back to this activity under IDP_AUTHORIZE_CODE and
                            // must then be handed to requestIdpAccessTokenChange.
                            activity.startActivityForResult(intent, IDP_AUTHORIZE_CODE);
                        }
                    }, XeropanApplication.IDP_CONFIGURATION.getConnectionBuilder());
        }
    }

    @Background
    public void requestIdpAccessTokenChange(final XActivity activity, final Intent data) {
        String invitationCode = "";

        // A null activity or Intent returns without logging or any callback, so the caller is left
        // without a result.
        if (activity == null || data == null) return;
        AuthorizationResponse authResponse = AuthorizationResponse.fromIntent(data);

        if (authResponse != null) {
            // Builds the request that trades the authorization code from the response for tokens
            // at the provider's token endpoint.
            TokenRequest tokenExchangeRequest = authResponse.createTokenExchangeRequest();

            // With an access token in the response the flow continues to the server exchange; an
            // exception or a response without a token is logged and reported as AUTH_ERROR.
            authService.performTokenRequest(tokenExchangeRequest, (tokenResponse, exception) -> {
                String accessToken = null;
                if (tokenResponse != null) {
                    accessToken = tokenResponse.accessToken;
                }

                if (accessToken != null) {
                    exchangeTokenWithServer(accessToken, activity);
                } else {
                    logCustomDktError(
                            RecordableErrorFactory
                                    .createDktOAuthError(
                                            "Idp access Token change failed! Token response not contains access token.",
                                            tokenResponse != null ? tokenResponse.toString() : "",
                                            "",
                                            exception != null ? exception.toString() : "",
                                            app.getSignedInUser() != null ? app.getSignedInUser().getInvitationCode() : "",
                                            dktAssignmentId,
                                            dktClassId,
                                            dktLessonId,
                                            dktStateParam.name()
                                    )
                    );
                    notifyLoggedIn(null);
                }
            });
        } else {
            // No authorization response in the Intent, for example when the user closed the
            // provider page, is logged with the Intent's text and reported as AUTH_ERROR.
            invitationCode = app.getSignedInUser() != null ? app.getSignedInUser().getInvitationCode() : "";
            logCustomDktError(
                    RecordableErrorFactory
                            .createDktOAuthError(
                                    "Idp access Token change failed! Auth response in null",
                                    "AuthorizationResponse is null!",
                                    "",
                                    data.toString(),
                                    invitationCode,
                                    dktAssignmentId,
                                    dktClassId,
                                    dktLessonId,
                                    dktStateParam.name())
            );
            notifyLoggedIn(null);
        }
    }

    /**
     * Sends the provider token together with the current locale, the FCM token and the device name
     * to the app server and branches on the UserDTO it returns.
     */
    @Background
    protected void exchangeTokenWithServer(String idpToken, XActivity activity) {
        webServerService.idpAuthentication(
                idpToken,
                app.getCurrentLocale(),
                app.getSettings().getFcmToken(),
                activity.getDeviceName(),
                new Callback<UserDTO>() {
                    @Override
                    public void success(UserDTO user, Response response) {
                        // A null or invalid user ends here: error code 618 shows the parent join
                        // popup, and any other case logs the error and reports AUTH_ERROR.
                        if (user == null || !user.isValid()) {
                            if (user != null
                                    && !user.isValid()
                                    && user.getErrorCode() == 618) {
                                // With a null callback the popup's OK button calls notifyLoggedIn
                                // with this invalid user, which then reports AUTH_ERROR.
                                showIllegalParentJoinRequest(activity, user, null);
                            } else {
                                String errorMessage = "User is not valid!";
                                if (user != null) {
                                    // The try keeps the default text when getErrorMessage() is
                                    // null and calling isEmpty() on it throws.
                                    try {
                                        if (!user.getErrorMessage().isEmpty()) {
                                            errorMessage = user.getErrorMessage();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                logCustomDktError(errorMessage, "/users/idp_authentication");

                                // notifyLoggedIn reports AUTH_ERROR for a null or invalid user, so
                                // this always ends as an auth error.
                                notifyLoggedIn(user);
                            }
                        } else {
                            // A different access token means someone else is already signed in, so
                            // the user must confirm the switch; with nobody signed in or the same
                            // token, the new user is stored at once.
                            if (app.getSignedInUser() != null && !app.getSignedInUser().getAccessToken().equals(user.getAccessToken())) {
                                showDktLinkCredentialErrorPopUp(activity, new DialogCallback() {
                                    @Override
                                    public void onDialogAccepted(SimplePopupHelper simplePopupHelper) {
                                        // A signed-in user who is not a DKT member first sees the
                                        // good-to-know popup, and handleDktUser runs only after
                                        // its button is pressed.
                                        if ((app.getSignedInUser() != null && !app.getSignedInUser().isDktMember())) {
                                            showDktGoodToKnowPopup(activity,
                                                    () -> {
                                                handleDktUser(user, activity);
                                            });
                                        } else {
                                            handleDktUser(user, activity);
                                        }
                                    }

                                    @Override
                                    public void onDialogCanceled() {
                                        // Declining the switch keeps the current account and just
                                        // sends the user to the island.
                                        if (dktRedirectCallback != null) {
                                            dktRedirectCallback.onRedirectToIsland();
                                        }
                                    }
                                });
                            } else {
                                // The stored invitation code is cleared before the user is stored
                                // and routed.
                                app.getSettings().setInvitationCode(null);
                                notifyLoggedIn(user);
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        logCustomDktError(
                                error.getMessage() != null? error.getMessage(): "Retrofit error!",
                                "/users/idp_authentication"
                        );
                        notifyLoggedIn(null);
                    }
                });
    }

    @UiThread
    protected void setLoginSettings(UserDTO user) {
        app.getSettings().setChosenLevel(user.getUserLevel() != null ? user.getUserLevel() : 0);
        app.getSettings().setChosenGoal(user.getGoal() != null ? user.getGoal() : 0);

        if (app.getContentLanguage().equals("")) {
            app.setContentLanguage(user.getLearnedLanguageCode());
        }

        // Local settings are updated only when the server sent user settings, so a missing block
        // keeps the existing local values.
        if (user.getUserSettings() != null) {
            userActionManager.updateLocalSettings(user);
        }
    }

    /**
     * Public entry point for the OAuth2 sign-in; bind should already have supplied the ids, the
     * state and the callback.
     */
    public void authorizeIdpToken(String idToken, XActivity activity) {
        startOAuth2Authentication(idToken, activity);
    }

    /**
     * Receiver of every routing outcome; it is set by bind, cleared by clear, and checked for null
     * before each use.
     */
    private DktRedirectCallback dktRedirectCallback;

    /**
     * Central routing after sign-in: a null or invalid user reports AUTH_ERROR, and a valid one is
     * stored and then routed according to dktStateParam.
     */
    private void notifyLoggedIn(UserDTO user) {
        if (user == null || !user.isValid()) {
            if (dktRedirectCallback != null) {
                dktRedirectCallback.onError(DktRedirectError.AUTH_ERROR);
            }
            return;
        }
        // The token and user must be stored before the switch below. The DKT_REDIRECT branch reads
        // app.getSignedInUser().isRegistered(), and the requests started by fetchLessonAndClassForRedirect
        // read app.getSignedInUser().getId() and app.getAccessToken().
        app.setAccessToken(user.getAccessToken());
        app.setUser(user);
        setLoginSettings(user);

        // DKT_REDIRECT chooses island or onboarding from isRegistered();
        // DKT_REDIRECT_TO_ASSIGNMENT fetches the lesson data first; any other state stores the
        // user without any callback.
        switch (dktStateParam) {
            case DKT_REDIRECT:
                if (app.getSignedInUser().isRegistered()) {
                    if (dktRedirectCallback != null) {
                        dktRedirectCallback.onRedirectToIsland();
                    }
                } else {
                    if (dktRedirectCallback != null) {
                        dktRedirectCallback.onRedirectToOnboarding();
                    }
                }
                break;
            case DKT_REDIRECT_TO_ASSIGNMENT:
                fetchLessonAndClassForRedirect();
                break;
            default:
                break;
        }
    }

    /**
     * Creates a deferred, starts the background class and assignment fetch that will settle it,
     * and returns the deferred itself, since a jdeferred Deferred is also a Promise.
     */
    public Promise<ClassRoomDTO, RetrofitError, Object> getAssignmentAndClassForDktRedirect() {
        final Deferred<ClassRoomDTO, RetrofitError, Object> deferredObject = new DeferredObject<>();

        executeGetClassAndAssignmentForDktRedirect(deferredObject);

        deferredObject.promise();

        return deferredObject;
    }

    /**
     * Same pattern for the lesson; that fetch resolves with null instead of rejecting when the
     * lesson id or the lesson is unusable.
     */
    private Promise<LessonDTO, RetrofitError, Object> getLessonForDktRedirect() {
        final Deferred<LessonDTO, RetrofitError, Object> deferredObject = new DeferredObject<>();

        executeGetLessonForDktRedirect(deferredObject);

        deferredObject.promise();

        return deferredObject;
    }

    /**
     * Same pattern for the signed-in user's student record.
     */
    private Promise<Student, RetrofitError, Object> getStudentById() {
        final DeferredObject<Student, RetrofitError, Object> deferredObject = new DeferredObject<>();

        executeGetStudentById(deferredObject);

        deferredObject.promise();

        return deferredObject;
    }

    /**
     * Runs the three fetches in parallel and routes once all of them settle; the order in which
     * they are added fixes the result indexes 0, 1 and 2 read below.
     */
    public void fetchLessonAndClassForRedirect() {
        List<Promise<?, RetrofitError, ?>> promises = new ArrayList<>();
        // Lesson for redirect
        promises.add(getLessonForDktRedirect());
        // Class and assignment
        promises.add(getAssignmentAndClassForDktRedirect());
        // Student
        promises.add(getStudentById());

        org.jdeferred.impl.DefaultDeferredManager dialogsProgress = new org.jdeferred.impl.DefaultDeferredManager();
        // jdeferred's when() on several promises resolves once every promise resolves, with
        // results in input order, and fails with the first rejection, so one rejection is enough
        // to send the user to the island.
        dialogsProgress.when(promises.toArray(new Promise[promises.size()]))
                .done(results -> {
                    // With no results the user goes to the island instead of the lesson.
                    if (results != null
                            && results.size() != 0) {
                        LessonDTO lesson = null;
                        ClassRoomDTO classRoomDTO = null;

                        // Each result is taken only if it is non-null and of the expected type, so
                        // a lesson that resolved as null leaves lesson null and routing still goes
                        // on.
                        if (results.get(0) != null
                                && results.get(0).getResult() != null
                                && (results.get(0).getResult() instanceof LessonDTO)) {
                            lesson = (LessonDTO) results.get(0).getResult();
                        }

                        if (results.get(1) != null
                                && results.get(1).getResult() != null
                                && (results.get(1).getResult() instanceof ClassRoomDTO)) {
                            classRoomDTO = (ClassRoomDTO) results.get(1).getResult();
                        }

                        if (results.get(2) != null
                                && results.get(2).getResult() != null
                                && (results.get(2).getResult() instanceof Student)) {
                            // The fetched student is stored on the application before any callback
                            // runs.
                            app.setStudent((Student) results.get(2).getResult());
                        }

                        // Registered users go straight to the lesson; unregistered ones go through
                        // onboarding and have the class stored as stuck in class first.
                        if (app.getSignedInUser().isRegistered()) {
                            if (dktRedirectCallback != null) {
                                dktRedirectCallback.onRedirectToLessonWithoutOnboarding(lesson, classRoomDTO, classroomAssignmentId);
                            }
                        } else {
                            if(classRoomDTO != null){
                                app.getSettings().setStuckInClass(classRoomDTO.getId());
                            }

                            if (dktRedirectCallback != null) {
                                dktRedirectCallback.onRedirectToLessonWithOnboarding(lesson, classRoomDTO, classroomAssignmentId);
                            }
                        }
                    } else {
                        if (dktRedirectCallback != null) {
                            dktRedirectCallback.onRedirectToIsland();
                        }
                    }
                }).fail((org.jdeferred.FailCallback<OneReject>) error -> {
                    if (dktRedirectCallback != null) {
                        dktRedirectCallback.onRedirectToIsland();
                    }
        });
    }

    /**
     * Background fetch of the lesson with the numeric dktLessonId; it rejects only on a network
     * failure and resolves with null in every other bad case.
     */
    @Background
    protected void executeGetLessonForDktRedirect(Deferred<LessonDTO, RetrofitError, Object> deferredObject) {
        if (dktLessonId != null && !dktLessonId.isEmpty()) {
            lessonManager.getLesson(Integer.parseInt(dktLessonId), new Callback<LessonDTO>() {
                @Override
                public void success(LessonDTO lessonDTO, Response response) {
                    // The isResolved check keeps a deferred from being resolved twice, which
                    // jdeferred does not allow.
                    if (deferredObject != null && !deferredObject.isResolved()) {
                        if (lessonDTO == null || !lessonDTO.isValid()) {
                            // The endpoint template with the lesson id filled in is built only for
                            // the error log; the try keeps the template if building it fails.
                            String endPoint = "/contents/lesson/{id}/";
                            try {
                                endPoint = "/contents/lesson/{" + dktLessonId + "}/";
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            logCustomDktError("Lesson is null or not valid!", endPoint);
                            // Resolving with null rather than rejecting lets the combined when()
                            // still succeed, so the redirect goes on without a lesson.
                            deferredObject.resolve((LessonDTO) null);
                        } else {
                            deferredObject.resolve(lessonDTO);
                        }
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    if (deferredObject != null && !deferredObject.isRejected()) {
                        String endPoint = "/contents/lesson/{id}/";
                        try {
                            endPoint = "/contents/lesson/{" + dktLessonId + "}/";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        logCustomDktError(
                                retrofitError.getMessage() != null? retrofitError.getMessage(): "Retrofit error!",
                                endPoint
                        );
                        // A network failure rejects the lesson promise, which fails the combined
                        // fetch and sends the user to the island.
                        deferredObject.reject(retrofitError);
                    }
                }
            });
        } else {
            // An empty or missing lesson id is logged and resolved as null, with the same effect
            // as an invalid lesson.
            if (deferredObject != null && !deferredObject.isResolved()) {
                String endPoint = "/contents/lesson/{id}/";
                try {
                    endPoint = "/contents/lesson/{" + dktLessonId + "}/";
                } catch (Exception e) {
                    e.printStackTrace();
                }

                logCustomDktError("DKT lesson id is null or empty!", endPoint);
                deferredObject.resolve((LessonDTO) null);
            }
        }
    }

    /**
     * When a class id is given and no assignment id, the class is fetched directly; otherwise the
     * assignment is looked up by its DKT id to find its class and classroom assignment id.
     */
    @Background
    public void executeGetClassAndAssignmentForDktRedirect(Deferred<ClassRoomDTO, RetrofitError, Object> deferredObject) {
        if (dktClassId != null && !dktClassId.isEmpty() && dktAssignmentId == null) {
            executeGetClassForDktAssignment(deferredObject, dktClassId);
        } else {
            classRoomWebServerService.getAssignmentByDktId(dktAssignmentId, new Callback<AssignmentDTO>() {
                @Override
                public void success(AssignmentDTO assignmentDTO, Response response) {
                    if (assignmentDTO != null) {
                        // Replaces dktClassId with the assignment's class, so later error logs,
                        // restartApp extras and the stuck-in-class setting use this value.
                        dktClassId = assignmentDTO.getBelongsToClass();
                        classroomAssignmentId = assignmentDTO.getId();
                        // A class id is required to continue; without one, the assignment alone
                        // cannot produce a ClassRoomDTO and the promise is rejected.
                        if(dktClassId != null && !dktClassId.isEmpty()){
                            executeGetClassForDktAssignment(deferredObject, dktClassId);
                        } else {
                            if (deferredObject != null && !deferredObject.isRejected()) {
                                String endPoint = "/integration/client/v2/assignmentsByDktId/{dktAssignmentId}";
                                try {
                                    endPoint = "/integration/client/v2/assignmentsByDktId/{" + dktAssignmentId + "}";
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                logCustomDktError(
                                        "Get class and assignment for DktRedirect is not success. ClassId is null or not valid!",
                                        endPoint
                                );
                                // Rejects with a null error; the combined fetch only checks for
                                // failure, so this also ends at the island.
                                deferredObject.reject((RetrofitError) null);
                            }
                        }
                    } else {
                        // A null assignment body is treated like a missing class: it is logged
                        // with the assignment endpoint and rejected.
                        if (deferredObject != null && !deferredObject.isRejected()) {
                            String endPoint = "/integration/client/v2/assignmentsByDktId/{dktAssignmentId}";
                            try {
                                endPoint = "/integration/client/v2/assignmentsByDktId/{" + dktAssignmentId + "}";
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            logCustomDktError(
                                    "Get class and assignment for DktRedirect is not success. Assignment is null!",
                                    endPoint
                            );
                            deferredObject.reject((RetrofitError) null);
                        }
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    // The isRejected check keeps the promise from being rejected twice.
                    if (deferredObject != null && !deferredObject.isRejected()) {
                        String endPoint = "/integration/client/v2/assignmentsByDktId/{dktAssignmentId}";
                        try {
                            endPoint = "/integration/client/v2/assignmentsByDktId/{" + dktAssignmentId + "}";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        logCustomDktError(
                                retrofitError.getMessage() != null? retrofitError.getMessage(): "Retrofit error!",
                                endPoint
                        );
                        deferredObject.reject(retrofitError);
                    }
                }
            });
        }
    }


    /**
     * Fetches the class for the signed-in user's id and settles the same deferred; this needs a
     * signed-in user, which notifyLoggedIn stores before the fetch starts.
     */
    @Background
    public void executeGetClassForDktAssignment(Deferred<ClassRoomDTO, RetrofitError, Object> deferredObject, String classId) {
        classRoomWebServerService.getClassById(app.getSignedInUser().getId(), classId, new Callback<ClassRoomDTO>() {
            @Override
            public void success(ClassRoomDTO classRoomDTO, Response response) {
                if (classRoomDTO != null) {
                    if (deferredObject != null && !deferredObject.isResolved()) {
                        deferredObject.resolve(classRoomDTO);
                    }
                } else {
                    // A null class body is logged with both ids and rejected, which sends the
                    // redirect to the island.
                    if (deferredObject != null && !deferredObject.isRejected()) {
                        String endPoint = "/integration/client/students/{externalId}/classes/{classId}";
                        try {
                            endPoint = "/integration/client/students/{" + app.getSignedInUser().getId() + "}/classes/{" + classId + "}";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        logCustomDktError(
                                "Get class for DktAssignment is not success. ClassroomDTO is null!",
                                endPoint
                        );
                        deferredObject.reject((RetrofitError) null);
                    }
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (deferredObject != null && !deferredObject.isRejected()) {
                    String endPoint = "/integration/client/students/{externalId}/classes/{classId}";
                    try {
                        endPoint = "/integration/client/students/{" + app.getSignedInUser().getId() + "}/classes/{" + classId + "}";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    logCustomDktError(
                            retrofitError.getMessage() != null? retrofitError.getMessage(): "Retrofit error!",
                            endPoint
                    );
                    deferredObject.reject(retrofitError);
                }
            }
        });
    }

    /**
     * After a 500 ms delay, starts the splash screen in a cleared task and then ends the process,
     * so the app starts fresh under the newly stored user.
     */
    private void restartApp() {
        RunTask.statTask(500, () -> {
            switch (dktStateParam){
                case DKT_REDIRECT_TO_ASSIGNMENT:
                    // The assignment state passes its ids as extras along with the redirect
                    // action, so the splash screen in the new task can resume the assignment flow.
                    Intent restart = new Intent(app.getBaseContext(), SplashActivity_.class);
                    restart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    restart.setAction("com.application.xeropan.DKT_REDIRECT");
                    restart.putExtra("class_id", dktClassId);
                    restart.putExtra("lesson_id", dktLessonId);
                    restart.putExtra("dkt_assignment_id", dktAssignmentId);
                    app.getBaseContext().startActivity(restart);
                    break;
                case DKT_REDIRECT:
                    // The plain redirect state starts the splash screen with no extras.
                    SplashActivity_.intent(app.getBaseContext()).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
                    break;
                default:
                    break;
            }
            // exit(0) runs for every state, including the default case where no activity was
            // started.
            Runtime.getRuntime().exit(0);
        });
    }

    /**
     * Switches accounts: a null or invalid user is ignored, and a valid one replaces the current
     * user and student and then restarts the app.
     */
    @UiThread
    public void notifyLoggedInAndRestartApp(UserDTO user) {
        if (user == null || !user.isValid()) {
            return;
        }

        // The old user and student are cleared first; the new user's data is applied 500 ms later
        // on the main looper.
        app.clearUser();
        app.clearStudent();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            app.setUser(user);
            // Marks the account switch as in progress before the locale and content language
            // change to the new user's values.
            app.setAccountSwitchInProgress(true);
            app.changeLocale(user.getLanguageCode());
            app.setLastVisitedIsland(user.getCurrentIsland());
            app.setContentLanguage(user.getLearnedLanguageCode());

            // Only an unregistered user in the assignment state with a known class id gets that
            // class stored as stuck in class, the same rule the lesson redirect uses.
            if (!user.isRegistered() && dktStateParam != null && dktStateParam.equals(DktStateParam.DKT_REDIRECT_TO_ASSIGNMENT)) {
                if(dktClassId != null && !dktClassId.isEmpty()){
                    app.getSettings().setStuckInClass(dktClassId);
                }
            }

            setLoginSettings(user);

            restartApp();
        }, 500);
    }

    /**
     * Starts the cancel request when an activity exists; the retry button of the error dialog
     * calls this method again.
     */
    public void cancelSubscriptionForDkt(UserDTO user, XActivity activity, SimplePopupHelper simplePopupHelper){
        if (activity != null) {
            callCancelSubscription(user, activity, simplePopupHelper);
        }
    }

    /**
     * Background call that cancels the previous subscription: success shows the success popup, a
     * refused cancel caches the user and error code and shows the failure popup, and a network
     * failure shows a retry dialog.
     */
    @Background
    protected void callCancelSubscription(UserDTO user, XActivity activity, SimplePopupHelper simplePopupHelper){
        webServerService.cancelSubscriptionForDkt(new Callback<SubscriptionCancelResponse>() {
            @Override
            public void success(SubscriptionCancelResponse subscriptionCancelResponse, Response response) {
                if(subscriptionCancelResponse.isSuccess()){
                    Log.d("DKT_SUBS","Cancel has succeed");
                    showCancelSubscriptionSuccessPopup(user, activity, simplePopupHelper);

                } else {
                    Log.d("DKT_SUBS","Cancel has failed");
                    // Cached so that notifyLoggedInAndRestartAppWithCachedUser can finish the
                    // account switch after the user comes back from the manual cancel steps.
                    cachedUser = user;
                    cachedSubscriptionCancelFailedErrorCode = subscriptionCancelResponse.getErrorCode();

                    showCancelSubscriptionFailedPopup(user, activity, simplePopupHelper);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Loading is hidden only here; the success paths close the dialog through the
                // popup helper instead.
                activity.hideXLoading();

                activity.handleError(new DialogMessage(error.getMessage(), DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {

                    @Override
                    public void onRetry() {
                        // Retry does nothing once the activity is finishing, so no request starts
                        // for a screen that is closing.
                        if(!activity.isFinishing()){
                            cancelSubscriptionForDkt(user, activity, simplePopupHelper);
                        }
                    }
                }));
            }
        });
    }

    /**
     * Asks a pro user to cancel the previous subscription; the main button passes its helper on
     * without closing it, and the success or failure popup closes it later.
     */
    public void showDktCancelSubscriptionRecommendationPopUp(XActivity activity, DialogCallback dialogCallback){
        if (activity != null) {
            SimplePopupHelper simplePopupHelper = new SimplePopupHelper();

            simplePopupHelper.showUXDialog(
                    activity,
                    new UXDialogManager.Builder()
                            .setTitle(activity.getString(R.string.dkt_cancel_previous_pro_subscription_popup_title))
                            .setTitleBottomPadding(Math.round(activity.getResources().getDimension(R.dimen.Can_not_find_language_popUp_titleBottomPadding)))
                            .setMessage(activity.getString(R.string.dkt_cancel_previous_pro_subscription_popup_message))
                            .setNextButtonText(activity.getString(R.string.dkt_cancel_previous_pro_subscription_popup_main_cta))
                            .setNextButtonTopMargin(Math.round(activity.getResources().getDimension(R.dimen.Can_not_find_language_popUp_nextButtonTopMargin)))
                            .setNextButtonListener(strings -> {
                                if (dialogCallback != null) {
                                    dialogCallback.onDialogAccepted(simplePopupHelper);
                                }
                            })
                            .setCancelButtonText(activity.getString(R.string.dkt_cancel_previous_pro_subscription_popup_cta))
                            .setCancelCallback(() -> {
                                                simplePopupHelper.closeDialogs();
                                    if (dialogCallback != null) {
                                        dialogCallback.onDialogCanceled();
                                    }
                                }
                                        )
                            .build(),
                    false
            );
        }
    }

    /**
     * The HTML message is formatted with the signed-in user's invitation code, so a signed-in user
     * must exist; the callback runs before the dialog closes.
     */
    public void showDktGoodToKnowPopup(XActivity activity, SimpleSuccessCallback successCallback) {
        SimplePopupHelper simplePopupHelper = new SimplePopupHelper();

        simplePopupHelper.showUXDialog(
                activity,
                new UXDialogManager.Builder()
                        .setTitle(activity.getResources().getString(R.string.dkt_login_good_to_know_popup_title))
                        .setHtmlMessage(activity.getResources().getString(R.string.dkt_login_good_to_know_popup_message, app.getSignedInUser().getInvitationCode()))
                        .setNextButtonText(activity.getResources().getString(R.string.next))
                        .setNextButtonListener(strings -> {
                            if (successCallback != null) {
                                successCallback.success();
                            }
                            simplePopupHelper.closeDialogs();
                        })
                        .build(),
                false
        );
    }

    /**
     * Title, message and both button texts switch together, depending on whether the signed-in
     * user is a DKT member; both buttons close the dialog before calling back.
     */
    public void showDktLinkCredentialErrorPopUp(XActivity activity, DialogCallback dialogCallback) {
        if (activity != null) {
            SimplePopupHelper simplePopupHelper = new SimplePopupHelper();

            String title = activity.getString(app.getSignedInUser() != null && app.getSignedInUser().isDktMember()
                    ? R.string.dkt_link_credentials_error_for_dkt_user_title
                    : R.string.dkt_link_credentials_error_title);
            String message = activity.getString(app.getSignedInUser() != null && app.getSignedInUser().isDktMember()
                    ? R.string.dkt_link_credentials_error_for_dkt_user_message
                    : R.string.dkt_link_credentials_error_message);
            String mainText = activity.getString(app.getSignedInUser() != null && app.getSignedInUser().isDktMember()
                    ? R.string.dkt_link_credentials_error_for_dkt_user_main_cta
                    : R.string.dkt_link_credentials_error_main_cta);
            String secondaryText = activity.getString(app.getSignedInUser() != null && app.getSignedInUser().isDktMember()
                    ? R.string.dkt_link_credentials_error_for_dkt_user_secondary_cta
                    : R.string.dkt_link_credentials_error_secondary_cta);

            simplePopupHelper.showUXDialog(
                    activity,
                    new UXDialogManager.Builder()
                            .setTitle(title)
                            .setTitleBottomPadding(Math.round(activity.getResources().getDimension(R.dimen.Can_not_find_language_popUp_titleBottomPadding)))
                            .setMessage(message)
                            .setNextButtonText(mainText)
                            .setNextButtonTopMargin(Math.round(activity.getResources().getDimension(R.dimen.Can_not_find_language_popUp_nextButtonTopMargin)))
                            .setNextButtonListener(strings -> {
                                simplePopupHelper.closeDialogs();
                                if (dialogCallback != null) {
                                    dialogCallback.onDialogAccepted(simplePopupHelper);
                                }
                            })
                            .setCancelButtonText(secondaryText)
                            .setCancelCallback(() -> {
                                        simplePopupHelper.closeDialogs();
                                        if (dialogCallback != null) {
                                            dialogCallback.onDialogCanceled();
                                        }
                                    }
                            )
                            .build(),
                    false
            );
        }
    }

    /**
     * Shows a single OK popup; OK closes it and calls the callback, or notifyLoggedIn with the
     * same user when the callback is null.
     */
    public void showIllegalParentJoinRequest(Context context, UserDTO user, IllegalParentJoinRequestCallback illegalParentJoinRequestCallback){
        String messageStr = null;
        messageStr = context.getString(R.string.dkt_parent_login_error_popup_description);
        SimplePopupHelper simplePopupHelper = new SimplePopupHelper();
        simplePopupHelper.showUXDialog(
                context,
                new UXDialogManager.Builder()
                        .setTitle(context.getString(R.string.illegal_teacher_joinr_request_popup_title))
                        .setMessage(messageStr)
                        .setNextButtonText(context.getResources().getString(R.string.ok))
                        .setNextButtonListener(strings -> {
                            simplePopupHelper.closeDialogs();
                            if(illegalParentJoinRequestCallback != null){
                                illegalParentJoinRequestCallback.onSuccess(user);
                            } else {
                                notifyLoggedIn(user);
                            }
                                })
                        .build(),
                false
        );

    }

    /**
     * After a confirmed switch: a pro non-member is offered the subscription cancel first, any
     * other signed-in user restarts the app with the new user, and with nobody signed in the user
     * goes to normal routing.
     */
    private void handleDktUser(UserDTO user, XActivity activity){
        if (user != null && user.isValid()) {
            if (app.getSignedInUser() != null
                    && app.getSignedInUser().isPro()
                    && !app.getSignedInUser().isDktMember()) {

                showDktCancelSubscriptionRecommendationPopUp(activity, new DialogCallback() {
                    @Override
                    public void onDialogAccepted(SimplePopupHelper simplePopupHelper) {
                        cancelSubscriptionForDkt(user, activity, simplePopupHelper);
                    }

                    @Override
                    public void onDialogCanceled() {
                        // Declining the cancel still switches to the new account.
                        notifyLoggedInAndRestartApp(user);
                    }
                });
            } else if (app.getSignedInUser() != null) {
                notifyLoggedInAndRestartApp(user);
            } else {
                notifyLoggedIn(user);
            }
        } else {
            // An invalid user ends in notifyLoggedIn, which reports AUTH_ERROR.
            notifyLoggedIn(user);
        }
    }

    // Cancel subscription popups
    private void showCancelSubscriptionSuccessPopup(UserDTO user, XActivity activity, SimplePopupHelper simplePopupHelper){
        // Reuses the recommendation popup's helper, so this close removes that popup before the
        // result is shown.
        simplePopupHelper.closeDialogs();
        simplePopupHelper.showUXDialog(
                activity,
                new UXDialogManager.Builder()
                        .setTitle(activity.getResources().getString(R.string.dkt_cancel_previous_pro_subscription_success_popup_title))
                        .setTitleBottomPadding(Math.round(activity.getResources().getDimension(R.dimen.Can_not_find_language_popUp_titleBottomPadding)))
                        .setMessage(activity.getResources().getString(R.string.dkt_cancel_previous_pro_subscription_success_popup_message))
                        .setNextButtonText(activity.getResources().getString(R.string.dkt_cancel_previous_pro_subscription_success_popup_main_cta))
                        .setNextButtonTopMargin(Math.round(activity.getResources().getDimension(R.dimen.Can_not_find_language_popUp_nextButtonTopMargin)))
                        .setClickableTextDelegate(new ClickableTextDelegate(activity.getEmailForSupport(), activity::sendEmail))
                        .setNextButtonListener(strings -> {
                            // After a successful cancel the next button finishes the account
                            // switch through a restart.
                            notifyLoggedInAndRestartApp(user);
                        })
                        .build(),
                false
        );
    }

    /**
     * Failure popup: the main button opens the manual cancel steps, and the secondary button
     * closes the popup and switches the account anyway.
     */
    private void showCancelSubscriptionFailedPopup(UserDTO user, XActivity activity, SimplePopupHelper simplePopupHelper){
        simplePopupHelper.closeDialogs();
        simplePopupHelper.showUXDialog(
                activity,
                new UXDialogManager.Builder()
                        .setTitle(activity.getResources().getString(R.string.dkt_cancel_previous_pro_subscription_popup_failed_title))
                        .setTitleBottomPadding(Math.round(activity.getResources().getDimension(R.dimen.Can_not_find_language_popUp_titleBottomPadding)))
                        .setMessage(activity.getResources().getString(R.string.dkt_cancel_previous_pro_subscription_popup_failed_message))
                        .setNextButtonText(activity.getResources().getString(R.string.dkt_cancel_previous_pro_subscription_popup_failed_main_cta))
                        .setNextButtonTopMargin(Math.round(activity.getResources().getDimension(R.dimen.Can_not_find_language_popUp_nextButtonTopMargin)))
                        .setClickableTextDelegate(new ClickableTextDelegate(activity.getEmailForSupport(), activity::sendEmail))
                        .setNextButtonListener(strings -> {
                            showCancelSubscriptionSteps(activity, simplePopupHelper);
                        })
                        .setCancelButtonText(activity.getResources().getString(R.string.dkt_cancel_previous_pro_subscription_popup_failed_secondary_cta))
                        .setCancelCallback(() -> {
                                    simplePopupHelper.closeDialogs();
                                    notifyLoggedInAndRestartApp(user);
                                }
                        )
                        .build(),
                false
        );
    }

    /**
     * Chooses the web page from the cached error code and opens it for result with request code
     * 5554, with a right-to-left slide; any other code leaves both title and url empty.
     */
    private void showCancelSubscriptionSteps(XActivity activity, SimplePopupHelper simplePopupHelper){
        String title = "";
        String url = "";
        switch (cachedSubscriptionCancelFailedErrorCode){
            case SUBSCRIPTION_STARTED_FROM_IOS:
                title = activity.getResources().getString(R.string.dkt_cancel_subscription_ios_title);
                url = activity.getResources().getString(R.string.dkt_cancel_subscription_ios_url);
                break;
            case SUBSCRIPTION_CANCEL_FAILED:
                title = activity.getResources().getString(R.string.dkt_cancel_subscription_title);
                url = activity.getResources().getString(R.string.dkt_cancel_subscription_url);
                break;
        }

        activity.setOption("survey_complete", 1);
        SimpleWebViewActivity_
                .intent(activity)
                .title(title)
                .url(url)
                .startForResult(5554);

        activity.overridePendingTransition(R.anim.activity_right_to_left_in, R.anim.activity_right_to_left_out);

        // The dialog is closed after the web view starts, so the popup does not stay behind it.
        simplePopupHelper.closeDialogs();
    }

    /**
     * Resumes after the manual cancel steps with the user cached by a failed cancel; the main
     * button restarts with that user, and the secondary button reopens the steps page.
     */
    public void notifyLoggedInAndRestartAppWithCachedUser(XActivity activity) {
        if(cachedUser != null){
            SimplePopupHelper simplePopupHelper = new SimplePopupHelper();
            String message = "";
            // The message matches the cached error code, and any other code leaves it empty.
            switch (cachedSubscriptionCancelFailedErrorCode){
                case SUBSCRIPTION_STARTED_FROM_IOS:
                    message = activity.getResourcesForString().getString(R.string.dkt_cancel_subscription_logged_in_message_ios);
                    break;
                case SUBSCRIPTION_CANCEL_FAILED:
                    message = activity.getResourcesForString().getString(R.string.dkt_cancel_subscription_logged_in_message);
                    break;
            }

            simplePopupHelper.showUXDialog(
                    activity,
                    new UXDialogManager.Builder()
                            .setTitle(activity.getResourcesForString().getString(R.string.dkt_cancel_subscription_logged_in_title))
                            .setMessage(message)
                            .setNextButtonText(activity.getResourcesForString().getString(R.string.dkt_cancel_subscription_logged_in_main_cta))
                            .setNextButtonListener(strings -> {
                                notifyLoggedInAndRestartApp(cachedUser);
                            })
                            .setCancelButtonText(activity.getResourcesForString().getString(R.string.dkt_cancel_subscription_logged_in_secondary_cta))
                            .setCancelCallback(() -> {
                                        simplePopupHelper.closeDialogs();
                                        showCancelSubscriptionSteps(activity, simplePopupHelper);
                                    }
                            )
                            .build(),
                    false
            );
        }
    }

    // Cancel subscription end

    @Background
    public void getStudentById(int studentExternalId, XActivity activity) {
        // Stand-alone background fetch by an explicit external id: success stores the student, and
        // failure is only logged without any callback.
        classRoomWebServerService.getStudentById(studentExternalId, app.getAccessToken(), new Callback<Student>() {
            @Override
            public void success(Student student, Response response) {
                app.setStudent(student);
            }

            @Override
            public void failure(RetrofitError error) {
                String endPoint = "/integration/client/students/{externalId}/me";
                try {
                    endPoint = "/integration/client/students/{" + studentExternalId + "}/me";
                } catch (Exception e) {
                    e.printStackTrace();
                }

                logCustomDktError(
                        error.getMessage() != null? error.getMessage(): "Retrofit error!",
                        endPoint
                );
            }
        });
    }

    /**
     * Background student fetch for the combined redirect, using the signed-in user's id; it
     * resolves with the student as returned and rejects on a network failure.
     */
    @Background
    protected void executeGetStudentById(DeferredObject<Student, RetrofitError, Object> deferredObject) {
        if (app.getSignedInUser() != null) {
            classRoomWebServerService.getStudentById(app.getSignedInUser().getId(), app.getAccessToken(), new Callback<Student>() {
                @Override
                public void success(Student student, Response response) {
                    if (deferredObject != null && !deferredObject.isResolved()) {
                        deferredObject.resolve(student);
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    // A rejection here fails the combined fetch, so a student request failure
                    // sends the redirect to the island even when the lesson and class loaded.
                    if (deferredObject != null && !deferredObject.isRejected()) {
                        String endPoint = "/integration/client/students/{externalId}/me";
                        try {
                            endPoint = "/integration/client/students/{" + app.getSignedInUser().getId() + "}/me";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        logCustomDktError(
                                retrofitError.getMessage() != null? retrofitError.getMessage(): "Retrofit error!",
                                endPoint
                        );
                        deferredObject.reject(retrofitError);
                    }
                }
            });
        }
    }

    /**
     * Every DKT error ends here and is sent to analytics as a non-fatal error.
     */
    private void logCustomDktError(RecordableError error) {
        analyticsManager.logCustomNonFatalError(error);
    }

    /**
     * Adds the current invitation code, ids and state name to the message and endpoint; they are
     * read when logging happens, so dktClassId may already be the assignment's class.
     */
    private void logCustomDktError(String dialogMessage, String endPoint) {
        RecordableError error = RecordableErrorFactory
                .createDktError(
                        dialogMessage,
                        app.getSignedInUser() != null ? app.getSignedInUser().getInvitationCode() : "",
                        endPoint,
                        dktAssignmentId,
                        dktClassId,
                        dktLessonId,
                        dktStateParam.name()
                );
        logCustomDktError(error);
    }

}
