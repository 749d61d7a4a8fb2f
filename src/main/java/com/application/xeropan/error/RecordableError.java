package com.application.xeropan.error;

import com.application.xeropan.dkt.XeropanError;
import com.google.firebase.crashlytics.g_2;

/**
 * Error that carries a message plus custom key/value data for crash reporting. Both are fixed at
 * construction.
 */
public class RecordableError extends XeropanError {
    public String getErrorMessage() {
        return errorMessage;
    }

    private String errorMessage;
    private g_2 customKeysAndValues;

    public g_2 getCustomKeysAndValues() {
        return customKeysAndValues;
    }



    public RecordableError(String errorMessage, g_2 customKeysAndValues) {
        super(errorMessage);
        this.errorMessage = errorMessage;
        this.customKeysAndValues = customKeysAndValues;
    }

    /**
     * With no custom data, stores what an empty builder produces rather than null.
     */
    public RecordableError(String errorMessage) {
        super(errorMessage);
        this.errorMessage = errorMessage;
        this.customKeysAndValues = new g_2.a().a();
    }
}
