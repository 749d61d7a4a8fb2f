package com.application.xeropan.fragments;

import androidx.fragment.app.Fragment;

import com.application.xeropan.interfaces.ExpressionTabController;
import com.application.xeropan.models.enums.ExpressionLearnerTab;
import com.application.xeropan.models.enums.ExpressionLearnerType;

import org.androidannotations.annotations.EFragment;

/**
 * One tab of the expression learner: the expressions of a group, optionally of one category. The
 * hosting screen binds the tab when it is selected and marks every tab stale after a change.
 */
@EFragment
public class ExpressionListFragment extends Fragment {

    protected ExpressionLearnerTab tab;
    protected ExpressionLearnerType.ExpressionType expressionType;
    protected ExpressionTabController tabController;
    protected Integer categoryId;
    protected boolean enableTabRefresh;
    protected boolean needRefresh = true;

    /**
     * Takes the tab's parameters; the list is reloaded when it is stale and refreshing is enabled.
     */
    public void bind(ExpressionLearnerTab tab, ExpressionLearnerType.ExpressionType expressionType, ExpressionTabController tabController, Integer categoryId, boolean enableTabRefresh) {
        this.tab = tab;
        this.expressionType = expressionType;
        this.tabController = tabController;
        this.categoryId = categoryId;
        this.enableTabRefresh = enableTabRefresh;
        if (needRefresh && enableTabRefresh) {
            refresh();
        }
    }

    public void refresh() {
        needRefresh = false;
    }

    public void needToRefresh() {
        needRefresh = true;
    }
}
