package com.application.xeropan.utils;

import android.content.Context;
import android.content.Intent;

public final class BadgeUtils {

    private BadgeUtils() {
    }

    /**
     * Shows count on the app's launcher icon (0 clears it), through the badge broadcast that
     * launchers with icon badges listen to.
     */
    public static void setBadge(Context context, int count) {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launcher == null || launcher.getComponent() == null) {
            return;
        }
        Intent badge = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        badge.putExtra("badge_count", count);
        badge.putExtra("badge_count_package_name", context.getPackageName());
        badge.putExtra("badge_count_class_name", launcher.getComponent().getClassName());
        context.sendBroadcast(badge);
    }
}
