package com.application.xeropan.fragments;

import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.application.xeropan.dkt.AuthProviderManager;
import com.application.xeropan.interfaces.DialogCallback;
import com.application.xeropan.presentation.SimpleSuccessCallback;
import com.application.xeropan.views.UxMainButtonView;

/**
 * Base of the screens with the login panel: a header, an optional description, the login
 * buttons, a footer text and an optional close button. Subclasses hand over their views and
 * texts; initBaseAuthFragment sets the panel up from them once the views are bound.
 */
public abstract class BaseAuthFragment extends BaseLoginFragment {

    protected abstract AuthProviderManager getAuthProviderManager();

    protected abstract ConstraintLayout getContentRoot();

    protected abstract LinearLayout getButtonContainer();

    protected abstract ImageView getCloseButton();

    protected abstract TextView getHeaderLabel();

    protected abstract String getHeader();

    protected abstract int getHeaderTextSize();

    protected abstract TextView getDescriptionLabel();

    protected abstract String getDescription();

    protected abstract TextView getFooterText();

    protected abstract UxMainButtonView getLastButton();

    protected abstract void setLastButton(UxMainButtonView lastButton);

    protected abstract void setButtonHeight(int buttonHeight);

    protected abstract void setOnClickListenerForFooterText();

    protected abstract Boolean showCloseButton();

    protected abstract boolean getOpenedByDefault();

    protected abstract void googleLogin();

    protected abstract void facebookLogin();

    /**
     * Starts the login through the identity provider; with a callback, the DKT credential popup
     * is shown first.
     */
    protected void dktLogin(DialogCallback dialogCallback) {
        startIdpAuthenticationFlow(dialogCallback);
    }

    /**
     * The content paddings keep the layout's values unless a subclass gives its own.
     */
    protected int getContentPaddingStart() {
        return getContentRoot().getPaddingStart();
    }

    protected int getContentPaddingTop() {
        return getContentRoot().getPaddingTop();
    }

    protected int getContentPaddingEnd() {
        return getContentRoot().getPaddingEnd();
    }

    protected int getContentPaddingBottom() {
        return getContentRoot().getPaddingBottom();
    }

    /**
     * Whether the panel keeps the bordered background of its layout.
     */
    protected boolean getShowBorder() {
        return true;
    }

    public void openContainer() {
        getContentRoot().setVisibility(View.VISIBLE);
    }

    public void closeContainer(SimpleSuccessCallback simpleSuccessCallback) {
        getContentRoot().setVisibility(View.GONE);
        if (simpleSuccessCallback != null) {
            simpleSuccessCallback.success();
        }
    }

    /**
     * Sets the panel up from the subclass's views and texts. A panel not opened by default is
     * closed once it has been laid out.
     */
    protected void initBaseAuthFragment() {
        getHeaderLabel().setText(getHeader());
        getHeaderLabel().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(getHeaderTextSize()));

        String description = getDescription();
        if (description == null) {
            getDescriptionLabel().setVisibility(View.GONE);
        } else {
            getDescriptionLabel().setText(description);
            getDescriptionLabel().setVisibility(View.VISIBLE);
        }

        getCloseButton().setVisibility(showCloseButton() ? View.VISIBLE : View.GONE);

        ConstraintLayout contentRoot = getContentRoot();
        contentRoot.setPaddingRelative(getContentPaddingStart(), getContentPaddingTop(), getContentPaddingEnd(), getContentPaddingBottom());
        if (!getShowBorder()) {
            contentRoot.setBackground(null);
        }

        // The last login button of the container; its laid-out height is handed over for the
        // subclasses that reveal it later.
        LinearLayout buttonContainer = getButtonContainer();
        for (int i = buttonContainer.getChildCount() - 1; i >= 0; i--) {
            View child = buttonContainer.getChildAt(i);
            if (child instanceof UxMainButtonView && child.getVisibility() == View.VISIBLE) {
                UxMainButtonView lastButton = (UxMainButtonView) child;
                setLastButton(lastButton);
                lastButton.post(() -> setButtonHeight(lastButton.getHeight()));
                break;
            }
        }

        setOnClickListenerForFooterText();

        if (!getOpenedByDefault()) {
            contentRoot.post(() -> {
                if (isAdded()) {
                    closeContainer(null);
                }
            });
        }
    }
}
