/*
 * An error that carries its message together with a set of Crashlytics custom keys. The
 * single-argument constructor supplies an empty built key set, so getCustomKeysAndValues() is
 * never null on that path.
 */
package com.application.xeropan.error;

import com.application.xeropan.dkt.XeropanError;
import com.google.firebase.crashlytics.CustomKeysAndValues;

public class RecordableError extends XeropanError {
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Also kept here, separately from the message passed to the superclass, so getErrorMessage()
     * returns exactly the constructor argument.
     */
    private String errorMessage;
    private CustomKeysAndValues customKeysAndValues;

    public CustomKeysAndValues getCustomKeysAndValues() {
        return customKeysAndValues;
    }



    public RecordableError(String errorMessage, CustomKeysAndValues customKeysAndValues) {
        super(errorMessage);
        this.errorMessage = errorMessage;
        this.customKeysAndValues = customKeysAndValues;
    }

    public RecordableError(String errorMessage) {
        super(errorMessage);
        this.errorMessage = errorMessage;
        this.customKeysAndValues = new CustomKeysAndValues.Builder().build();
    }
}
