package com.application.xeropan.core;

import androidx.fragment.app.Fragment;

import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.utils.NotificationHelper;
import com.application.xeropan.utils.UserActionManager;
import com.application.xeropan.views.PulseLoadingView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

/**
 * Base of the app's fragments hosted by an XActivity. The loading layer calls go to the host,
 * on the UI thread.
 */
@EFragment
public class XFragment extends Fragment {

    @App
    protected XeropanApplication app;

    @Bean
    protected NotificationHelper notificationHelper;

    @Bean
    protected UserActionManager userActionManager;

    @Bean
    protected XAudioManager audioManager;

    protected boolean bindingStarted;

    /**
     * Runs once the views are bound, before the subclass's own setup: a new view has not been
     * bound to data yet.
     */
    @AfterViews
    protected void setupBase() {
        bindingStarted = false;
    }

    /**
     * The host activity, or null when the fragment is detached or hosted by another activity.
     */
    public XActivity getXActivity() {
        if (getActivity() instanceof XActivity) {
            return (XActivity) getActivity();
        }
        return null;
    }

    protected boolean hasTimeInLessonsLimit() {
        return app.getSignedInUser() != null && app.getSignedInUser().hasTimeInLessonsLimit();
    }

    /**
     * Builds this fragment's views again, so that a shop shows the user's new state (after a
     * purchase).
     */
    protected void resetShop() {
        getParentFragmentManager().beginTransaction().detach(this).attach(this)
                .commitAllowingStateLoss();
    }

    /**
     * Called by the host when the fragment should load and show its data. Subclasses call super
     * first.
     */
    public void startBinding() {
        bindingStarted = true;
    }

    @UiThread
    public void showFullScreenLoading(int fadeInDuration, float alpha) {
        if (getXActivity() != null) {
            getXActivity().showFullScreenLoading(fadeInDuration, alpha);
        }
    }

    /**
     * Without a host the callback is answered at once.
     */
    @UiThread
    public void hideFullScreenLoading(PulseLoadingView.DoneCallback doneCallback, boolean isShowOtherLoadingAfter) {
        if (getXActivity() != null) {
            getXActivity().hideFullScreenLoading(doneCallback, isShowOtherLoadingAfter);
        } else if (doneCallback != null) {
            doneCallback.onDone();
        }
    }

    @UiThread
    public void showXLoading(int fadeInDuration) {
        if (getXActivity() != null) {
            getXActivity().showXLoading(fadeInDuration);
        }
    }

    @UiThread
    public void showXLoading(int fadeInDuration, float alpha) {
        if (getXActivity() != null) {
            getXActivity().showXLoading(fadeInDuration, alpha);
        }
    }

    @UiThread
    public void hideXLoading() {
        hideXLoading(null, true);
    }

    @UiThread
    public void hideXLoading(PulseLoadingView.DoneCallback doneCallback) {
        hideXLoading(doneCallback, true);
    }

    @UiThread
    public void hideXLoading(PulseLoadingView.DoneCallback doneCallback, boolean isShowOtherLoadingAfter) {
        hideFullScreenLoading(doneCallback, isShowOtherLoadingAfter);
    }
}
