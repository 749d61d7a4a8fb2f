/*
 * Builds one checkbox row from its item: visibility, bottom padding, divider, bold text and a
 * clickable part or whole-text click. Ticking writes the state into the current item, then asks
 * the shared RequiredCheckboxesState whether every required box is ticked and enables or disables
 * the dialog's next button to match. bind must come first; reloadData swaps a new item into the
 * same row.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.models.DialogItemWithCheckBoxVM;

/**
 * A checkbox row of a dialog (for example a consent). Ticking it updates its item and then
 * enables the dialog's next button when every required item is ticked, or disables it when not.
 * A clickable part of the text (or the whole text, when no part is named) runs the item's
 * callback.
 */
public class DialogItemWithCheckBoxView extends LinearLayout {

    /**
     * Supplied by the dialog, which knows all its rows; asked after each tick, once the item
     * already holds the new state.
     */
    public interface RequiredCheckboxesState {
        boolean areAllRequiredCheckboxesChecked();
    }

    private View divider;
    private CheckBox checkBox;
    private TextView text;

    private DialogItemWithCheckBoxVM item;
    private UxMainButtonView nextButton;
    private RequiredCheckboxesState requiredCheckboxesState;

    public DialogItemWithCheckBoxView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_dialog_item_with_check_box, this);
        divider = findViewById(R.id.divider);
        checkBox = findViewById(R.id.checkBox);
        text = findViewById(R.id.text);
    }

    public void bind(DialogItemWithCheckBoxVM item, UxMainButtonView nextButton, RequiredCheckboxesState requiredCheckboxesState) {
        this.nextButton = nextButton;
        this.requiredCheckboxesState = requiredCheckboxesState;
        bindItem(item);
    }

    /**
     * Shows another item in this row; the tick stays as it is and is passed on to the new item.
     */
    public void reloadData(DialogItemWithCheckBoxVM newItem) {
        // Needs an earlier bind, since item is null before it; copying the tick onto newItem keeps
        // the row and its data in step.
        newItem.setChecked(item.isChecked());
        bindItem(newItem);
    }

    private void bindItem(DialogItemWithCheckBoxVM item) {
        this.item = item;
        setVisibility(item.isDisabled() ? GONE : VISIBLE);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), item.getBottomPadding());
        divider.setVisibility(item.hasTopDivider() ? VISIBLE : GONE);
        ((ViewGroup.MarginLayoutParams) divider.getLayoutParams()).bottomMargin = item.getDividerBottomMargin();
        text.setTypeface(null, item.isHighlighted() ? Typeface.BOLD : Typeface.NORMAL);
        bindText(item);

        // The old listener is removed before setChecked so that restoring a saved tick neither
        // writes back nor toggles the next button.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setContentDescription(item.getText());
        checkBox.setChecked(item.isChecked());
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Writes to the field, not the bound parameter, so after reloadData ticks land on the
            // newest item.
            this.item.setChecked(isChecked);
            if (requiredCheckboxesState.areAllRequiredCheckboxesChecked()) {
                nextButton.enableButton();
            } else {
                nextButton.disableButton(true);
            }
        });
    }

    private void bindText(DialogItemWithCheckBoxVM item) {
        // Both are reset first so a click handler or link movement left from the previous item
        // does not stay on the text.
        text.setOnClickListener(null);
        text.setMovementMethod(null);
        if (item.getClickableStringCallback() == null) {
            text.setText(item.getText());
        } else if (item.getClickableText() == null || !item.getText().contains(item.getClickableText())) {
            text.setText(item.getText());
            text.setOnClickListener(v -> item.getClickableStringCallback().execute());
        } else {
            SpannableString spannable = new SpannableString(item.getText());
            int start = item.getText().indexOf(item.getClickableText());
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    item.getClickableStringCallback().execute();
                }

                @Override
                public void updateDrawState(TextPaint paint) {
                    super.updateDrawState(paint);
                    // A value of 0 keeps the default link colour set by super.
                    if (item.getClickableStringColorRes() != 0) {
                        paint.setColor(item.getClickableStringColorRes());
                    }
                }
            }, start, start + item.getClickableText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setText(spannable);
            // Without LinkMovementMethod the span would not receive taps.
            text.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
