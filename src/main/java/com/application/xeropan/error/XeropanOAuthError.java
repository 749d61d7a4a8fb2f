/*
 * A RecordableError subtype, returned by createDktOAuthError, whose constructors pass straight to
 * the parent without changes.
 */
package com.application.xeropan.error;

import com.google.firebase.crashlytics.CustomKeysAndValues;

public class XeropanOAuthError extends RecordableError {
    public XeropanOAuthError(String errorMessage, CustomKeysAndValues customKeysAndValues) {
        super(errorMessage, customKeysAndValues);
    }

    public XeropanOAuthError(String errorMessage) {
        super(errorMessage);
    }
}
