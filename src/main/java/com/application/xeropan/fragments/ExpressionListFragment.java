/*
 * Shows one tab's expressions as a list of inflated rows. bind stores the tab's parameters and
 * loads only when the data is stale; load asks the web service and, on success, keeps the result
 * in loaded, redraws it, and may send the header info to the tab controller. The needRefresh flag
 * is shared by all these paths: it starts true, is cleared when a request starts, and is set again
 * on failure or through needToRefresh. showExpressions runs both when the views appear and when
 * data arrives, so whichever of the two comes last draws the list.
 */
package com.application.xeropan.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.application.xeropan.R;
import com.application.xeropan.interfaces.ExpressionTabController;
import com.application.xeropan.models.dto.ExpressionCategoryDTO;
import com.application.xeropan.models.dto.ExpressionDTO;
import com.application.xeropan.models.enums.ExpressionLearnerTab;
import com.application.xeropan.models.enums.ExpressionLearnerType;
import com.application.xeropan.net.WebServerService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * One tab of the expression learner: the expressions of a group, optionally of one category. The
 * hosting screen binds the tab when it is selected and marks every tab stale after a change.
 */
@EFragment(R.layout.fragment_expression_list)
public class ExpressionListFragment extends Fragment {

    @ViewById
    protected LinearLayout expressionList;
    @ViewById
    protected TextView emptyText;
    @Bean
    protected WebServerService webServerService;

    protected ExpressionLearnerTab tab;
    protected ExpressionLearnerType.ExpressionType expressionType;
    protected ExpressionTabController tabController;
    protected Integer categoryId;
    protected boolean enableTabRefresh;
    /**
     * Starts true, so the first bind always triggers a load.
     */
    protected boolean needRefresh = true;

    /**
     * Takes the tab's parameters; the list is reloaded when it is stale, and its counts go to the
     * tab bar only while tab refresh is enabled.
     */
    public void bind(ExpressionLearnerTab tab, ExpressionLearnerType.ExpressionType expressionType, ExpressionTabController tabController, Integer categoryId, boolean enableTabRefresh) {
        this.tab = tab;
        this.expressionType = expressionType;
        this.tabController = tabController;
        this.categoryId = categoryId;
        this.enableTabRefresh = enableTabRefresh;
        // A tab that is still fresh keeps its drawn list; the new parameters only take effect at
        // the next load.
        if (needRefresh) {
            load(enableTabRefresh);
        }
    }

    /**
     * Loads the tab's expressions; the counts of every group go to the tab bar.
     */
    public void refresh() {
        load(true);
    }

    /**
     * Returns before clearing needRefresh when the tab or service is missing, so a later bind
     * retries.
     */
    private void load(final boolean updateTabBar) {
        if (tab == null || webServerService == null) {
            return;
        }
        // Cleared before the request, so binding again while a load is in flight does not start a
        // second one.
        needRefresh = false;
        webServerService.getExpressions(expressionType.getKey(), tab.getExpressionGroup().getKey(), categoryId, new Callback<ExpressionCategoryDTO>() {
            @Override
            public void success(ExpressionCategoryDTO expressions, Response response) {
                loaded = expressions;
                showExpressions();
                // Refresh always passes true; bind passes its enableTabRefresh flag, so an
                // ordinary tab switch can leave the tab bar counts untouched.
                if (tabController != null && updateTabBar) {
                    tabController.updateTabBar(expressions.getExpressionHeaderInfo());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Marks the data stale again, so that the next bind retries the request.
                needRefresh = true;
            }
        });
    }

    /**
     * Outlives the views, so a recreated view can redraw the last result without a new request.
     */
    private ExpressionCategoryDTO loaded;

    @AfterViews
    protected void showExpressions() {
        // Does nothing until both the views and the data exist.
        if (expressionList == null || loaded == null || loaded.getExpressions() == null) {
            return;
        }
        // Clears the old rows first, so repeated calls replace the list instead of appending to
        // it.
        expressionList.removeAllViews();
        for (ExpressionDTO expression : loaded.getExpressions()) {
            View row = getLayoutInflater().inflate(R.layout.view_expression_row, expressionList, false);
            ((TextView) row.findViewById(R.id.expressionText)).setText(expression.getExpression());
            ((TextView) row.findViewById(R.id.translatedExpressionText)).setText(expression.getTranslatedExpression());
            expressionList.addView(row);
        }
        // For example, an empty expression list shows the empty text, and a list of three rows
        // hides it.
        emptyText.setVisibility(loaded.getExpressions().isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Only marks the tab stale; the reload happens at the next bind.
     */
    public void needToRefresh() {
        needRefresh = true;
    }
}
