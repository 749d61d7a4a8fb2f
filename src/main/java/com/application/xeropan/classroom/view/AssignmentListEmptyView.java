/*
 * Placeholder for an assignment list with no items, showing a title and a description from the
 * assignment_list_empty_view layout. Both labels are injected once the layout is inflated. After
 * that, bind fills them with the given text.
 */
package com.application.xeropan.classroom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.application.xeropan.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.assignment_list_empty_view)
public class AssignmentListEmptyView extends ConstraintLayout {

    @ViewById
    TextView titleLabel;

    @ViewById
    TextView descriptionLabel;

    public AssignmentListEmptyView(Context context) {
        super(context);
    }

    /**
     * The label fields stay null until the layout has been inflated and bound, so calling this
     * earlier throws NullPointerException.
     */
    public void bind(String title, String description) {
        titleLabel.setText(title);
        descriptionLabel.setText(description);
    }

    public AssignmentListEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AssignmentListEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
