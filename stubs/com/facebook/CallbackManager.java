/*
 * Stand-in for the Facebook SDK's CallbackManager (the Facebook SDK is not served): it hands the
 * SDK's activity results to the SDK. No Facebook screen can run here, so no result is ever the
 * SDK's and every one is left to the caller.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
