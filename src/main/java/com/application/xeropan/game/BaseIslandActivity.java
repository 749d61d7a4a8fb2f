package com.application.xeropan.game;

import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.application.xeropan.LevelListFragment;
import com.application.xeropan.LevelListFragment_;
import com.application.xeropan.R;
import com.application.xeropan.classroom.model.ShowMyClassRoomsPageEvent;
import com.application.xeropan.classroom.model.TogglIsDropdownNotificationDelayed;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.ShopFailedToConnectEvent;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.fragments.LibraryFragment;
import com.application.xeropan.fragments.LibraryFragment_;
import com.application.xeropan.fragments.ProfileFragment;
import com.application.xeropan.fragments.ProfileFragment_;
import com.application.xeropan.fragments.UxShopFragment;
import com.application.xeropan.presentation.SimpleSuccessCallback;
import com.application.xeropan.shop.logic.SalesFlowManager;
import com.application.xeropan.shop.logic.ShopProvider;
import com.application.xeropan.shop.view.FullScreenBlockerPopupFragment;
import com.application.xeropan.shop.view.FullScreenBlockerPopupFragment_;
import com.application.xeropan.ux.hud.BottomBarView;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import com.application.xeropan.core.event.TimerClickEvent;
import org.greenrobot.eventbus.Subscribe;
import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the island screen. It owns the pager with the island (page 0), library (page 1) and
 * profile (page 2) pages, the level chooser shown over them, the shop and the full-screen blocker
 * popup, and the bottom bar that switches between them.
 */
@EActivity
public abstract class BaseIslandActivity extends XActivity {

    protected static final int ISLAND_PAGE = 0;
    protected static final int LIBRARY_PAGE = 1;
    protected static final int PROFILE_PAGE = 2;
    private static final int LEVEL_CHOOSER_ANIM_TIME = 300;

    @ViewById
    protected ViewPager viewPager;
    @ViewById
    protected BottomBarView bottomBar;
    @ViewById
    protected View profileBadge;
    @ViewById
    protected FrameLayout levelChooserContainer;
    @ViewById
    protected FrameLayout shopContainer;
    @ViewById
    protected FrameLayout blockerContainer;
    @ViewById
    protected View launchIslandLoadingView;

    @Extra
    protected int notchSize;

    @Bean
    protected SalesFlowManager salesFlowManager;

    protected FragmentPagerItemAdapter adapter;
    protected LevelListFragment levelListFragment;
    protected boolean levelChooserIsVisible;
    protected boolean levelChooserAnimInProgress;
    private boolean dropdownNotificationsDelayed;
    /**
     * The island whose load was started last.
     */
    protected int loadingLevel;
    protected int selectedPagePosition = ISLAND_PAGE;

    private FullScreenBlockerPopupFragment blockerFragment;
    /**
     * Requests made by getShopWithGuarantee before the shop was connected. They are resolved in
     * shopReadyAndConnected.
     */
    private final List<Deferred<UxShopFragment, Void, Void>> pendingShopRequests = new ArrayList<>();

    /**
     * Runs the action of a deep link the screen was opened with.
     */
    public abstract void handleDeeplink();

    /**
     * Loads and shows the current island.
     */
    public abstract void showIsland();

    public abstract int getBottomBarHeight();

