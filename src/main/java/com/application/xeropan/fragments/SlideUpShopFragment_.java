/*
 * Makes SlideUpShopFragment usable by supplying its dependencies and views at fixed points of the
 * fragment lifecycle. onCreate fills three string arrays and the helper beans before the base
 * onCreate runs, and registers this object with the view-changed notifier. onViewCreated fires
 * that notifier, and the resulting onViewChanged call looks up every view field, collects the shop
 * buttons, wires the close button and only then calls setupBase and init. onDestroyView clears the
 * same view fields again. Each overridden UI method queues its base body on the main thread, so it
 * may be called from any thread.
 */
package com.application.xeropan.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.core.ResourceManager_;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.dkt.SessionManager_;
import com.application.xeropan.shop.helper.CtaTitleHelper_;
import com.application.xeropan.shop.helper.ShopScreenInvoker_;
import com.application.xeropan.shop.logic.SalesFlowManager_;
import com.application.xeropan.shop.logic.SubscriptionComponent_;
import com.application.xeropan.shop.model.BillingVM;
import com.application.xeropan.shop.view.AlreadyProUserView;
import com.application.xeropan.shop.view.ShopButton;
import com.application.xeropan.shop.view.ShopCommonQuestionView;
import com.application.xeropan.shop.view.ShopProductionsView;
import com.application.xeropan.shop.view.ShopSectionTitleView;
import com.application.xeropan.shop.view.SupportUsView;
import com.application.xeropan.utils.NotificationHelper_;
import com.application.xeropan.utils.UserActionManager_;
import com.application.xeropan.views.CompareTableView;
import com.application.xeropan.views.ProFunctionsViewPager;
import com.application.xeropan.views.PulseLoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;

/**
 * Generated subclass that injects the beans, resources and views into SlideUpShopFragment, wires
 * the close button and runs the UI methods on the main thread.
 */
