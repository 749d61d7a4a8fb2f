/*
 * Told when the app enters or leaves the background, and when an activity resumes.
 */
package app.sdk.core.activity.internal;

import android.app.Activity;

public interface LifecycleListener {
    void onBackgroundChanged(boolean background);

    void onActivityResumed(Activity activity);
}
