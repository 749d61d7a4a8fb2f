/*
 * Lazily creates and hands out the app's single ClassRoomWebServerService. On the first call it
 * stores the application context, takes the app field from the running application and then calls
 * init; every later call returns that object unchanged.
 */
package com.application.xeropan.classroom.net;

import android.content.Context;

import com.application.xeropan.android.XeropanApplication_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ClassRoomWebServerService_
    extends ClassRoomWebServerService
{

    private Context context_;
    private static ClassRoomWebServerService_ instance_;

    private ClassRoomWebServerService_(Context context) {
        context_ = context;
    }

    /**
     * Built once from the application context, with the view notifier cleared meanwhile.
     */
    public static ClassRoomWebServerService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ClassRoomWebServerService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Null until the application's onCreate has run, since that is where the instance is
        // stored.
        app = XeropanApplication_.getInstance();
        init();
    }

}
