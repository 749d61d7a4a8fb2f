/*
 * Wraps DktRedirectManager so that eight of its methods run on a background thread and two run on
 * the UI thread. Each override simply calls the superclass method with the same arguments. Unlike
 * the session and auth managers, every getInstance_ call builds a fresh object, and init_ fetches
 * its collaborators from their shared instances. Failures in background tasks go to the default
 * uncaught exception handler rather than back to the caller. Every override returns before its
 * work runs, so callers cannot read a result from the call itself.
 */
package com.application.xeropan.dkt;

import android.content.Context;
import android.content.Intent;

import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.classroom.model.ClassRoomDTO;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.classroom.net.ClassRoomWebServerService_;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.modules.LessonManager_;
import com.application.xeropan.net.AnalyticsManager_;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.utils.UserActionManager_;

import org.jdeferred.Deferred;
import org.jdeferred.impl.DeferredObject;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

import retrofit.RetrofitError;

public final class DktRedirectManager_
    extends DktRedirectManager
{

    private Context context_;
    private Object rootFragment_;

    private DktRedirectManager_(Context context) {
        context_ = context;
        init_();
    }

    private DktRedirectManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    /**
     * Returns a new object on every call and never a cached one. Constructing it wires all
     * collaborators at once from the given context.
     */
    public static DktRedirectManager_ getInstance_(Context context) {
        return new DktRedirectManager_(context);
    }

    public static DktRedirectManager_ getInstance_(Context context, Object rootFragment) {
        return new DktRedirectManager_(context, rootFragment);
    }

    /**
     * app comes from the application singleton, and every other collaborator is obtained by
     * passing context_. This must therefore run after context_ is assigned, as both constructors
     * and rebind ensure.
     */
    private void init_() {
        app = XeropanApplication_.getInstance();
        webServerService = WebServerService_.getInstance_(context_);
        classRoomWebServerService = ClassRoomWebServerService_.getInstance_(context_);
        userActionManager = UserActionManager_.getInstance_(context_);
        lessonManager = LessonManager_.getInstance_(context_);
        analyticsManager = AnalyticsManager_.getInstance_(context_);
    }

    /**
     * Swaps the context and re-runs init_, refreshing every collaborator field instead of creating
     * another manager.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    protected void callCancelSubscription(final UserDTO userDTO, final XActivity activity, final SimplePopupHelper simplePopupHelper) {
        // Queued with zero delay. Any Throwable from the superclass call goes to the default
        // uncaught exception handler, not back to the caller.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DktRedirectManager_.super.callCancelSubscription(userDTO, activity, simplePopupHelper);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void exchangeTokenWithServer(final String accessToken, final XActivity activity) {
        // Runs the token exchange off the caller's thread with the same error routing. The caller
        // must not assume the exchange has finished when this returns.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DktRedirectManager_.super.exchangeTokenWithServer(accessToken, activity);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void executeGetClassAndAssignmentForDktRedirect(final Deferred<ClassRoomDTO, RetrofitError, Object> deferred) {
        // The caller's deferred is passed on unchanged and the method returns at once, so that
        // object is the caller's only handle on the background lookup.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DktRedirectManager_.super.executeGetClassAndAssignmentForDktRedirect(deferred);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void executeGetClassForDktAssignment(final Deferred<ClassRoomDTO, RetrofitError, Object> deferred, final String dktClassId) {
        // Uses the same background handoff, with dktClassId captured as a final so the task sees
        // the value given at call time.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DktRedirectManager_.super.executeGetClassForDktAssignment(deferred, dktClassId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void executeGetLessonForDktRedirect(final Deferred<LessonDTO, RetrofitError, Object> deferred) {
        // Background wrapper for the lesson lookup. The deferred is typed for a LessonDTO result
        // and a RetrofitError failure.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DktRedirectManager_.super.executeGetLessonForDktRedirect(deferred);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void executeGetStudentById(final DeferredObject<Student, RetrofitError, Object> deferred) {
        // Unlike its siblings, this takes a concrete DeferredObject rather than the Deferred
        // interface. The object is forwarded as it is to the superclass on the background thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DktRedirectManager_.super.executeGetStudentById(deferred);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void getStudentById(final int userId, final XActivity activity) {
        // Runs the student lookup for userId off the calling thread. The activity is captured and
        // passed on later, so it may no longer be showing when the task runs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DktRedirectManager_.super.getStudentById(userId, activity);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void notifyLoggedInAndRestartApp(final UserDTO user) {
        // Posted to the UI thread with zero delay. Unlike the background overrides, there is no
        // try/catch around the superclass call.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DktRedirectManager_.super.notifyLoggedInAndRestartApp(user);
            }

        }, 0);
    }

    @Override
    public void requestIdpAccessTokenChange(final XActivity activity,final  Intent data) {
        // Hands the activity and the returned Intent to the superclass on a background thread,
        // with the shared error routing.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DktRedirectManager_.super.requestIdpAccessTokenChange(activity, data);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void setLoginSettings(final UserDTO user) {
        // Login settings are applied on the UI thread after a zero-delay post, so callers on any
        // thread may invoke this.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DktRedirectManager_.super.setLoginSettings(user);
            }

        }, 0);
    }

}
