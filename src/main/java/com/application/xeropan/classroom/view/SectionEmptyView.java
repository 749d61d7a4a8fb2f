/*
 * Row that shows a note for an empty section, inflated from section_empty_view. Once the views are
 * bound, init widens the root to the width returned by UiUtils.getWidth. bind then sets the note
 * text.
 */
package com.application.xeropan.classroom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.utils.UiUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.section_empty_view)
public class SectionEmptyView extends LinearLayout {

    @ViewById
    TextView label;

    @ViewById
    LinearLayout sectionEmptyViewRoot;

    public SectionEmptyView(Context context) {
        super(context);
    }

    public SectionEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SectionEmptyView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @AfterViews
    public void init() {
        // The cast holds because the root is inflated into this LinearLayout, which gives its
        // children LinearLayout.LayoutParams.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sectionEmptyViewRoot.getLayoutParams();
        params.width = UiUtils.getWidth(getContext());
        sectionEmptyViewRoot.setLayoutParams(params);
        // Requests a new layout pass so the changed width takes effect.
        sectionEmptyViewRoot.requestLayout();
    }

    /**
     * Requires label to be bound first, so call it only after inflation.
     */
    public void bind(String note) {
        label.setText(note);
    }
}
