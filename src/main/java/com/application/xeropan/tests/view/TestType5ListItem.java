package com.application.xeropan.tests.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.xeropan.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * One answer option of a fill-the-gap choosing test. The selected state marks an option already
 * put into a gap, the activated state the option of the gap being edited; the layout's state
 * drawables show them.
 */
@EViewGroup(R.layout.view_test_type_5_list_item)
public class TestType5ListItem extends RelativeLayout {

    @ViewById
    TextView answer;

    public TestType5ListItem(Context context) {
        super(context);
    }

    public TestType5ListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(String answerText) {
        answer.setText(answerText);
    }

    public void makeSelected() {
        setSelected(true);
    }

    public void makeUnselected() {
        setSelected(false);
    }

    public void setHighlighted(boolean highlighted) {
        setActivated(highlighted);
    }
}
