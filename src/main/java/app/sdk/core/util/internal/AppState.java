package app.sdk.core.util.internal;

import android.app.ActivityManager;
import android.content.Context;

public final class AppState {
    private AppState() {
    }

    /**
     * Whether this process is not the one the user sees now.
     */
    public static boolean isInBackground(Context context) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
