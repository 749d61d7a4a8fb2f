/*
 * Wraps an inflated title and progress bar in a clickable frame; bind sets the title and installs
 * a click handler that, while the progress flag is on, swaps the title for the progress bar and
 * then passes the click on to the caller's listener.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.application.xeropan.R;

/**
 * A button with a title that, unless switched off, shows a progress bar in place of the title
 * once it is clicked.
 */
public class ButtonView extends FrameLayout {

    private TextView title;
    private View progressBar;
    /**
     * Read on every click rather than at bind time, so it can be switched after bind and still
     * take effect.
     */
    private boolean enableProgressBar = true;

    public ButtonView(Context context) {
        super(context);
        init();
    }

    public ButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_button, this);
        title = findViewById(R.id.title);
        progressBar = findViewById(R.id.progressBar);
    }

    public void bind(String text, OnClickListener onClickListener) {
        setText(text);
        // Nothing in this class makes the title visible again, so after a click with the flag on
        // the button keeps showing the progress bar.
        setOnClickListener(view -> {
            if (enableProgressBar) {
                title.setVisibility(INVISIBLE);
                progressBar.setVisibility(VISIBLE);
            }
            onClickListener.onClick(view);
        });
    }

    public void setText(String text) {
        title.setText(text);
    }

    public void setEnableProgressBar(boolean enableProgressBar) {
        this.enableProgressBar = enableProgressBar;
    }
}
