package com.application.xeropan.error;

import com.google.firebase.crashlytics.g_2;

/**
 * Marks audio recording failures by type. All data handling is inherited.
 */
public class XeropanAudioRecordError extends RecordableError {
    public XeropanAudioRecordError(String errorMessage, g_2 customKeysAndValues) {
        super(errorMessage, customKeysAndValues);
    }

    public XeropanAudioRecordError(String errorMessage) {
        super(errorMessage);
    }
}
