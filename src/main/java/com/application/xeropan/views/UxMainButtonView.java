package com.application.xeropan.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.xeropan.R;

/**
 * The main call-to-action button: a title (and an optional icon) on a background, with a loading
 * state and a checked state. Clicks go to the listener given to bind(); a disabled button ignores
 * them. In a layout, android:text gives the title and android:src the icon.
 */
public class UxMainButtonView extends FrameLayout {

    private static final int TITLE_SLIDE_ANIM_TIME = 150;

    public enum SlideDirection {
        LEFT,
        RIGHT
    }

    public interface UxMainButtonTitleLineCounterManager {
        void onLineCount(int lineCount);
    }

    private View button;
    private TextView title;
    private ImageView icon;
    private View progressBar;
    private View checkIcon;
    private boolean inLoadingState;

    public UxMainButtonView(Context context) {
        super(context);
        init(null);
    }

    public UxMainButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public UxMainButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.view_ux_main_button, this);
        button = findViewById(R.id.button);
        title = findViewById(R.id.title);
        icon = findViewById(R.id.icon);
        progressBar = findViewById(R.id.progressBar);
        checkIcon = findViewById(R.id.checkIcon);
        // The attribute ids must be in ascending order: src comes before text.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.src, android.R.attr.text});
        if (typedArray.hasValue(0)) {
            icon.setImageDrawable(typedArray.getDrawable(0));
            icon.setVisibility(VISIBLE);
        }
        if (typedArray.hasValue(1)) {
            title.setText(typedArray.getText(1));
        }
        typedArray.recycle();
    }

    public void bind(String title, OnClickListener onClickListener) {
        if (title != null) {
            setTitle(title);
        }
        bind(onClickListener);
    }

    public void bind(OnClickListener onClickListener) {
        setOnClickListener(onClickListener);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    /**
     * @param size the text size in pixels
     */
    public void setTextSize(float size) {
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setIncludeFontPadding(boolean includeFontPadding) {
        title.setIncludeFontPadding(includeFontPadding);
    }

    public void setIconSize(int dimenRes) {
        int size = Math.round(getResources().getDimension(dimenRes));
        icon.getLayoutParams().width = size;
        icon.getLayoutParams().height = size;
        icon.requestLayout();
    }

    /**
     * Reports the title's line count once the title has been laid out.
     */
    public void getButtonTitleLineCount(UxMainButtonTitleLineCounterManager manager) {
        title.post(() -> manager.onLineCount(title.getLineCount()));
    }

    public void enableButton() {
        setEnabled(true);
        setEnabledStyle();
    }

    /**
     * Stops the button taking clicks; with withDisabledStyle it also looks disabled.
     */
    public void disableButton(boolean withDisabledStyle) {
        setEnabled(false);
        if (withDisabledStyle) {
            setDisabledStyle();
        }
    }

    /**
     * The background's look follows its own enabled state, separate from whether the button takes
     * clicks.
     */
    public void setEnabledStyle() {
        button.setEnabled(true);
    }

    public void setDisabledStyle() {
        button.setEnabled(false);
    }

    public void setProgressBarVisibility(boolean visible) {
        progressBar.setVisibility(visible ? VISIBLE : GONE);
        title.setVisibility(visible ? INVISIBLE : VISIBLE);
    }

    /**
     * Shows the progress bar in place of the title and ignores clicks until the loading finishes.
     */
    public void setForLoading() {
        inLoadingState = true;
        setProgressBarVisibility(true);
        setEnabled(false);
    }

    public boolean isInLoadingState() {
        return inLoadingState;
    }

    /**
     * Ends the loading state; a non-null title replaces the current one.
     */
    public void finishButtonLoading(String title) {
        inLoadingState = false;
        if (title != null) {
            setTitle(title);
        }
        setProgressBarVisibility(false);
        setEnabled(true);
    }

    /**
     * Back to the normal, enabled state: no loading, no check mark.
     */
    public void resetButton() {
        inLoadingState = false;
        setProgressBarVisibility(false);
        checkIcon.setVisibility(GONE);
        enableButton();
    }

    /**
     * Shows the check mark, for an action that is already done, and ignores clicks.
     */
    public void setButtonChecked() {
        checkIcon.setVisibility(VISIBLE);
        setEnabled(false);
    }

    /**
     * Slides the current title out in the given direction, then slides the new one in from the
     * opposite side.
     */
    public void changeTitleWithSlideAnim(String newTitle, SlideDirection direction) {
        float distance = direction == SlideDirection.LEFT ? -getWidth() : getWidth();
        title.animate().cancel();
        title.animate()
                .translationX(distance)
                .alpha(0f)
                .setDuration(TITLE_SLIDE_ANIM_TIME)
                .withEndAction(() -> {
                    setTitle(newTitle);
                    title.setTranslationX(-distance);
                    title.animate()
                            .translationX(0f)
                            .alpha(1f)
                            .setDuration(TITLE_SLIDE_ANIM_TIME);
                });
    }
}
