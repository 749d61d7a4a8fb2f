/*
 * Renders one dropdown row from a DropDownModel. bind sets the title text and lets it resize
 * between two dimensions, shows at most one accessory (check icon, switch or next arrow) and
 * places the title to the start of it. It also hides the separator on the last row and applies the
 * text colour. The @ViewById fields are filled in by the generated subclass after inflation, so
 * bind must not run before that. getModel hands the bound model back to DropDownHelper's click
 * listener.
 */
package com.application.xeropan.ux.dropdown.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.application.xeropan.R;
import com.application.xeropan.ux.dropdown.DropDownHelper;
import com.application.xeropan.ux.dropdown.model.DropDownModel;
import com.application.xeropan.views.AutoResizeTextView;
import com.kyleduo.switchbutton.SwitchButton;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_drop_down_list_item)
public class DropDownListItemView extends RelativeLayout {

    private DropDownModel model;

    @ViewById
    AutoResizeTextView title;
    @ViewById
    ImageView checkIcon;
    @ViewById
    ImageView nextIcon;
    @ViewById
    SwitchButton switchButton;
    @ViewById
    View separator;


    public DropDownListItemView(Context context) {
        super(context);
    }

    public DropDownListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DropDownListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bind(DropDownModel model, DropDownHelper.OnItemClicked onItemClicked, boolean isLast) {
        this.model = model;
        // A non-empty label wins; with label null or "" the resource id is shown, so that id must
        // be valid then.
        if (model.getLabel() != null && !model.getLabel().isEmpty()) {
            title.setText(model.getLabel());
        } else {
            title.setText(model.getStringResId());
        }
        title.setMinTextSize(getResources().getDimension(R.dimen._7sdp));
        title.setMaxTextSize(getResources().getDimension(R.dimen._14sdp));
        // Sizes are set before resizeText so it works within the new range.
        title.resizeText();

        if (model.getSelection() != null) {
            // An unchecked checkbox falls through both branches and gets no accessory and no
            // layout rule.
            if (model.getSelection().isCheckbox() && model.getSelection().isChecked()) {
                checkIcon.setVisibility(VISIBLE);
                ((LayoutParams) title.getLayoutParams()).addRule(START_OF, R.id.checkIcon);
            } else if (model.getSelection().isRadioButton()) {
                ((LayoutParams) title.getLayoutParams()).addRule(START_OF, R.id.switchButton);
                switchButton.setVisibility(VISIBLE);
                switchButton.setChecked(model.getSelection().isChecked());
                // Toggling reports the model through the same callback, but this path does not
                // dismiss the popup itself.
                switchButton.setOnCheckedChangeListener((compoundButton, b) -> onItemClicked.onItemClicked(model));
            }
        } else if (model.isHasNext()) {
            nextIcon.setVisibility(VISIBLE);
            ((LayoutParams) title.getLayoutParams()).addRule(START_OF, R.id.nextIcon);
        }
        // Only the last row drops its divider, so no line is drawn below the list.
        if (isLast) {
            separator.setVisibility(GONE);
        } else {
            separator.setVisibility(VISIBLE);
        }
        if (model.getTextColor() != 0) {
            title.setTextColor(ContextCompat.getColor(getContext(), model.getTextColor()));
        }
    }

    public DropDownModel getModel() {
        return model;
    }
}