    @AfterViews
    protected void setupIslandScreen() {
        adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), FragmentPagerItems.with(this)
                .add("", IslandFragment_.class)
                .add("", LibraryFragment_.class)
                .add("", ProfileFragment_.class)
                .create());
        // All three pages stay alive, so page 0 and page 2 can be reached through the adapter at
        // any time.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);

        levelListFragment = LevelListFragment_.builder().build();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.levelChooserContainer, levelListFragment)
                .commit();
        levelChooserContainer.setVisibility(View.GONE);

        // The launch loading view covers the screen until the first island is bound.
        showIsland();
        // As on the lesson list, a user with a pro banner gets the shop at once: the banners are
        // priced through it.
        if (salesFlowManager.hasProBanner()) {
            initShopFragment(shopContainer, ShopProvider.ProvideFor.BANNER);
        }
    }

    public BottomBarView getBottomBar() {
        return bottomBar;
    }

    public FullScreenBlockerPopupFragment getBlockerFragment() {
        return blockerFragment;
    }

    /**
     * True while the island screen is on top: page 0 with neither the level chooser nor the shop
     * over it.
     */
    protected boolean isIsland() {
        return viewPager != null && viewPager.getCurrentItem() == ISLAND_PAGE && !levelChooserIsVisible && !shopIsOnScreen();
    }

    // region pages

    protected void showIslandFragment() {
        showPage(ISLAND_PAGE);
    }

    protected void showLibraryFragment() {
        showPage(LIBRARY_PAGE);
        if (adapter.getPage(LIBRARY_PAGE) instanceof LibraryFragment) {
            ((LibraryFragment) adapter.getPage(LIBRARY_PAGE)).startBinding();
        }
    }

    protected void showProfileFragment() {
        showPage(PROFILE_PAGE);
    }

    /**
     * Switches the pager to the page, closing the level chooser and the shop that may cover it.
     */
    private void showPage(int page) {
        hideFragments();
        selectedPagePosition = page;
        viewPager.setCurrentItem(page, false);
    }

    /**
     * Classes are a section of the profile page.
     */
    protected void showClassRoomScreen() {
        showProfileFragment();
        ServiceBus.triggerEvent(new ShowMyClassRoomsPageEvent());
    }

    /**
     * Notifications are shown on the profile page.
     */
    protected void showNotificationsScreen() {
        showProfileFragment();
        if (adapter.getPage(PROFILE_PAGE) instanceof ProfileFragment) {
            ((ProfileFragment) adapter.getPage(PROFILE_PAGE)).showNotifications();
        }
    }

    /**
     * The league is shown on the profile page.
     */
    protected void showLeagueScreen() {
        showProfileFragment();
        if (adapter.getPage(PROFILE_PAGE) instanceof ProfileFragment) {
            ((ProfileFragment) adapter.getPage(PROFILE_PAGE)).showLeague();
        }
    }

    /**
     * Closes what covers the pager: the shop and the level chooser.
     */
    protected void hideFragments() {
        if (shopIsOnScreen()) {
            closeShopScreen();
        }
        if (levelChooserIsVisible || levelChooserAnimInProgress) {
            hideLevelChooser(null);
        }
    }

    public void setProfileBadgeVisibility(boolean visible) {
        if (profileBadge != null) {
            profileBadge.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    // endregion

    // region level chooser

    /**
     * Fades the level chooser in over the pager and refreshes its islands.
     */
    protected void showMapFragment() {
        if (shopIsOnScreen()) {
            closeShopScreen();
        }
        if (levelChooserIsVisible || levelChooserAnimInProgress) {
            return;
        }
        levelChooserAnimInProgress = true;
        levelChooserContainer.setAlpha(0f);
        levelChooserContainer.setVisibility(View.VISIBLE);
        levelChooserContainer.animate().alpha(1f).setDuration(LEVEL_CHOOSER_ANIM_TIME).withEndAction(() -> {
            levelChooserAnimInProgress = false;
            levelChooserIsVisible = true;
        }).start();
        levelListFragment.fetchIslands(null);
    }

    /**
     * Fades the level chooser out. The callback runs once it is gone, or at once when it is not
     * shown.
     */
    protected void hideLevelChooser(final SimpleSuccessCallback callback) {
        if (!levelChooserIsVisible && levelChooserContainer.getVisibility() != View.VISIBLE) {
            if (callback != null) {
                callback.success();
            }
            return;
        }
        levelChooserAnimInProgress = true;
        levelChooserContainer.animate().alpha(0f).setDuration(LEVEL_CHOOSER_ANIM_TIME).withEndAction(() -> {
            levelChooserContainer.setVisibility(View.GONE);
            levelChooserAnimInProgress = false;
            levelChooserIsVisible = false;
            if (callback != null) {
                callback.success();
            }
        }).start();
    }

    /**
     * After a passed level-up test the new island is opened on the level list.
     */
    protected void refreshLevelListWhenMonsterSuccess(int newIslandId) {
        if (levelListFragment != null) {
            levelListFragment.setUpLevelsAfterMonsterSuccess(newIslandId);
        }
    }

    // endregion

    // region launch loading view

    public boolean launchIslandLoadingViewIsVisible() {
        return launchIslandLoadingView != null && launchIslandLoadingView.getVisibility() == View.VISIBLE;
    }

    public void clearLaunchIslandLoadingView() {
        if (launchIslandLoadingView != null) {
            launchIslandLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Drop-down notifications wait while the launch loading view still covers the island, or
     * while the classroom screen has asked them to.
     */
    public boolean isHasToDelayDropdownNotifications() {
        return dropdownNotificationsDelayed || launchIslandLoadingViewIsVisible();
    }

    /**
     * The classroom screen asks to delay them when it resumes; a shown info bar ends the delay.
     */
    @Subscribe
    public void onTogglIsDropdownNotificationDelayed(TogglIsDropdownNotificationDelayed event) {
        dropdownNotificationsDelayed = event.isDelayed();
    }

    // endregion

    // region shop

    /**
     * Shows the shop over the pager, creating and connecting it first when needed.
     */
    protected void showShopFragment() {
        getShopWithGuarantee().done(shop -> showShop());
    }

    /**
     * Resolves with the shop fragment once it is connected. A missing shop is created.
     */
    public Promise<UxShopFragment, Void, Void> getShopWithGuarantee() {
        Deferred<UxShopFragment, Void, Void> deferred = new DeferredObject<>();
        if (getShop() != null && getShop().isAdded()) {
            deferred.resolve(getShop());
        } else {
            pendingShopRequests.add(deferred);
            initShopFragment(shopContainer, ShopProvider.ProvideFor.BANNER);
        }
        return deferred.promise();
    }

    /**
     * A tap on the library's lesson time opens the shop, as the thematics' time does there.
     */
    @Subscribe
    public void onTimerClickEvent(TimerClickEvent event) {
        if (event != null && event.getPlace().equals(TimerClickEvent.Place.ISLAND)) {
            showShopFragment();
        }
    }

    @Override
    public void shopReadyAndConnected(ShopProvider.ProvideFor provideFor) {
        super.shopReadyAndConnected(provideFor);
        List<Deferred<UxShopFragment, Void, Void>> requests = new ArrayList<>(pendingShopRequests);
        pendingShopRequests.clear();
        for (Deferred<UxShopFragment, Void, Void> request : requests) {
            request.resolve(getShop());
        }
    }

    /**
     * The store could not be reached: waiting requests get the shop all the same, which shows the
     * store's error when it appears (UxShopFragment flags it as pending).
     */
    @Subscribe
    public void onShopFailedToConnectEvent(ShopFailedToConnectEvent event) {
        List<Deferred<UxShopFragment, Void, Void>> requests = new ArrayList<>(pendingShopRequests);
        pendingShopRequests.clear();
        for (Deferred<UxShopFragment, Void, Void> request : requests) {
            request.resolve(getShop());
        }
    }

    // endregion

    // region blocker popup

    /**
     * Covers the screen with a popup that can only be left by logging in again. Classroom
     * navigation stays off while it is shown.
     */
    public void showBlockerPopup(String title, String message) {
        hasOffboardingPopup = true;
        blockerFragment = FullScreenBlockerPopupFragment_.builder().title(title).message(message).build();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.blockerContainer, blockerFragment);
        transaction.commitAllowingStateLoss();
        blockerContainer.setVisibility(View.VISIBLE);
    }

    public void hideBlockerPopup() {
        if (blockerFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(blockerFragment);
            transaction.commitAllowingStateLoss();
            blockerFragment = null;
        }
        blockerContainer.setVisibility(View.GONE);
        hasOffboardingPopup = false;
    }

    // endregion
}
