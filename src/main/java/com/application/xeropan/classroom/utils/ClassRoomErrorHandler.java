/*
 * Turns a failed classroom request into either a bus event or an error dialog. The four-argument
 * handleError reads the raw response body and parses it with the shared Gson as a ClassRoomError.
 * It then posts the ServiceBus event that matches the error type. If the body is missing, empty or
 * not valid JSON, it falls back to handleException instead. That method closes open popups and
 * shows an error dialog whose retry and cancel actions call back into the caller and
 * ClassRoomDataHolder.
 */
package com.application.xeropan.classroom.utils;

import com.application.xeropan.classroom.model.AlreadyClassMemberEvent;
import com.application.xeropan.classroom.model.ClassRoomError;
import com.application.xeropan.classroom.model.ClassroomServiceTimeoutEvent;
import com.application.xeropan.classroom.model.InvalidInvitationTokenEvent;
import com.application.xeropan.classroom.model.StudentLimitExceededEvent;
import com.application.xeropan.classroom.model.StudentNotFoundEvent;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.event.StudentNotFoundInClassEvent;
import com.application.xeropan.interfaces.ClassroomRetryCallback;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.GsonProvider;
import com.google.gson.JsonSyntaxException;

import org.androidannotations.annotations.EBean;

import retrofit.RetrofitError;
import retrofit.mime.TypedByteArray;

@EBean(scope = EBean.Scope.Singleton)
public class ClassRoomErrorHandler {
    /**
     * Overload for requests with no invitation token; it passes an empty token, which only the
     * student-limit event carries.
     */
    public static void handleError(RetrofitError retrofitError, XActivity activity, ClassroomRetryCallback retryCallback) {
        handleError(retrofitError, "", activity, retryCallback);
    }

    /**
     * The dialog appears only when both the activity and its popup helper exist; otherwise nothing
     * is shown. The message is the cause's toString, or empty when there is no cause.
     */
    private static void handleException(RetrofitError retrofitError, XActivity activity, ClassroomRetryCallback retryCallback) {
        if (activity != null && activity.getSimplePopupHelper() != null) {
            activity.getSimplePopupHelper().closeDialogs();
            String errorMessage = retrofitError != null && retrofitError.getCause() != null ? retrofitError.getCause().toString() : "";
            activity.handleError(new DialogMessage(errorMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {

                // Dismissing the dialog also wipes the shared classroom data through
                // ClassRoomDataHolder.clear.
                @Override
                public void onCancel() {
                    super.onCancel();
                    ClassRoomDataHolder.clear();
                }

                // Retry re-runs the request through the callback only if the activity is not
                // finishing and a callback was supplied.
                @Override
                public void onRetry() {
                    if (!activity.isFinishing() && retryCallback != null) {
                        retryCallback.onRetryRequest();
                    }
                }
            }));
        }
    }

    public static void handleError(RetrofitError retrofitError, String invitationToken, XActivity activity, ClassroomRetryCallback retryCallback) {
        try {
            // A network failure has no response or body, so this line throws NullPointerException,
            // which routes to the dialog fallback.
            String responseBody = new String(((TypedByteArray) retrofitError.getResponse().getBody()).getBytes());
            // Gson returns null for an empty body, so the switch below throws
            // NullPointerException; a null type does the same. Malformed JSON throws
            // JsonSyntaxException. All three cases lead to the dialog fallback.
            ClassRoomError classRoomError = GsonProvider.getGson().fromJson(responseBody, ClassRoomError.class);

            // Error types not listed here post no event and show no dialog.
            switch (classRoomError.getType()) {
                case STUDENT_LIMIT_EXCEEDED:
                    ServiceBus.triggerEvent(new StudentLimitExceededEvent(invitationToken));
                    break;

                case ALREADY_MEMBER:
                    ServiceBus.triggerEvent(new AlreadyClassMemberEvent());
                    break;

                case WAITFOR_SERVICES:
                    ServiceBus.triggerEvent(new ClassroomServiceTimeoutEvent());
                    break;

                case STUDENT_NOT_FOUND:
                    ServiceBus.triggerEvent(new StudentNotFoundEvent());
                    break;

                case STUDENT_NOT_FOUND_IN_CLASS:
                    ServiceBus.triggerEvent(new StudentNotFoundInClassEvent());
                    break;

                case INVITATION_TOKEN_NOT_VALID:
                    ServiceBus.triggerEvent(new InvalidInvitationTokenEvent());
                    break;
            }
        } catch (NullPointerException | IllegalStateException | JsonSyntaxException parseException) {
            handleException(retrofitError, activity, retryCallback);
        } catch (Exception e) {
        }
    }
}
