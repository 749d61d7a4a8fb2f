package com.application.xeropan.views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.models.enums.ExpressionLearnerTab;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * One tab of the expression learner: the tab's title and the number of expressions in it. The
 * tabs share the screen width equally.
 */
@EViewGroup(R.layout.view_expression_learner_tab)
public class ExpressionLearnerTabView extends LinearLayout {

    @ViewById
    TextView tabTitle;
    @ViewById
    TextView tabCounter;

    private final ExpressionLearnerTab tab;
    private final int tabsSize;

    public ExpressionLearnerTabView(Context context, ExpressionLearnerTab tab, int tabsSize) {
        super(context);
        this.tab = tab;
        this.tabsSize = tabsSize;
    }

    @AfterViews
    void init() {
        tabTitle.setText(tab.getTitleRes());
        setMinimumWidth(getResources().getDisplayMetrics().widthPixels / tabsSize);
    }

    public void setTabCounter(int count) {
        tabCounter.setText(String.valueOf(count));
    }

    /**
     * The selected look comes from the children's selected state.
     */
    public void itemSelected(boolean selected) {
        setSelected(selected);
    }
}
