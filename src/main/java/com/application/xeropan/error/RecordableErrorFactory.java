package com.application.xeropan.error;

import com.google.firebase.crashlytics.g_2;

public class RecordableErrorFactory {

    /**
     * Returns a RecordableError carrying six custom keys, set in the order listed.
     */
    public static RecordableError createDktError(
            String errorMessage,
            String affectedServiceName,
            String affectedServiceDescription,
            String affectedServiceParams,
            String classCode,
            String lessonCode,
            String solvedHint
    ) {
        g_2.a builder = new g_2.a();
        builder.a("user_id", affectedServiceName);
        builder.a("affected_service", affectedServiceDescription);
        builder.a("dkt_assignment_id", affectedServiceParams);
        builder.a("dkt_class_id", classCode);
        builder.a("dkt_lesson_id", lessonCode);
        builder.a("required_action", solvedHint);

        g_2 c = builder.a();
        return new RecordableError(errorMessage, c);
    }

    /**
     * Builds the data the same way but returns a XeropanOAuthError, so callers can tell OAuth
     * failures apart by type.
     */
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
        g_2.a builder = new g_2.a();
        builder.a("user_id", userId);
        builder.a("error_description", errorDescription);
        builder.a("oauth2_error", oAuthErrorCode);
        builder.a("error_transcript", transcription);
        builder.a("dkt_assignment_id", affectedServiceDescription);
        builder.a("dkt_class_id", affectedServiceParams);
        builder.a("dkt_lesson_id", classCode);
        builder.a("required_action", lessonCode);

        g_2 c = builder.a();
        return new XeropanOAuthError(errorMessage, c);
    }

}
