/*
 * Shows one of three fixed library functions as a tappable card. bind sets the icon and title from
 * the Type, shows or hides the count badge, and installs a tap handler that reveals the progress
 * bar before calling the caller's listener. The bar stays visible until the caller calls
 * hideProgress. updateBadge refreshes the count later without rebinding.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.models.dto.BadgeInfo;

/**
 * A button of the library screen: the icon and title of its function, a badge with a count of new
 * items, and a progress bar shown from the tap until hideProgress().
 */
public class LibraryButtonView extends FrameLayout {

    /**
     * Each constant pairs a drawable with a string resource, used for the card's icon and title.
     */
    public enum Type {
        EXPRESSION_LEARNER(R.drawable.ic_library_expression_learner, R.string.library_expression_learner),
        TEACH_BOT(R.drawable.ic_library_teach_bot, R.string.library_teach_bot),
        GRAMMAR(R.drawable.ic_library_grammar, R.string.library_grammar);

        private final int iconRes;
        private final int titleRes;

        Type(int iconRes, int titleRes) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
        }
    }

    private ImageView icon;
    private TextView title;
    private TextView badge;
    private View progressBar;

    public LibraryButtonView(Context context) {
        super(context);
        init();
    }

    public LibraryButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LibraryButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_library_button, this);
        icon = findViewById(R.id.icon);
        title = findViewById(R.id.title);
        badge = findViewById(R.id.badge);
        progressBar = findViewById(R.id.progressBar);
    }

    /**
     * A null badgeInfo shows no badge.
     */
    public void bind(Type type, BadgeInfo badgeInfo, OnClickListener onClickListener) {
        icon.setImageResource(type.iconRes);
        title.setText(type.titleRes);
        updateBadge(badgeInfo);
        // The caller's listener is wrapped, so bind needs a non-null onClickListener. The wrapper
        // runs on every tap and shows the progress bar again each time.
        setOnClickListener(view -> {
            progressBar.setVisibility(VISIBLE);
            onClickListener.onClick(view);
        });
    }

    public void updateBadge(BadgeInfo badgeInfo) {
        // A zero or negative count hides the badge, just like a null badgeInfo. For example, a
        // count of 4 shows the text "4".
        if (badgeInfo != null && badgeInfo.getCount() > 0) {
            badge.setText(String.valueOf(badgeInfo.getCount()));
            badge.setVisibility(VISIBLE);
        } else {
            badge.setVisibility(GONE);
        }
    }

    public void hideProgress() {
        progressBar.setVisibility(GONE);
    }

    public void setButtonClickable(boolean clickable) {
        setClickable(clickable);
    }
}
