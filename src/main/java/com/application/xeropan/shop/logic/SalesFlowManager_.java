/*
 * Concrete SalesFlowManager that callers obtain through getInstance_: it lazily builds one
 * instance on the application context, wires in the application and web service, and moves
 * executeSendUserAction and executeUserRefresh onto the BackgroundExecutor so their network calls
 * leave the calling thread.
 */
package com.application.xeropan.shop.logic;

import android.content.Context;

import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.enums.UserActionType;
import com.application.xeropan.net.WebServerService_;

import org.jdeferred.Deferred;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

import retrofit.RetrofitError;

public final class SalesFlowManager_ extends SalesFlowManager {

    private Context context_;
    private Object rootFragment_;

    /**
     * Created on the first getInstance_ call and kept afterwards, so the cached state in
     * SalesFlowManager lives as long as this field.
     */
    private static SalesFlowManager_ instance_;

    private SalesFlowManager_(Context context) {
        context_ = context;
    }

    private SalesFlowManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static SalesFlowManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view notifier is set aside during construction and restored afterwards,
            // so building this instance does not attach to whatever view the caller is setting up.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored rather than the one passed in, so the singleton
            // does not keep the requesting component alive.
            instance_ = new SalesFlowManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        app = XeropanApplication_.getInstance();
        webServerService = WebServerService_.getInstance_(context_);
    }

    @Override
    protected void executeSendUserAction(final Deferred<UserDTO, RetrofitError, Object> deferred, final UserActionType type) {
        // Queued with zero delay; any throwable from the request goes to the default uncaught
        // exception handler instead of being lost on the worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SalesFlowManager_.super.executeSendUserAction(deferred, type);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void executeUserRefresh(final Deferred<ProfileDTO, RetrofitError, Object> deferred) {
        // Same background wrapping as executeSendUserAction, applied to the profile refresh.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SalesFlowManager_.super.executeUserRefresh(deferred);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
