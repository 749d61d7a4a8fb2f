/*
 * Static helpers that pack DKT context strings into Crashlytics custom keys and wrap them, with
 * the message, in a RecordableError. Each helper builds a fresh key set per call, so returned
 * errors share no state.
 */
package com.application.xeropan.error;

import com.google.firebase.crashlytics.CustomKeysAndValues;

public class RecordableErrorFactory {

    public static RecordableError createDktError(
            String errorMessage,
            String affectedServiceName,
            String affectedServiceDescription,
            String affectedServiceParams,
            String classCode,
            String lessonCode,
            String solvedHint
    ) {
        CustomKeysAndValues.Builder builder = new CustomKeysAndValues.Builder();
        // Keys follow the argument position, not the parameter name: affectedServiceName is stored
        // as user_id, affectedServiceDescription as affected_service, and affectedServiceParams as
        // dkt_assignment_id.
        builder.putString("user_id", affectedServiceName);
        builder.putString("affected_service", affectedServiceDescription);
        builder.putString("dkt_assignment_id", affectedServiceParams);
        builder.putString("dkt_class_id", classCode);
        builder.putString("dkt_lesson_id", lessonCode);
        builder.putString("required_action", solvedHint);

        CustomKeysAndValues c = builder.build();
        return new RecordableError(errorMessage, c);
    }

    public static RecordableError createDktOAuthError(
            String errorMessage,
            String errorDescription,
            String oAuthErrorCode,
            String transcription,
            String userId,
            String affectedServiceDescription,
            String affectedServiceParams,
            String classCode,
            String lessonCode
    ) {
        CustomKeysAndValues.Builder builder = new CustomKeysAndValues.Builder();
        // Here, too, position decides the key: affectedServiceDescription goes to
        // dkt_assignment_id, affectedServiceParams to dkt_class_id, classCode to dkt_lesson_id and
        // lessonCode to required_action.
        builder.putString("user_id", userId);
        builder.putString("error_description", errorDescription);
        builder.putString("oauth2_error", oAuthErrorCode);
        builder.putString("error_transcript", transcription);
        builder.putString("dkt_assignment_id", affectedServiceDescription);
        builder.putString("dkt_class_id", affectedServiceParams);
        builder.putString("dkt_lesson_id", classCode);
        builder.putString("required_action", lessonCode);

        CustomKeysAndValues c = builder.build();
        // The result is declared as RecordableError but is a XeropanOAuthError, so callers can
        // distinguish it with instanceof.
        return new XeropanOAuthError(errorMessage, c);
    }

}
