/*
 * A RecordableError subtype whose two constructors pass straight to the parent, letting
 * audio-recording failures be distinguished by type.
 */
package com.application.xeropan.error;

import com.google.firebase.crashlytics.CustomKeysAndValues;

public class XeropanAudioRecordError extends RecordableError {
    public XeropanAudioRecordError(String errorMessage, CustomKeysAndValues customKeysAndValues) {
        super(errorMessage, customKeysAndValues);
    }

    public XeropanAudioRecordError(String errorMessage) {
        super(errorMessage);
    }
}
