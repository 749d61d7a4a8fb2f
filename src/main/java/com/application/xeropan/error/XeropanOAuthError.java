package com.application.xeropan.error;

import com.google.firebase.crashlytics.g_2;

/**
 * Marks OAuth failures by type, as created by createDktOAuthError.
 */
public class XeropanOAuthError extends RecordableError {
    public XeropanOAuthError(String errorMessage, g_2 customKeysAndValues) {
        super(errorMessage, customKeysAndValues);
    }

    public XeropanOAuthError(String errorMessage) {
        super(errorMessage);
    }
}
