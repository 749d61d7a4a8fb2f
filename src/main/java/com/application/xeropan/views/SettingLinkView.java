package com.application.xeropan.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;

/**
 * A settings row that leads somewhere when tapped: an icon (android:src in the layout), a label
 * (android:text), an optional sub-label, an optional value text on the right, a badge and a check
 * mark for a completed action.
 */
public class SettingLinkView extends LinearLayout {

    private ImageView icon;
    private TextView subLabel;
    private TextView textLabel;
    private View badge;
    private View checkIcon;

    public SettingLinkView(Context context) {
        super(context);
        init(null);
    }

    public SettingLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SettingLinkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.view_setting_link, this);
        icon = findViewById(R.id.icon);
        TextView label = findViewById(R.id.label);
        subLabel = findViewById(R.id.subLabel);
        textLabel = findViewById(R.id.textLabel);
        badge = findViewById(R.id.badge);
        checkIcon = findViewById(R.id.checkIcon);
        // The attribute ids must be in ascending order: src comes before text.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.src, android.R.attr.text});
        icon.setImageDrawable(typedArray.getDrawable(0));
        label.setText(typedArray.getText(1));
        typedArray.recycle();
    }

    public void bindLink(OnClickListener onClickListener) {
        setOnClickListener(onClickListener);
    }

    /**
     * A row for an action the user may already have done: completed shows the check mark.
     */
    public void bindLink(boolean completed, OnClickListener onClickListener) {
        checkIcon.setVisibility(completed ? VISIBLE : GONE);
        setOnClickListener(onClickListener);
    }

    public void bindBagde(boolean visible) {
        badge.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSubLabel(String text) {
        subLabel.setText(text);
        subLabel.setVisibility(VISIBLE);
    }

    public void setSettingsIcon(int iconRes) {
        icon.setImageResource(iconRes);
    }

    /**
     * @param size the icon's width and height in pixels
     */
    public void setSettingIconSize(int size) {
        icon.getLayoutParams().width = size;
        icon.getLayoutParams().height = size;
        icon.requestLayout();
    }

    /**
     * Shows a value on the right of the row. An empty value (for example an empty cache) also
     * makes the row ignore taps.
     */
    public void showTextLabel(String text, boolean empty) {
        textLabel.setText(text);
        textLabel.setVisibility(VISIBLE);
        setEnabled(!empty);
    }

    public TextView getTextLabel() {
        return textLabel;
    }

    public void completeFacebookShare() {
        checkIcon.setVisibility(VISIBLE);
    }
}
