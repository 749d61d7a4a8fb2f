/*
 * Provides the single application-wide NotificationHelper and moves its UI-facing methods onto the
 * main thread. getInstance_ builds the instance once from the application context, then init_
 * fills the dependencies the parent class uses: the application, web service, sales flow manager
 * and resource manager. Every overridden method wraps the parent call in a Runnable and hands it
 * to UiThreadExecutor with an empty id and zero delay, so callers on any thread can use it.
 * Arguments are captured as final and passed through unchanged.
 */
package com.application.xeropan.utils;

import android.content.Context;
import android.view.View;

import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.core.ResourceManager_;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.shop.logic.SalesFlowManager_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NotificationHelper_
    extends NotificationHelper
{

    /**
     * Application context when built by getInstance_, passed to the dependency lookups in init_.
     */
    private Context context_;
    private Object rootFragment_;
    /**
     * Created on the first getInstance_ call and returned unchanged afterwards, whatever context
     * later callers pass.
     */
    private static NotificationHelper_ instance_;

    private NotificationHelper_(Context context) {
        context_ = context;
    }

    public static NotificationHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            // Clearing the current view-change notifier while the singleton and its dependencies
            // are built keeps them from registering with whichever view is being set up; the
            // previous notifier is restored at the end.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Using the application context means the long-lived instance does not hold on to the
            // caller's Activity.
            instance_ = new NotificationHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Must run once right after construction; it fills the inherited dependency fields that the
     * parent's methods use.
     */
    private void init_() {
        app = XeropanApplication_.getInstance();
        webServerService = WebServerService_.getInstance_(context_);
        salesFlowManager = SalesFlowManager_.getInstance_(context_);
        resourceManager = ResourceManager_.getInstance_(context_);
    }

    @Override
    void cancelCallback() {
        // Posting with zero delay queues the parent call on the main thread, so it runs after this
        // method returns, even when called from the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NotificationHelper_.super.cancelCallback();
            }
        }, 0L);
    }

    @Override
    void closeCallback() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NotificationHelper_.super.closeCallback();
            }
        }, 0L);
    }

    @Override
    void navigateToClassroomPage() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NotificationHelper_.super.navigateToClassroomPage();
            }
        }, 0L);
    }

    @Override
    void okCallback() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NotificationHelper_.super.okCallback();
            }
        }, 0L);
    }

    @Override
    public void onClickHandleAndDisableCancelCallback(final View.OnClickListener okCallback, final View okButton) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NotificationHelper_.super.onClickHandleAndDisableCancelCallback(okCallback, okButton);
            }
        }, 0L);
    }

    @Override
    void showInfoBarOnUI() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NotificationHelper_.super.showInfoBarOnUI();
            }
        }, 0L);
    }

    /**
     * The caller's context is captured and passed through, so the message is shown with it rather
     * than with context_.
     */
    @Override
    public void showMessage(final Context context, final boolean isOnlyPushes) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NotificationHelper_.super.showMessage(context, isOnlyPushes);
            }
        }, 0L);
    }

    @Override
    public void showMessageOnce(final Context context, final NotificationDTO notificationDTO, final View.OnClickListener okCallback, final View.OnClickListener cancelCallback) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NotificationHelper_.super.showMessageOnce(context, notificationDTO, okCallback, cancelCallback);
            }
        }, 0L);
    }

    @Override
    public void showMessage(final Context context, final NotificationDTO notificationDTO, final View.OnClickListener okCallback, final View.OnClickListener cancelCallback) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NotificationHelper_.super.showMessage(context, notificationDTO, okCallback, cancelCallback);
            }
        }, 0L);
    }

    /**
     * Alternate constructor that stores a fragment along with the context; it does not call init_.
     */
    private NotificationHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    @Override
    public void showMessage(final Context context, final NotificationDTO notificationDTO) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NotificationHelper_.super.showMessage(context, notificationDTO);
            }
        }, 0L);
    }

    @Override
    public void showMessage(final Context context, final NotificationDTO notificationDTO, final View.OnClickListener inviteListener) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NotificationHelper_.super.showMessage(context, notificationDTO, inviteListener);
            }
        }, 0L);
    }

}
