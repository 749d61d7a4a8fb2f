/*
 * bind turns one SetShopScreenCommand.Builder into two commands over the same views, one for each
 * status. Each setScreenComponentsVisibilityAccordingStatus call asks salesFlowManager for the
 * status afresh and runs the matching command. It then compares that status with the one
 * remembered from the previous call to decide whether to post an event. setMainTitle and clear act
 * on their own, and clear releases the views the commands hold.
 */
package com.application.xeropan.shop.helper;

import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.shop.command.ChangeMainTitleCommand;
import com.application.xeropan.shop.command.SetShopScreenCommand;
import com.application.xeropan.shop.event.ShopToBaseEvent;
import com.application.xeropan.shop.event.ShopToProEvent;
import com.application.xeropan.shop.logic.SalesFlowManager;
import com.application.xeropan.shop.view.ShopProductionsView;
import com.application.xeropan.shop.view.ShopSectionTitleView;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

/**
 * Lays out the shop screen for the user's status: a user who is not pro sees the products and the
 * purchase buttons, a pro user sees the already-pro view instead. When the status changes between
 * two layouts, the shop hears it through ShopToProEvent or ShopToBaseEvent.
 */
@EBean
public class ShopScreenInvoker {

    public enum ScreenStatus {
        BASE_STATUS,
        PRO_STATUS
    }

    @Bean
    protected SalesFlowManager salesFlowManager;

    /**
     * Null until the first layout, so that first call never posts an event.
     */
    private ScreenStatus screenStatus;
    private SetShopScreenCommand baseScreenCommand;
    private SetShopScreenCommand proScreenCommand;
    private ChangeMainTitleCommand changeMainTitleCommand;

    public void bind(SetShopScreenCommand.Builder builder) {
        baseScreenCommand = new SetShopScreenCommand(builder) {
            @Override
            public void execute() {
                setViewVisibility(productsView, true);
                // The pro pager shows on a base screen only when onIsland is set.
                setViewVisibility(proViewPager, onIsland);
                setViewVisibility(alreadyPROUserHint, true);
                setViewVisibility(buttonsTitle, true);
                setViewVisibility(buttonsContainer, true);
                setViewVisibility(alreadyProUserView, false);
            }
        };
        proScreenCommand = new SetShopScreenCommand(builder) {
            @Override
            public void execute() {
                setViewVisibility(productsView, false);
                setViewVisibility(proViewPager, false);
                setViewVisibility(alreadyPROUserHint, false);
                setViewVisibility(buttonsTitle, false);
                setViewVisibility(buttonsContainer, false);
                // The already-pro view is bound before it is made visible, and only if it exists.
                if (alreadyProUserView != null) {
                    alreadyProUserView.bind();
                }
                setViewVisibility(alreadyProUserView, true);
            }
        };
    }

    public ScreenStatus getScreenStatus() {
        return salesFlowManager.isUserPro() ? ScreenStatus.PRO_STATUS : ScreenStatus.BASE_STATUS;
    }

    /**
     * Example: a base user is laid out with no event, and BASE is recorded. After a purchase, the
     * next call finds PRO, runs the pro command and posts ShopToProEvent. Before bind, both
     * commands are null and nothing is laid out, yet the status is still tracked.
     */
    public void setScreenComponentsVisibilityAccordingStatus() {
        ScreenStatus currentStatus = getScreenStatus();
        if (currentStatus == ScreenStatus.PRO_STATUS) {
            if (proScreenCommand != null) {
                proScreenCommand.execute();
            }
        } else if (baseScreenCommand != null) {
            baseScreenCommand.execute();
        }
        if (screenStatus != null && screenStatus != currentStatus) {
            ServiceBus.triggerEvent(currentStatus == ScreenStatus.PRO_STATUS ? new ShopToProEvent() : new ShopToBaseEvent());
        }
        // Recorded after the comparison, so the check above sees the previous status.
        screenStatus = currentStatus;
    }

    /**
     * A change of trial mode swaps the title with a fade; otherwise the title is bound in place.
     */
    @UiThread
    public void setMainTitle(ShopSectionTitleView mainTitle, ShopProductionsView productsView, String[] titlePartials, String[] titleHighlightedWords, boolean mainTitleInTrialMode, boolean productIsTrial) {
        if (mainTitleInTrialMode != productIsTrial) {
            // Replaces any earlier title command, so clear reaches only the latest one.
            changeMainTitleCommand = new ChangeMainTitleCommand(mainTitle, productsView, titlePartials, titleHighlightedWords, productIsTrial);
            changeMainTitleCommand.execute();
        } else if (mainTitle != null && productsView != null) {
            productsView.setFreeTrialCancelHintVisibility(productIsTrial);
            mainTitle.bind(titlePartials, titleHighlightedWords);
        }
    }

    /**
     * Drops the view references held by the commands.
     */
    public void clear() {
        // Each command is checked for null, so clear may run before bind or before any title
        // change.
        if (baseScreenCommand != null) {
            baseScreenCommand.clear();
        }
        if (proScreenCommand != null) {
            proScreenCommand.clear();
        }
        if (changeMainTitleCommand != null) {
            changeMainTitleCommand.clear();
        }
    }
}
