/*
 * Shows a full-screen popup whose title and message come from fragment arguments, with a main
 * action that starts the OAuth2 sign-in inherited from BaseLoginFragment and a secondary action
 * that logs the user out through LogOutManager. Once views are bound, init fills the texts, sizes
 * notchContainer once on its first layout pass, binds both button actions and sets the inherited
 * forSchoolYearChange flag. A valid login while hosted in BaseIslandActivity stores the user and,
 * 100 ms later, asks that activity to hide the popup. A cancelled result for request code 6451
 * takes the main button out of its loading state.
 */
package com.application.xeropan.shop.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.core.LogOutManager;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.fragments.BaseLoginFragment;
import com.application.xeropan.game.BaseIslandActivity;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.UxButtonWithOptionalChooseView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_full_screen_blocker_popup)
public class FullScreenBlockerPopupFragment extends BaseLoginFragment {

    /**
     * Both texts default to an empty string, which stays in place whenever the matching argument
     * key is absent.
     */
    @FragmentArg
    protected String title = "";
    @FragmentArg
    protected String message = "";

    @ViewById
    protected FrameLayout notchContainer;
    @ViewById
    protected UxButtonWithOptionalChooseView dktLoginButton;
    @ViewById
    protected TextView popupTitle;
    @ViewById
    protected TextView popupMessage;

    @Bean
    protected LogOutManager logOutManager;

    @AfterViews
    protected void init() {
        popupTitle.setText(title);
        popupMessage.setText(message);
        // The listener removes itself on its first call, so the height is adjusted only once; the
        // null check covers a layout pass that arrives after onDestroyView has cleared the field.
        notchContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (notchContainer != null) {
                    notchContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (UiUtils.hasNotch(getActivity())) {
                        // The existing layout params are changed in place, so requestLayout is
                        // needed for the new height to take effect.
                        notchContainer.getLayoutParams().height = UiUtils.getNotchHeight(getActivity());
                        notchContainer.requestLayout();
                    }
                }
            }
        });

        // The first label and listener drive sign-in and the second label and callback drive
        // logout.
        dktLoginButton.bind(getResources().getString(R.string.school_year_change_main_cta), view -> {
            startIdpAuth();
        }, getResources().getString(R.string.school_year_change_secondary_cta), () -> {
            logOut();
        });
        forSchoolYearChange = true;
    }

    private void logOut() {
        // After clear() has nulled the manager, logout does nothing.
        if(logOutManager != null) {
            logOutManager.clearUserAndLogOut(getXActivity(), this, () -> {
                // The callback can run after the fragment is detached, so the loading overlay is
                // shown only while it is still added.
                if (isAdded()) {
                    showXLoading();
                }
            });
        }

    }

    private void showXLoading() {
        if (getXActivity() != null) {
            getXActivity().showXLoading(0, 0.5f);
        }
    }

    private void startIdpAuth() {
        // The button enters its loading state before the OAuth2 flow starts, and onActivityResult
        // resets it only when that flow is cancelled.
        if (isAdded()) {
            dktLoginButton.getUxButton().setForLoading();
            startOAuth2Authentication();
        }
    }

    @Override
    public void notifyLoggedIn(UserDTO user) {
        // The user is stored only when the host is a BaseIslandActivity and the user is non-null
        // and valid; in every other case the call has no effect.
        if (getXActivity() instanceof BaseIslandActivity && user != null && user.isValid()) {
            app.setUser(user);
            new Handler().postDelayed(() -> {
                // The host is checked again because the fragment may have been detached during the
                // 100 ms delay.
                if (getXActivity() != null && getXActivity() instanceof BaseIslandActivity) {
                    ((BaseIslandActivity) getXActivity()).hideBlockerPopup();
                }
            }, 100);
        }
    }

    @Override
    public void handleLinkCredentialError(final String errorMessage) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a cancelled result for request code 6451 resets the button; any other code or
        // result leaves it in its current state.
        if(requestCode == 6451 && resultCode == Activity.RESULT_CANCELED) {
            dktLoginButton.getUxButton().resetButton();
        }
    }

    public void clear() {
        // Clearing and nulling the manager turns any later logOut call into a no-op.
        if(logOutManager != null) {
            logOutManager.clear();
        }
        logOutManager = null;
    }

    @Override
    public XActivity getXActivity() {
        // Returns null when the fragment is detached or its host is not an XActivity, so callers
        // in this class check for null first.
        if(getActivity() instanceof XActivity) {
            return ((XActivity) getActivity());
        }
        return null;
    }
}
