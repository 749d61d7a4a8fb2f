/*
 * Base for commands that lay out the shop screen. It holds references to the screen's views plus
 * two flags and the sales flow manager, all copied from a Builder in the constructor. Subclasses
 * implement execute and can use the two helpers to show or hide views and to change bottom
 * padding, and both helpers skip a null view. clear releases the view references and undo does
 * nothing.
 */
package com.application.xeropan.shop.command;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.shop.logic.SalesFlowManager;
import com.application.xeropan.shop.view.AlreadyProUserView;
import com.application.xeropan.shop.view.ShopProductionsView;
import com.application.xeropan.shop.view.ShopSectionTitleView;
import com.application.xeropan.utils.Command;
import com.application.xeropan.views.CompareTableView;
import com.application.xeropan.views.ProFunctionsViewPager;

public abstract class SetShopScreenCommand implements Command {
    protected ShopSectionTitleView mainTitle;
    protected ProFunctionsViewPager proViewPager;
    protected ShopProductionsView productsView;
    protected TextView alreadyPROUserHint;
    protected ShopSectionTitleView buttonsTitle;
    protected LinearLayout buttonsContainer;
    protected View bottomView;
    protected FrameLayout closeButton;
    protected CompareTableView compareTableView;
    protected AlreadyProUserView alreadyProUserView;
    /**
     * Flags and manager read by subclasses. clear leaves these three untouched, so only the view
     * fields become null.
     */
    protected boolean onIsland;
    protected SalesFlowManager salesFlowManager;
    protected boolean hasTimeInLessonsLimit;

    private SetShopScreenCommand() {
    }

    /**
     * Nulls each view field so the command keeps no views alive. After this, the helper methods
     * below skip those views because of their null checks.
     */
    public void clear() {
        mainTitle = null;
        proViewPager = null;
        productsView = null;
        alreadyPROUserHint = null;
        buttonsTitle = null;
        buttonsContainer = null;
        bottomView = null;
        closeButton = null;
        compareTableView = null;
        alreadyProUserView = null;
    }

    /**
     * Empty, so a subclass that does not override it cannot be reversed.
     */
    @Override
    public void undo() {}

    /**
     * Replaces only the bottom padding and keeps the other three sides as they are. For example, a
     * view padded 8,4,8,4 with value 16 ends up 8,4,8,16.
     */
    protected void setViewBottomPadding(View view, int value) {
        if (view != null) {
            // The current left, top and right values are read back each time, so repeated calls
            // never disturb those sides.
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), value);
        }
    }

    /**
     * False maps to GONE, not INVISIBLE, so a hidden view also gives up its space in the layout.
     */
    protected void setViewVisibility(View view, boolean visibility) {
        if (view != null) {
            view.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Copies every builder field, so reassigning builder fields after construction does not affect
     * this command. A setter that was never called leaves its field null or false.
     */
    public SetShopScreenCommand(Builder builder) {
        this.mainTitle = builder.mainTitle;
        this.proViewPager = builder.proViewPager;
        this.productsView = builder.productsView;
        this.alreadyPROUserHint = builder.alreadyPROUserHint;
        this.buttonsTitle = builder.buttonsTitle;
        this.buttonsContainer = builder.buttonsContainer;
        this.bottomView = builder.bottomView;
        this.closeButton = builder.closeButton;
        this.compareTableView = builder.compareTableView;
        this.alreadyProUserView = builder.alreadyProUserView;
        this.onIsland = builder.onIsland;
        this.salesFlowManager = builder.salesFlowManager;
        this.hasTimeInLessonsLimit = builder.hasTimeInLessonsLimit;
    }

    /**
     * Collects the views and flags for a SetShopScreenCommand subclass. Each setter returns the
     * builder so calls can be chained, and nothing is checked, so any field may stay null.
     */
    public static class Builder {
        private ShopSectionTitleView mainTitle;
        private ProFunctionsViewPager proViewPager;
        private ShopProductionsView productsView;
        private TextView alreadyPROUserHint;
        private ShopSectionTitleView buttonsTitle;
        private LinearLayout buttonsContainer;
        private View bottomView;
        private FrameLayout closeButton;
        private CompareTableView compareTableView;
        private AlreadyProUserView alreadyProUserView;
        private boolean onIsland;
        private SalesFlowManager salesFlowManager;
        private boolean hasTimeInLessonsLimit;

        public Builder setMainTitle(ShopSectionTitleView mainTitle) {
            this.mainTitle = mainTitle;
            return this;
        }

        public Builder setProViewPager(ProFunctionsViewPager proViewPager) {
            this.proViewPager = proViewPager;
            return this;
        }

        public Builder setProductsView(ShopProductionsView productsView) {
            this.productsView = productsView;
            return this;
        }

        public Builder setAlreadyPROUserHint(TextView alreadyPROUserHint) {
            this.alreadyPROUserHint = alreadyPROUserHint;
            return this;
        }

        public Builder setButtonsTitle(ShopSectionTitleView buttonsTitle) {
            this.buttonsTitle = buttonsTitle;
            return this;
        }

        public Builder setButtonsContainer(LinearLayout buttonsContainer) {
            this.buttonsContainer = buttonsContainer;
            return this;
        }

        public Builder setBottomView(View bottomView) {
            this.bottomView = bottomView;
            return this;
        }

        public Builder setCloseButton(FrameLayout closeButton) {
            this.closeButton = closeButton;
            return this;
        }

        public Builder setCompareTableView(CompareTableView compareTableView) {
            this.compareTableView = compareTableView;
            return this;
        }

        public Builder setAlreadyProUserView(AlreadyProUserView alreadyProUserView) {
            this.alreadyProUserView = alreadyProUserView;
            return this;
        }

        public Builder setOnIsland(boolean onIsland) {
            this.onIsland = onIsland;
            return this;
        }

        public Builder setSalesFlowManager(SalesFlowManager salesFlowManager) {
            this.salesFlowManager = salesFlowManager;
            return this;
        }

        public Builder setHasTimeInLessonsLimit(boolean hasTimeInLessonsLimit) {
            this.hasTimeInLessonsLimit = hasTimeInLessonsLimit;
            return this;
        }
    }
}
