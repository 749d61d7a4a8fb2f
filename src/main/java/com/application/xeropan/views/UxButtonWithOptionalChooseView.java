package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.presentation.SimpleSuccessCallback;

/**
 * A main button with an optional second choice under it: a divider (for example "or") and a
 * clickable hint text.
 */
public class UxButtonWithOptionalChooseView extends LinearLayout {

    private UxMainButtonView uxButton;
    private View divider;
    private TextView dividerText;
    private TextView clickableHint;

    public UxButtonWithOptionalChooseView(Context context) {
        super(context);
        init();
    }

    public UxButtonWithOptionalChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UxButtonWithOptionalChooseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.view_ux_button_with_optional_choose, this);
        uxButton = findViewById(R.id.uxButton);
        divider = findViewById(R.id.divider);
        dividerText = findViewById(R.id.dividerText);
        clickableHint = findViewById(R.id.clickableHint);
    }

    public void bind(String title, OnClickListener onClickListener) {
        uxButton.bind(title, onClickListener);
    }

    /**
     * A null hint leaves the hint text as it is; a null hint callback makes the hint do nothing.
     */
    public void bind(String title, OnClickListener onClickListener, String hint, SimpleSuccessCallback onHintClicked) {
        uxButton.bind(title, onClickListener);
        if (hint != null) {
            setClickableHint(hint, onHintClicked);
        }
    }

    public UxMainButtonView getUxButton() {
        return uxButton;
    }

    public void setClickableHint(String hint, SimpleSuccessCallback onHintClicked) {
        clickableHint.setText(hint);
        clickableHint.setOnClickListener(onHintClicked != null ? v -> onHintClicked.success() : null);
    }

    public void setClickableHintVisibility(boolean visible) {
        clickableHint.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setDividerText(String text) {
        dividerText.setText(text);
    }

    public void disableDivider(boolean disable) {
        divider.setVisibility(disable ? GONE : VISIBLE);
    }

    /**
     * @param margin the divider's top and bottom margin in pixels
     */
    public void setDividerMargin(int margin) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) divider.getLayoutParams();
        params.topMargin = margin;
        params.bottomMargin = margin;
        divider.setLayoutParams(params);
    }

    public void setSmallDividerGap() {
        setDividerMargin(Math.round(getResources().getDimension(R.dimen.ux_main_button_divider_gap_small)));
    }

    public void enableButtons() {
        enableButtons(true, true);
    }

    /**
     * Enables the main button, with its enabled style when withEnabledStyle is set, and the hint
     * too when withHint is set.
     */
    public void enableButtons(boolean withEnabledStyle, boolean withHint) {
        uxButton.setEnabled(true);
        if (withEnabledStyle) {
            uxButton.setEnabledStyle();
        }
        if (withHint) {
            clickableHint.setEnabled(true);
        }
    }

    /**
     * Disables the main button, with its disabled style when withDisabledStyle is set, and the
     * hint too when withHint is set.
     */
    public void disableButtons(boolean withDisabledStyle, boolean withHint) {
        uxButton.disableButton(withDisabledStyle);
        if (withHint) {
            clickableHint.setEnabled(false);
        }
    }
}