public final class SlideUpShopFragment_
        extends SlideUpShopFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Type-keyed store behind getBean and putBean; each class maps to at most one bean, and a
     * later put for the same class replaces the earlier one.
     */
    private Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * Root view from onCreateView, or null before it and after onDestroyView; internalFindViewById
     * depends on it, so lookups outside that window find nothing.
     */
    private View contentView_;
    /**
     * Notifier made current during onCreate so that listeners registered inside init_ land on it;
     * onViewCreated later fires it with this fragment as the view source.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Returns a fresh builder each call; arguments set on it travel in the Bundle that build
     * attaches to the new fragment.
     */
    public static SlideUpShopFragment_.FragmentBuilder_ builder() {
        return new SlideUpShopFragment_.FragmentBuilder_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Reads the field once into a local so the null check and the lookup use the same view.
        View view = contentView_;
        if (view == null) {
            // Without a root view every lookup returns null, and onViewChanged would then store
            // null in each view field.
            return null;
        }
        return ((T) view.findViewById(id));
    }

    /**
     * The cast is unchecked, but putBean's signature ties each key class to a value of that type;
     * a class that was never put yields null.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Swaps in this fragment's notifier, runs init_, then the base onCreate, then puts the
     * previous notifier back, so registrations made here cannot leak to a notifier of another
     * component.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the base onCreate already sees the resource arrays and
        // beans.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores whatever notifier was current before, which may be another component's or none.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Needs an attached activity, since getActivity() supplies both the resources and the context
     * for every bean.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        // Registers on the notifier made current in onCreate, which is what makes onViewChanged
        // run after onViewCreated.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        highlightedWords = resources_.getStringArray(R.array.shop_screen_title_highlighted_words);
        shopScreenTrialTitlePartials = resources_.getStringArray(R.array.shop_screen_trial_title_partials);
        highlightedTrialWords = resources_.getStringArray(R.array.shop_screen_trial_title_highlighted_words);
        app = XeropanApplication_.getInstance();
        this.notificationHelper = NotificationHelper_.getInstance_(getActivity());
        this.userActionManager = UserActionManager_.getInstance_(getActivity());
        this.audioManager = XAudioManager_.getInstance_(getActivity());
        // These helpers also receive this fragment, unlike the ones above that get only the
        // activity.
        this.baseSubscriptionComponent = SubscriptionComponent_.getInstance_(getActivity(), this);
        this.shopScreenInvoker = ShopScreenInvoker_.getInstance_(getActivity(), this);
        this.salesFlowManager = SalesFlowManager_.getInstance_(getActivity());
        this.sessionManager = SessionManager_.getInstance_(getActivity());
        this.ctaTitleHelper = CtaTitleHelper_.getInstance_(getActivity(), this);
        this.resourceManager = ResourceManager_.getInstance_(getActivity());
    }

    /**
     * Keeps the base class's view if it built one; otherwise it inflates fragment_ux_shop without
     * attaching it, leaving the attach to the fragment machinery.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_ux_shop, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the base onViewCreated, so the view fields and the listener wiring in
        // onViewChanged are filled only once the base code has seen the view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * The fragment object can outlive its view, so every view reference is dropped here to avoid
     * keeping the old view tree alive; any field added to onViewChanged needs a matching line
     * here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        commonQuestionsTitle = null;
        commonQuestionOne = null;
        commonQuestionTwo = null;
        commonQuestionThree = null;
        commonQuestionFour = null;
        commonQuestionFive = null;
        buttonsContainer = null;
        productsView = null;
        mainTitle = null;
        notchContainer = null;
        buttonsTitle = null;
        scrollView = null;
        proViewPager = null;
        alreadyPROUserHint = null;
        indicator = null;
        closeButton = null;
        clickTrap = null;
        socialRefViewContainer = null;
        supportUsView = null;
        alreadyProUserView = null;
        compareTableView = null;
        buttons = null;
    }

    /**
     * Runs once per view creation: binds each field by id, and any id missing from the layout
     * leaves its field null rather than failing.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        commonQuestionsTitle = ((TextView) hasViews.internalFindViewById(R.id.commonQuestionsTitle));
        commonQuestionOne = ((ShopCommonQuestionView) hasViews.internalFindViewById(R.id.commonQuestionOne));
        commonQuestionTwo = ((ShopCommonQuestionView) hasViews.internalFindViewById(R.id.commonQuestionTwo));
        commonQuestionThree = ((ShopCommonQuestionView) hasViews.internalFindViewById(R.id.commonQuestionThree));
        commonQuestionFour = ((ShopCommonQuestionView) hasViews.internalFindViewById(R.id.commonQuestionFour));
        commonQuestionFive = ((ShopCommonQuestionView) hasViews.internalFindViewById(R.id.commonQuestionFive));
        buttonsContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.buttonsContainer));
        productsView = ((ShopProductionsView) hasViews.internalFindViewById(R.id.productsView));
        mainTitle = ((ShopSectionTitleView) hasViews.internalFindViewById(R.id.mainTitle));
        notchContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.notchContainer));
        buttonsTitle = ((ShopSectionTitleView) hasViews.internalFindViewById(R.id.buttonsTitle));
        scrollView = ((NestedScrollView) hasViews.internalFindViewById(R.id.scrollView));
        proViewPager = ((ProFunctionsViewPager) hasViews.internalFindViewById(R.id.proViewPager));
        alreadyPROUserHint = ((TextView) hasViews.internalFindViewById(R.id.alreadyPROUserHint));
        indicator = ((ScrollingPagerIndicator) hasViews.internalFindViewById(R.id.indicator));
        closeButton = ((FrameLayout) hasViews.internalFindViewById(R.id.closeButton));
        // Stored uncast as a plain View, unlike the other fields.
        clickTrap = hasViews.internalFindViewById(R.id.clickTrap);
        socialRefViewContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.socialRefViewContainer));
        supportUsView = ((SupportUsView) hasViews.internalFindViewById(R.id.supportUsView));
        alreadyProUserView = ((AlreadyProUserView) hasViews.internalFindViewById(R.id.alreadyProUserView));
        compareTableView = ((CompareTableView) hasViews.internalFindViewById(R.id.compareTableView));
        // A fresh list each time, so a recreated view never keeps buttons from the old one; only
        // buttons present are added, in order one to four, so a layout holding buttonOne and
        // buttonThree yields a list of size 2.
        buttons = new ArrayList<ShopButton>();
        {
            ShopButton view = hasViews.internalFindViewById(R.id.buttonOne);
            if (view != null) {
                buttons.add(view);
            }
        }
        {
            ShopButton view = hasViews.internalFindViewById(R.id.buttonTwo);
            if (view != null) {
                buttons.add(view);
            }
        }
        {
            ShopButton view = hasViews.internalFindViewById(R.id.buttonThree);
            if (view != null) {
                buttons.add(view);
            }
        }
        {
            ShopButton view = hasViews.internalFindViewById(R.id.buttonFour);
            if (view != null) {
                buttons.add(view);
            }
        }
        // The close listener is attached only when the layout has a closeButton; each click calls
        // onCloseClick.
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SlideUpShopFragment_.this.onCloseClick();
                }

            });
        }
        // Called last, after every field and the buttons list are bound, so setupBase and init can
        // use them; moving these calls higher would hand them null views.
        setupBase();
        init();
    }

    /**
     * Builder whose build method always creates this subclass, not the bare SlideUpShopFragment,
     * so the injection above takes place.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<SlideUpShopFragment_.FragmentBuilder_, SlideUpShopFragment> {

        @Override
        public SlideUpShopFragment build() {
            SlideUpShopFragment_ fragment_ = new SlideUpShopFragment_();
            // Attaches the builder's argument Bundle before the fragment is returned.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

    @Override
    protected void bindMainTitle() {
        // Posts the base bindMainTitle to the main thread and returns at once; the title changes
        // later, even when called from the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SlideUpShopFragment_.super.bindMainTitle();
            }
        }, 0L);
    }

    @Override
    protected void showFullScreenSalePopup(final XActivity activity) {
        // The activity is captured as a final parameter so the queued task can still pass it to
        // the base method once it runs.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SlideUpShopFragment_.super.showFullScreenSalePopup(activity);
            }
        }, 0L);
    }

    @Override
    protected void showReSubscriptionPopup(final String price, final String whole, final String monthPeriod) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SlideUpShopFragment_.super.showReSubscriptionPopup(price, whole, monthPeriod);
            }
        }, 0L);
    }

    @Override
    protected void showGracePeriodStartPopup() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SlideUpShopFragment_.super.showGracePeriodStartPopup();
            }
        }, 0L);
    }

    /**
     * Queues the base handler on the main thread, so a price or title result delivered on a worker
     * thread reaches the views there; the three arguments pass through unchanged.
     */
    @Override
    public void proPopupCTATitleReady(final BillingVM billingVM, final String title, final boolean shouldSkipCtaUpdate) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SlideUpShopFragment_.super.proPopupCTATitleReady(billingVM, title, shouldSkipCtaUpdate);
            }
        }, 0L);
    }

    @Override
    public void proPopupCTATitleFailedToLoad(final String fallbackText, final boolean shouldSkipCTAUpdate) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SlideUpShopFragment_.super.proPopupCTATitleFailedToLoad(fallbackText, shouldSkipCTAUpdate);
            }
        }, 0L);
    }

    @Override
    public void showShopScreen(final View shopView) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SlideUpShopFragment_.super.showShopScreen(shopView);
            }
        }, 0L);
    }

    /**
     * Both hideXLoading overloads and hideFullScreenLoading are queued; the done callback fires
     * whenever the base method calls it, which is after this wrapper has returned.
     */
    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SlideUpShopFragment_.super.hideFullScreenLoading(doneCallback, callbackOnEnd);
            }
        }, 0L);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SlideUpShopFragment_.super.hideXLoading(doneCallback);
            }
        }, 0L);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SlideUpShopFragment_.super.hideXLoading(doneCallback, callbackOnEnd);
            }
        }, 0L);
    }

    /**
     * Queued like the hide calls; because both go through the main thread's queue, a show posted
     * before a hide also runs before it.
     */
    @Override
    public void showFullScreenLoading(final int fadeInDuration, final float alpha) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SlideUpShopFragment_.super.showFullScreenLoading(fadeInDuration, alpha);
            }
        }, 0L);
    }

    @Override
    public void showXLoading(final int fadeInDuration) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SlideUpShopFragment_.super.showXLoading(fadeInDuration);
            }
        }, 0L);
    }

}
